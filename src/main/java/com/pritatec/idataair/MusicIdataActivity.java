/*
 * Hosts a two-page music screen, a browse list and a collection list, with a custom title bar that
 * switches between a browse mode and a select mode. It also has a bottom bar that is rebuilt for
 * each mode and page. The title bar's right button drives reLoadBar, which sets hasSelect here and
 * in the current fragment and then calls loadPicBottom. Messages to the public handler refresh the
 * "selected/total" count and, with what 100 or 101, rebuild the selected-mode bar with its buttons
 * enabled or disabled. Most selected-mode actions read the current fragment's selectMap and finish
 * by calling reLoadBar(1) to return to browse mode. A PlayerReceiver, registered in init and
 * unregistered in onDestroy, shows a now-playing strip when a track broadcast arrives.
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
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.ab.fragment.AbDialogFragment;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.model.AbMenuItem;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbBottomBar;
import com.ab.view.titlebar.AbTitleBar;
import com.pritatec.api.AirApiManager;
import com.pritatec.api.FileInfoUtils;
import com.pritatec.idataair.AsyncTask.AsyncTaskCallback;
import com.pritatec.idataair.AsyncTask.DeleteFileTask;
import com.pritatec.idataair.AsyncTask.DownloadFileCacheTask;
import com.pritatec.idataair.AsyncTask.DownloadFileTask;
import com.pritatec.idataair.AsyncTask.UploadFileTask;
import com.pritatec.idataair.AsyncTask.ZipTask;
import com.pritatec.idataair.bean.MyFile;
import com.pritatec.idataair.constant.MyConstants;
import com.pritatec.idataair.fragment.MusicIdataCollectionFragment;
import com.pritatec.idataair.fragment.MusicIdataFragment;
import com.pritatec.idataair.service.PlayerService;
import com.pritatec.idataair.utils.FileSizeUtil;
import com.pritatec.idataair.utils.FileUtils;
import com.pritatec.idataair.utils.IDataSharedUtil;
import com.pritatec.idataair.utils.ImageColorUtils;
import com.pritatec.idataair.utils.StorageList;
import com.pritatec.idataair.view.TitleViewUtils;
import com.pritatec.idataair.widget.PagerSlidingTabStrip;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each instance is added to the application's listActivity in onCreate and removed in onDestroy.
 * The page index, the select flag and the fragment references are kept as fields so the many
 * nested listeners below can reach them.
 */
public class MusicIdataActivity extends AbActivity {

    /**
     * Bottom bar of the base activity, fetched in initBottomBar. Every loadPicBottom call inflates
     * a fresh view and hands it to setBottomView, so no button or listener outlives one rebuild.
     */
    private AbBottomBar mAbBottomBar = null;
    ViewPager viewPager;
    PagerSlidingTabStrip tabs;
    /**
     * Index of the page on screen: 0 for the browse fragment (fragment1), 1 for the collection
     * fragment (fragment2). onPageSelected sets it. The title listeners, reLoadBar, handler,
     * loadPicBottom and onActivityResult all read it to pick which fragment's adapter and
     * selectMap to use.
     */
    private int currentFramentItem = 0;
    /**
     * Custom title view built once in initTitleBar. reLoadBar and handler look up its right layout
     * and rewrite its middle and left texts in place instead of rebuilding it.
     */
    private View titleView;
    MyPagerAdapter myPagerAdapter;
    /**
     * String resource id shown in the middle of the title while in browse mode. It is set to
     * R.string.music in initTitleBar and written back by reLoadBar and handler whenever hasSelect
     * is false.
     */
    private int midStr;  //标题类别
    /**
     * Posts toast requests from the zip worker thread. It is built in onCreate on the main thread,
     * so the no-argument Handler constructor binds it to the main looper and the toasts are shown
     * there.
     */
    private MyHandler myHandler;
    /**
     * Created and registered in init, unregistered in onDestroy. The two calls must stay paired,
     * because unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered.
     */
    private PlayerReceiver playerReceiver;
    /**
     * Now-playing strip. PlayerReceiver shows it; onResume and the close button hide it again.
     */
    LinearLayout play_music_layout;
    RelativeLayout close_Btn_layout, play_name_layout;
    TextView play_name;
    /**
     * Theme color. initTitleBar uses it for the status and navigation bars, init for the tab strip
     * background, and imageAddColor to tint the icons of an enabled bottom bar.
     */
    public int color;
    RelativeLayout play_music_icon_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // color is read before anything else because initTitleBar, initBottomBar and init all use
        // it. The content view is set next so that init can find the play strip, pager and tabs by
        // id.
        color = getResources().getColor(R.color.text_color_music);
        setAbContentView(R.layout.page_main_activity);
        // myHandler must exist before init runs or any listener can start the zip worker that
        // posts to it.
        myHandler = new MyHandler();
        SelfDefineApplication.getInstance().listActivity.add(this);//将此activity加入到activity列表
        initTitleBar();
        initBottomBar();
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SelfDefineApplication.getInstance().listActivity.remove(this);//将activity从列表移除
        // Pairs with registerReceiver in init. The receiver writes to play_music_layout and
        // play_name, so it has to stop receiving once the activity is gone.
        unregisterReceiver(playerReceiver);
    }

    /**
     * Replaces the base title bar's children with a single view from TitleViewUtils, built with a
     * back/select-all listener and a right-button listener, and then colors the system bars.
     */
    private void initTitleBar() {
        AbTitleBar mAbTitleBar = getTitleBar();
        mAbTitleBar.removeAllViews();
        midStr = R.string.music;
        titleView = TitleViewUtils.getinstances().initTitle(getApplication(), "〈", getText(R.string.external_torage), getText(R.string.music), getText(R.string.select), R.drawable.text_color_selector_music, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left view's tag decides the action: 0 closes the activity. Any other value
                // runs checkAll on whichever page is shown, passing titleView so the fragment can
                // write into the title.
                if ((int) (v.getTag()) == 0) { // 返回
                    MusicIdataActivity.this.finish();
                } else {  //全选功能
                    if (currentFramentItem == 0) {
                        myPagerAdapter.fragment1.checkAll(titleView);
                    } else if (currentFramentItem == 1) {
                        myPagerAdapter.fragment2.checkAll(titleView);
                    }
                }
            }
        }, new View.OnClickListener() { //导航
            @Override
            public void onClick(View v) {
                // The right layout's tag is 0 or 1, and reLoadBar itself rewrites it. Passing it
                // straight back makes each click toggle: 0 enters select mode and leaves the tag
                // at 1, while 1 returns to browse mode and leaves it at 0. The unboxing cast needs
                // an Integer tag.
                int rightType = (int) (v.getTag());
                reLoadBar(rightType);  // 重置bar
            }
        });
        // Full-width, content-height layout params so the custom view spans the whole title bar.
        mAbTitleBar.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // setStatusBarColor and setNavigationBarColor exist only from API 21, hence the version
        // check. Older devices keep their default bar colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(color);
            window.setNavigationBarColor(color);
        }
    }

    /**
     * 右侧点击区域的功能函数
     *
     * @param rightType,功能模式
     */

    private void reLoadBar(int rightType) {
        // rightType 0 switches to select mode; any other value switches to browse mode. The
        // current page's item count and selection size are read first and stay 0 while its adapter
        // is null, which gives a title of "0/0". With 3 of 12 items selected, the title reads
        // "3/12".
        int length1 = 0;
        int select1 = 0;
        if (currentFramentItem == 0) {
            if (myPagerAdapter.fragment1.myAdapter != null) {
                length1 = myPagerAdapter.fragment1.myAdapter.getCount();
                select1 = myPagerAdapter.fragment1.selectMap.size();
            }
        } else if (currentFramentItem == 1) {
            if (myPagerAdapter.fragment2.myAdapter != null) {
                length1 = myPagerAdapter.fragment2.myAdapter.getCount();
                select1 = myPagerAdapter.fragment2.selectMap.size();
            }
        }

        // Right-hand area of the title. reLoadBar swaps its text and its tag together in both
        // branches, so the label and the next click's action match.
        View rightLayout = titleView.findViewById(R.id.title_right_layout);

        // Select mode sets both the activity flag and the page's own hasSelect to true. The left
        // label becomes select-all and the right label becomes cancel. The fragment flag is set
        // before select() is called on its adapter.
        if (rightType == 0) { // 选择模式
            hasSelect = true;
            TitleViewUtils.getinstances().updateMidView(titleView, select1 + "/" + length1);
            TitleViewUtils.getinstances().updateLeftView(titleView, false, getString(R.string.quanxuan));
            ((TextView) rightLayout.findViewById(R.id.title_right_text)).setText(R.string.quxiao);
            rightLayout.setTag(1); // 更改导览按钮的模式，以便下次点击时功能为viewMode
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
            // 浏览模式

            hasSelect = false;
            // Browse mode clears the page's hasSelect, tags its list view with 0, and calls
            // select() and then selectAll() on the adapter with selectAll already set to false.
            // Only the page on screen is reset; the other page's fragment keeps whatever mode it
            // had.
            if (currentFramentItem == 0) {
                myPagerAdapter.fragment1.hasSelect = false;
                myPagerAdapter.fragment1.mListView.setTag(0);
                if (myPagerAdapter.fragment1.myAdapter != null) {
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
            // Restores the browse title from midStr and the left label shown in browse mode.
            TitleViewUtils.getinstances().updateMidView(titleView, getText(midStr));
            TitleViewUtils.getinstances().updateLeftView(titleView, true, getString(R.string.external_torage));
            ((TextView) rightLayout.findViewById(R.id.title_right_text)).setText(R.string.select);
            // Tag 0 makes the next right-button click enter select mode again.
            rightLayout.setTag(0);
        }
        // In select mode the bar is rebuilt disabled, and only a what-100 message to handler
        // enables its buttons. In browse mode the flag has no effect, because the sort icon is
        // tinted regardless.
        loadPicBottom(false);
    }

    /**
     * Runs while hasSelect is still false and currentFramentItem is 0, so the first bar installed
     * is page 0's sort bar.
     */
    private void initBottomBar() {
        mAbBottomBar = getBottomBar();
        mAbBottomBar.setVisibility(View.VISIBLE);
        loadPicBottom(false);
    }

    /**
     * Activity-wide mode flag, mirrored into the current fragment's hasSelect by reLoadBar.
     * loadPicBottom and handler branch on it.
     */
    public boolean hasSelect = false;

    // 更新标题中的选择计数；what为100时启用底部按钮，101时禁用
    public Handler handler = new Handler() {
        // Every message, whatever its what value, recounts the current page's selection and
        // rewrites the middle title: "selected/total" in select mode, the midStr text otherwise.
        // Values other than 100 and 101 leave the bottom bar as it is.
        @Override
        public void handleMessage(Message msg) {
            int select1 = 0;
            int length1 = 0;
            if (currentFramentItem == 0) {
                if (myPagerAdapter.fragment1.myAdapter != null) {
                    select1 = myPagerAdapter.fragment1.selectMap.size();
                    length1 = myPagerAdapter.fragment1.myAdapter.getCount();
                }
            } else if (currentFramentItem == 1) {
                if (myPagerAdapter.fragment2.myAdapter != null) {
                    select1 = myPagerAdapter.fragment2.selectMap.size();
                    length1 = myPagerAdapter.fragment2.myAdapter.getCount();
                }
            }
            if (hasSelect) {
                TitleViewUtils.getinstances().updateMidView(titleView, select1 + "/" + length1);
            } else {
                TitleViewUtils.getinstances().updateMidView(titleView, getText(midStr));
            }
            super.handleMessage(msg);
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
     * Decodes the drawable anew on each call, with no caching. Enabled icons go through
     * ImageColorUtils.getAlphaBitmap with the theme color; disabled ones are returned as decoded.
     * An enabled bar and a disabled bar therefore differ only in icon color and in the listeners
     * attached.
     */
    private Bitmap imageAddColor(int id, boolean enable) {
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), id);
        if (enable) {
            return ImageColorUtils.getAlphaBitmap(bitmap, color);
        } else {
            return bitmap;
        }
    }

    /**
     * Chooses one of four bars from currentFramentItem and hasSelect. In select mode it inflates a
     * six-button bar and attaches click listeners only when enable is true, so a disabled bar
     * shows icons that do nothing. In browse mode it inflates a sort bar whose drop-down saves the
     * chosen order and reloads the page.
     */
    private void loadPicBottom(final boolean enable) {
        if (currentFramentItem == 0) {
            if (hasSelect) {
                // Page 0's six buttons, by what their listeners do: add to collection, move, copy,
                // share, zip and upload, delete. bottomView is final so the listeners can capture
                // it.
                final View bottomView = mInflater.inflate(R.layout.bottom_bar_selected, null);
                ImageButton btn_1 = (ImageButton) bottomView.findViewById(R.id.tab_1);
                btn_1.setImageBitmap(imageAddColor(R.drawable.collection, enable));
                ImageButton btn_2 = (ImageButton) bottomView.findViewById(R.id.tab_2);
                btn_2.setImageBitmap(imageAddColor(R.drawable.openin_icon, enable));
                ImageButton btn_3 = (ImageButton) bottomView.findViewById(R.id.tab_3);
                btn_3.setImageBitmap(imageAddColor(R.drawable.fz_icon, enable));
                ImageButton btn_4 = (ImageButton) bottomView.findViewById(R.id.tab_4);
                btn_4.setImageBitmap(imageAddColor(R.drawable.share_icon, enable));
                ImageButton btn_5 = (ImageButton) bottomView.findViewById(R.id.tab_5);
                btn_5.setImageBitmap(imageAddColor(R.drawable.ys_icon, enable));
                ImageButton btn_6 = (ImageButton) bottomView.findViewById(R.id.tab_6);
                btn_6.setImageBitmap(imageAddColor(R.drawable.sc_icon, enable));
                // Listeners are attached only for an enabled bar; a disabled bar is installed
                // below with inert buttons.
                if (enable) {
                    btn_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads back the collection map saved under "music_idata_coll_key"
                            // plus the application's mac field. When nothing is stored yet, a new
                            // empty map is started instead.
                            Object data = IDataSharedUtil.readObject(getApplicationContext(), "music_idata_coll_key" + SelfDefineApplication.getInstance().mac);
                            HashMap<String, MyFile> mapData;
                            if (data == null) {
                                mapData = new HashMap<String, MyFile>();
                            } else {
                                // Unchecked cast. In this class the key is only written with a
                                // HashMap of MyFile, by this button and by page 1's first button.
                                mapData = (HashMap<String, MyFile>) data;
                            }
                            // Entries are keyed by URL, so collecting a file that is already
                            // stored replaces its entry instead of adding a second one. Collecting
                            // 2 files when 1 of them is already stored grows the map by 1.
                            for (String key : myPagerAdapter.fragment1.selectMap.keySet()) {
                                mapData.put(myPagerAdapter.fragment1.selectMap.get(key).getUrl(), myPagerAdapter.fragment1.selectMap.get(key));
                            }
                            // The whole merged map is written back under the same key, and then
                            // reLoadBar(1) leaves select mode.
                            IDataSharedUtil.saveObject(getApplicationContext(), "music_idata_coll_key" + SelfDefineApplication.getInstance().mac, mapData);
                            reLoadBar(1);
                        }
                    });
                    btn_2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Move builds one label per destination. When mac is non-null and
                            // there is more than one storage root, it makes a label per root plus
                            // a final external-storage label; 3 roots give 4 labels: phone, SD
                            // card, SD card followed by 1, and external. When mac is non-null with
                            // at most one root, there are two labels, internal and external. When
                            // mac is null, only the internal label remains.
                            StorageList storageList = new StorageList(MusicIdataActivity.this);
                            final List<String> list = storageList.getSdCardArray();
                            final String[] openInString;
                            if (SelfDefineApplication.getInstance().mac != null) {
                                if (list.size() > 1) {
                                    openInString = new String[list.size() + 1];
                                    for (int i = 0; i < list.size(); i++) {
                                        if (i == 0) {
                                            // Each root's free space is measured by FileSizeUtil
                                            // on that root's path and formatted for reading by
                                            // FileInfoUtils.getLegibilityFileSize.
                                            openInString[i] = getString(R.string.phone) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(list.get(i)))) + ")";
                                        } else if (i == 1) {
                                            openInString[i] = getString(R.string.sd_card) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(list.get(i)))) + ")";
                                        } else {
                                            openInString[i] = getString(R.string.sd_card) + (i - 1) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(list.get(i)))) + ")";
                                        }
                                    }
                                    // The extra last slot, at index list.size(), is the external
                                    // entry. Its free space comes from the application's
                                    // availablelength field rather than from a local measurement.
                                    openInString[list.size()] = getString(R.string.external_torage) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength) + ")";
                                } else {
                                    // In this branch the internal label uses the no-argument
                                    // FileSizeUtil call instead of a root path.
                                    openInString = new String[]{getString(R.string.internal_storage) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize()) + ")", getString(R.string.external_torage) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength) + ")"};
                                }
                            } else {
                                openInString = new String[]{getString(R.string.internal_storage) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize()) + ")"};
                            }
                            // The destination picker is a list inside a dialog shown by
                            // AbDialogUtil. Its cancel listener does nothing, so dismissing the
                            // picker leaves select mode on.
                            final View view = LayoutInflater.from(MusicIdataActivity.this).inflate(R.layout.dialog_button_listview, null);
                            AbDialogUtil.showDialog(view, R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }
                            });
                            TextView title = (TextView) view.findViewById(R.id.title);
                            title.setText(R.string.move_to);
                            ListView listView = (ListView) view.findViewById(R.id.list);
                            listView.setAdapter(new ArrayAdapter(MusicIdataActivity.this, R.layout.dialog_list_item_1, openInString));
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The dialog is removed first, and then the tapped row is
                                    // mapped back to a destination.
                                    AbDialogUtil.removeDialog(MusicIdataActivity.this);
                                    Intent intent = new Intent();
                                    intent.setClass(MusicIdataActivity.this, FileListActivity.class);
                                    // fromType 1 and type 1 go with this move picker. The copy
                                    // picker sends type 2 with otherwise the same extras.
                                    intent.putExtra("fromType", 1);
                                    intent.putExtra("type", 1);
                                    // Positions at or past list.size() are the external label and
                                    // send urlType 1 with parentUrl "/webdav/". Lower positions
                                    // send urlType 0 and that root's path; with 2 roots, tapping
                                    // position 2 picks the external entry.
                                    intent.putExtra("urlType", position >= list.size() ? 1 : 0);
                                    intent.putExtra("parentUrl", position >= list.size() ? "/webdav/" : list.get(position));
                                    // The selection does not travel in the intent. It is saved
                                    // under "select_Map" through IDataSharedUtil before
                                    // FileListActivity is started.
                                    IDataSharedUtil.saveObject(getApplicationContext(), "select_Map", myPagerAdapter.fragment1.selectMap);
                                    // Request code 0. onActivityResult reloads the current page
                                    // only when the list activity returns RESULT_OK.
                                    startActivityForResult(intent, 0);
                                    // Select mode is left right away, without waiting for the list
                                    // activity's result.
                                    reLoadBar(1);
                                }
                            });
                        }
                    });
                    // Copy builds the same destination labels, position mapping and extras as the
                    // move button, differing only in the copy_to title and type 2.
                    btn_3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StorageList storageList = new StorageList(MusicIdataActivity.this);
                            final List<String> list = storageList.getSdCardArray();
                            final String[] openInString;
                            if (SelfDefineApplication.getInstance().mac != null) {
                                if (list.size() > 1) {
                                    openInString = new String[list.size() + 1];
                                    for (int i = 0; i < list.size(); i++) {
                                        if (i == 0) {
                                            openInString[i] = getString(R.string.phone) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(list.get(i)))) + ")";
                                        } else if (i == 1) {
                                            openInString[i] = getString(R.string.sd_card) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(list.get(i)))) + ")";
                                        } else {
                                            openInString[i] = getString(R.string.sd_card) + (i - 1) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(list.get(i)))) + ")";
                                        }
                                    }
                                    openInString[list.size()] = getString(R.string.external_torage) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength) + ")";
                                } else {
                                    openInString = new String[]{getString(R.string.internal_storage) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize()) + ")", getString(R.string.external_torage) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength) + ")"};
                                }
                            } else {
                                openInString = new String[]{getString(R.string.internal_storage) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize()) + ")"};
                            }
                            final View view = LayoutInflater.from(MusicIdataActivity.this).inflate(R.layout.dialog_button_listview, null);
                            AbDialogUtil.showDialog(view, R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }
                            });
                            TextView title = (TextView) view.findViewById(R.id.title);
                            title.setText(R.string.copy_to);
                            ListView listView = (ListView) view.findViewById(R.id.list);
                            listView.setAdapter(new ArrayAdapter(MusicIdataActivity.this, R.layout.dialog_list_item_1, openInString));
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    AbDialogUtil.removeDialog(MusicIdataActivity.this);
                                    Intent intent = new Intent();
                                    intent.setClass(MusicIdataActivity.this, FileListActivity.class);
                                    intent.putExtra("fromType", 1);
                                    // type 2 marks this as the copy picker. The selection is still
                                    // handed over under "select_Map".
                                    intent.putExtra("type", 2);
                                    intent.putExtra("urlType", position >= list.size() ? 1 : 0);
                                    intent.putExtra("parentUrl", position >= list.size() ? "/webdav/" : list.get(position));
                                    IDataSharedUtil.saveObject(getApplicationContext(), "select_Map", myPagerAdapter.fragment1.selectMap);
                                    startActivityForResult(intent, 0);
                                    reLoadBar(1);
                                }
                            });
                        }
                    });
                    btn_4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Share shows the loading dialog first and starts the work from its
                            // onLoad callback, so the spinner is up while the selected files are
                            // fetched into the cache folder.
                            final AbLoadDialogFragment mDialogFragment = AbDialogUtil.showLoadDialog(MusicIdataActivity.this,
                                    R.drawable.ic_load, "Loading...");
                            mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
                                @Override
                                public void onLoad() {
                                    // Files are fetched into an "iDataAir" folder of the app's
                                    // external cache. The path ends with a slash, so a file name
                                    // can be appended directly when the URIs are built below.
                                    String downloadParentFile = getExternalCacheDir().getAbsolutePath() + "/iDataAir/";
                                    File downloadFolder = new File(downloadParentFile);
                                    // When the folder is first created, an empty .nomedia file is
                                    // placed in it; that is the Android marker that keeps the
                                    // media scanner from indexing the cached audio. A failure to
                                    // create the marker is printed and otherwise ignored.
                                    if (!downloadFolder.exists()) {
                                        downloadFolder.mkdirs();
                                        //添加.nomedia 文件
                                        File file = new File(downloadParentFile + File.separator + ".nomedia");
                                        try {
                                            file.createNewFile(); //创建文件
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // DownloadFileCacheTask gets the page's selectMap and the
                                    // cache folder. Its callback dismisses the loading dialog and
                                    // hands the cached files to FileUtils.shareFile under the
                                    // share title.
                                    new DownloadFileCacheTask(MusicIdataActivity.this, myPagerAdapter.fragment1.selectMap, downloadParentFile, new AsyncTaskCallback() {
                                        @Override
                                        public void LastCallback() {
                                            mDialogFragment.dismiss();
                                            String shareString = getString(R.string.share);
                                            String mime = null;
                                            ArrayList<Uri> uriList = new ArrayList<>();
                                            for (String key : myPagerAdapter.fragment1.selectMap.keySet()) {
                                                uriList.add(Uri.fromFile(new File(downloadParentFile + myPagerAdapter.fragment1.selectMap.get(key).getName())));
                                                mime = "audio/*";
                                            }
                                            FileUtils.shareFile(MusicIdataActivity.this, uriList, mime, shareString);
                                        }
                                    }).execute();
                                }
                            });
                            // Cancelling the loading dialog only dismisses it; nothing here stops
                            // the download task once it has started. Share never calls reLoadBar,
                            // so select mode stays on.
                            mDialogFragment.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    mDialogFragment.dismiss();
                                }
                            });
                        }
                    });
                    // Zip asks for a name in a text dialog. It then downloads the selection into a
                    // local staging folder, zips it, uploads the zip to a remote folder and
                    // empties the staging folder.
                    btn_5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final View dialogView = mInflater.inflate(R.layout.dialog_text_button, null);
                            AbDialogUtil.showDialog(dialogView, R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit);
                            Button nav_left_btn = (Button) dialogView.findViewById(R.id.left_btn);
                            final Button nav_right_btn = (Button) dialogView.findViewById(R.id.right_btn);

                            TextView textview = (TextView) dialogView.findViewById(R.id.title_choices);
                            textview.setText(R.string.ysFileName);

                            final EditText editText = (EditText) dialogView.findViewById(R.id.folder_name);
                            nav_right_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The dialog is removed before the name is checked. An empty
                                    // name therefore simply closes it, with no work done and
                                    // select mode still on.
                                    AbDialogUtil.removeDialog(MusicIdataActivity.this);
                                    // name is captured as an Editable and read with toString each
                                    // time it is needed, both for the remote file name and for the
                                    // local zip path.
                                    final Editable name = editText.getEditableText();
                                    if (name == null || "".equals(name.toString())) {
                                        //名称为空不处理
                                        return;
                                    } else {
                                        // The remote existence checks and directory creation run
                                        // on a worker thread. Toasts are posted through myHandler
                                        // with what 1 and an "outStr" message, the bar reset through
                                        // runOnUiThread.
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // The same localized folder name is used for the
                                                    // remote folder under /webdav/ and for the local
                                                    // staging folder under the cache.
                                                    String zipFloderName = getString(R.string.zip);
                                                    //先判断是否创建zip文件夹
                                                    String zipFolderString = FileInfoUtils.encodeUri(MyConstants.DISK_URL + "/webdav/" + zipFloderName + "/");
                                                    // The remote folder URL is MyConstants.DISK_URL +
                                                    // "/webdav/" + folder name + "/", passed through
                                                    // FileInfoUtils.encodeUri. AirApiManager creates the
                                                    // folder when exists reports that it is absent.
                                                    if (!AirApiManager.getInstance().exists(zipFolderString)) {
                                                        //文件夹不存在，先创建
                                                        AirApiManager.getInstance().createDirectory(zipFolderString);
                                                    }
                                                    //再判断是否已有同名文件
                                                    String zipString = FileInfoUtils.encodeUri(MyConstants.DISK_URL + "/webdav/" + zipFloderName + "/" + name.toString() + ".zip");
                                                    // A zip of the same name already on the remote side
                                                    // stops the work with a createfileexists toast.
                                                    // Select mode is not reset on this path.
                                                    if (AirApiManager.getInstance().exists(zipString)) {
                                                        Message msg = new Message();
                                                        msg.what = 1;
                                                        Bundle data = new Bundle();
                                                        data.putString("outStr", getString(R.string.createfileexists));
                                                        msg.setData(data);
                                                        myHandler.sendMessage(msg);
                                                    } else {
                                                        //先创建或者清空zip文件夹
                                                        File zipFolder = new File(MusicIdataActivity.this.getExternalCacheDir().getAbsolutePath() + "/iDataAir/" + zipFloderName);
                                                        // The staging folder is emptied if it exists and
                                                        // created if not, so the zip holds only files
                                                        // downloaded for this request.
                                                        if (zipFolder.exists()) {
                                                            File[] files = zipFolder.listFiles();
                                                            for (int i = 0; i < files.length; i++) {
                                                                FileUtils.DeleteFolder(files[i].getAbsolutePath());
                                                            }
                                                        } else {
                                                            FileUtils.createDir(MusicIdataActivity.this.getExternalCacheDir().getAbsolutePath() + "/iDataAir/", zipFloderName);
                                                        }
                                                        // 创建zip文件
                                                        new DownloadFileTask(MusicIdataActivity.this,
                                                                myPagerAdapter.fragment1.selectMap,
                                                                zipFolder.getAbsolutePath(),
                                                                false, false,
                                                                new AsyncTaskCallback() {
                                                                    // Runs after the selection has been downloaded into
                                                                    // the staging folder. The folder is listed into
                                                                    // zipMap keyed by absolute path, each entry typed
                                                                    // "0". fzip is only a path at this point, so the
                                                                    // listing cannot include the zip itself.
                                                                    @Override
                                                                    public void LastCallback() {

                                                                        final File fzip = new File(zipFolder.getAbsoluteFile() + File.separator + name.toString() + ".zip");
                                                                        File[] files = zipFolder.listFiles();
                                                                        HashMap<String, MyFile> zipMap = new HashMap<String, MyFile>();
                                                                        for (int i = 0; i < files.length; i++) {
                                                                            File file = files[i];
                                                                            MyFile myFile = new MyFile();
                                                                            myFile.setDirectory(file.isDirectory());
                                                                            myFile.setId(file.getAbsolutePath());
                                                                            myFile.setModefiedTime(file.lastModified());
                                                                            myFile.setName(file.getName());
                                                                            myFile.setSize(file.length());
                                                                            myFile.setType("0");
                                                                            myFile.setUrl(file.getAbsolutePath());
                                                                            zipMap.put(myFile.getId(), myFile);
                                                                        }
                                                                        // ZipTask writes zipMap into fzip inside the staging
                                                                        // folder. Its callback wraps fzip as a single
                                                                        // MyFile, keyed and addressed by its absolute path,
                                                                        // for upload.
                                                                        new ZipTask(MusicIdataActivity.this, zipMap, fzip, 1, new AsyncTaskCallback() {
                                                                            @Override
                                                                            public void LastCallback() {
                                                                                //制做完成立即上传生成的压缩包
                                                                                HashMap<String, MyFile> uploadMap = new HashMap<String, MyFile>();
                                                                                MyFile myFile = new MyFile();
                                                                                myFile.setDirectory(false);
                                                                                myFile.setId(fzip.getAbsolutePath());
                                                                                myFile.setModefiedTime(fzip.lastModified());
                                                                                myFile.setName(fzip.getName());
                                                                                myFile.setSize(fzip.length());
                                                                                myFile.setType("0");
                                                                                myFile.setUrl(fzip.getAbsolutePath());
                                                                                uploadMap.put(myFile.getId(), myFile);

                                                                                // UploadFileTask sends the zip to "/webdav/" +
                                                                                // folder name + separator. When it finishes,
                                                                                // everything in the staging folder, the zip
                                                                                // included, is deleted, and reLoadBar(1) leaves
                                                                                // select mode.
                                                                                new UploadFileTask(MusicIdataActivity.this, uploadMap, "/webdav/" + zipFloderName + File.separator, false, new AsyncTaskCallback() {
                                                                                    @Override
                                                                                    public void LastCallback() {
                                                                                        //完成后删除本地文件
                                                                                        File[] files = zipFolder.listFiles();
                                                                                        for (int i = 0; i < files.length; i++) {
                                                                                            FileUtils.DeleteFolder(files[i].getAbsolutePath());
                                                                                        }
                                                                                        //重置选择模式
                                                                                        reLoadBar(1);
                                                                                    }
                                                                                }).execute();
                                                                            }
                                                                        }).execute();
                                                                    }
                                                                }).execute();
                                                    }

                                                } catch (Exception e) {
                                                    // Catches exceptions raised while run executes, such
                                                    // as from the AirApiManager checks or the
                                                    // staging-folder setup. A failed remote step
                                                    // therefore still returns the screen to browse mode.
                                                    Message msg = new Message();
                                                    msg.what = 1;
                                                    Bundle data = new Bundle();
                                                    data.putString("outStr", getString(R.string.cz_error));
                                                    msg.setData(data);
                                                    myHandler.sendMessage(msg);
                                                    //重置选择模式
                                                    runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            reLoadBar(1);
                                                        }
                                                    });
                                                    e.printStackTrace();
                                                }
                                            }

                                        }.start();
                                    }
                                }
                            });
                            // The left button only closes the dialog, leaving select mode on.
                            nav_left_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AbDialogUtil.removeDialog(MusicIdataActivity.this);
                                }
                            });
                        }
                    });
                    // Delete asks for confirmation first. On the positive choice, DeleteFileTask
                    // removes the page's selection, and its callback leaves select mode and
                    // reloads page 0 so the deleted rows disappear. The negative choice does
                    // nothing.
                    btn_6.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AbDialogUtil.showAlertDialog(MusicIdataActivity.this, getString(R.string.delete), getString(R.string.sfshanchu) + "？", new AbAlertDialogFragment.AbDialogOnClickListener() {
                                @Override
                                public void onPositiveClick() {
                                    new DeleteFileTask(MusicIdataActivity.this, myPagerAdapter.fragment1.selectMap, true, new AsyncTaskCallback() {
                                        @Override
                                        public void LastCallback() {
                                            reLoadBar(1);
                                            myPagerAdapter.fragment1.loadFragment();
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
                // The selected-mode bar is installed whether or not listeners were attached above.
                mAbBottomBar.setBottomView(bottomView);
            } else {
                // Browse bar: a single sort button, tinted with the theme color, whose drop-down
                // lists four sort orders.
                View bottomView = mInflater.inflate(R.layout.bottom_bar_normal, null);
                ImageButton sortButton = (ImageButton) bottomView.findViewById(R.id.sortBtn);
                sortButton.setImageBitmap(imageAddColor(R.drawable.sort, true));
                mAbBottomBar.setBottomView(bottomView);
                final View popView = mInflater.inflate(R.layout.list_pop, null);
                ListView lv = (ListView) popView.findViewById(R.id.pop_list);
                // The order of these items is the stored sort code: position 0 type, 1 size, 2
                // name, 3 date. Reordering them changes what already saved values mean.
                List<AbMenuItem> list = new ArrayList<AbMenuItem>();
                list.add(new AbMenuItem(getString(R.string.filetype)));
                list.add(new AbMenuItem(getString(R.string.filesize)));
                list.add(new AbMenuItem(getString(R.string.filename)));
                list.add(new AbMenuItem(getString(R.string.filedate)));
                ListPopAdapter adapter = new ListPopAdapter(this, list, R.layout.item2_list_pop);
                lv.setAdapter(adapter);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The chosen index is saved under "sort_type", the key page 1's sort list
                        // also writes and ListPopAdapter reads for highlighting. The pop-up is
                        // then closed and page 0 is reloaded.
                        IDataSharedUtil.putInt(getApplication(), "sort_type", position);
                        mAbBottomBar.dismissPopupWindow();
                        myPagerAdapter.fragment1.loadFragment();
                    }
                });
                // setDropDown ties the pop-up list to the sort button.
                mAbBottomBar.setDropDown(sortButton, popView);
            }
        } else if (currentFramentItem == 1) {
            if (hasSelect) {
                final View bottomView = mInflater.inflate(R.layout.bottom_bar_selected, null);
                ImageButton btn_1 = (ImageButton) bottomView.findViewById(R.id.tab_1);
                // The first button shows the recollection icon, since on this page it removes from
                // the collection.
                btn_1.setImageBitmap(imageAddColor(R.drawable.recollection, enable));
                ImageButton btn_2 = (ImageButton) bottomView.findViewById(R.id.tab_2);
                btn_2.setImageBitmap(imageAddColor(R.drawable.openin_icon, enable));
                ImageButton btn_3 = (ImageButton) bottomView.findViewById(R.id.tab_3);
                btn_3.setImageBitmap(imageAddColor(R.drawable.fz_icon, enable));
                ImageButton btn_4 = (ImageButton) bottomView.findViewById(R.id.tab_4);
                btn_4.setImageBitmap(imageAddColor(R.drawable.share_icon, enable));
                ImageButton btn_5 = (ImageButton) bottomView.findViewById(R.id.tab_5);
                btn_5.setImageBitmap(imageAddColor(R.drawable.ys_icon, enable));
                ImageButton btn_6 = (ImageButton) bottomView.findViewById(R.id.tab_6);
                btn_6.setImageBitmap(imageAddColor(R.drawable.sc_icon, enable));
                if (enable) {
                    btn_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the same stored map as page 0's collect button and removes
                            // each selected entry by its URL, the key used when it was added. A
                            // URL that is not stored leaves the map unchanged. The map is saved
                            // back, select mode is left, and page 1 is reloaded to drop the
                            // removed rows.
                            Object data = IDataSharedUtil.readObject(getApplicationContext(), "music_idata_coll_key" + SelfDefineApplication.getInstance().mac);
                            HashMap<String, MyFile> mapData;
                            if (data == null) {
                                mapData = new HashMap<String, MyFile>();
                            } else {
                                mapData = (HashMap<String, MyFile>) data;
                            }
                            for (String key : myPagerAdapter.fragment2.selectMap.keySet()) {
                                mapData.remove(myPagerAdapter.fragment2.selectMap.get(key).getUrl());
                            }
                            IDataSharedUtil.saveObject(getApplicationContext(), "music_idata_coll_key" + SelfDefineApplication.getInstance().mac, mapData);
                            reLoadBar(1);
                            myPagerAdapter.fragment2.loadFragment();
                        }
                    });
                    // Move from page 1 uses the same labels, position mapping and extras as page
                    // 0's move picker; only the saved selection comes from fragment2.
                    btn_2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StorageList storageList = new StorageList(MusicIdataActivity.this);
                            final List<String> list = storageList.getSdCardArray();
                            final String[] openInString;
                            if (SelfDefineApplication.getInstance().mac != null) {
                                if (list.size() > 1) {
                                    openInString = new String[list.size() + 1];
                                    for (int i = 0; i < list.size(); i++) {
                                        if (i == 0) {
                                            openInString[i] = getString(R.string.phone) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(list.get(i)))) + ")";
                                        } else if (i == 1) {
                                            openInString[i] = getString(R.string.sd_card) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(list.get(i)))) + ")";
                                        } else {
                                            openInString[i] = getString(R.string.sd_card) + (i - 1) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(list.get(i)))) + ")";
                                        }
                                    }
                                    openInString[list.size()] = getString(R.string.external_torage) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength) + ")";
                                } else {
                                    openInString = new String[]{getString(R.string.internal_storage) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize()) + ")", getString(R.string.external_torage) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength) + ")"};
                                }
                            } else {
                                openInString = new String[]{getString(R.string.internal_storage) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize()) + ")"};
                            }
                            final View view = LayoutInflater.from(MusicIdataActivity.this).inflate(R.layout.dialog_button_listview, null);
                            AbDialogUtil.showDialog(view, R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }
                            });
                            TextView title = (TextView) view.findViewById(R.id.title);
                            title.setText(R.string.move_to);
                            ListView listView = (ListView) view.findViewById(R.id.list);
                            listView.setAdapter(new ArrayAdapter(MusicIdataActivity.this, R.layout.dialog_list_item_1, openInString));
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    AbDialogUtil.removeDialog(MusicIdataActivity.this);
                                    Intent intent = new Intent();
                                    intent.setClass(MusicIdataActivity.this, FileListActivity.class);
                                    intent.putExtra("fromType", 1);
                                    intent.putExtra("type", 1);
                                    intent.putExtra("urlType", position >= list.size() ? 1 : 0);
                                    intent.putExtra("parentUrl", position >= list.size() ? "/webdav/" : list.get(position));
                                    IDataSharedUtil.saveObject(getApplicationContext(), "select_Map", myPagerAdapter.fragment2.selectMap);
                                    startActivityForResult(intent, 0);
                                    reLoadBar(1);
                                }
                            });
                        }
                    });
                    // Copy from page 1 matches page 0's copy picker except that fragment2's
                    // selection is saved under "select_Map".
                    btn_3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StorageList storageList = new StorageList(MusicIdataActivity.this);
                            final List<String> list = storageList.getSdCardArray();
                            final String[] openInString;
                            if (SelfDefineApplication.getInstance().mac != null) {
                                if (list.size() > 1) {
                                    openInString = new String[list.size() + 1];
                                    for (int i = 0; i < list.size(); i++) {
                                        if (i == 0) {
                                            openInString[i] = getString(R.string.phone) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(list.get(i)))) + ")";
                                        } else if (i == 1) {
                                            openInString[i] = getString(R.string.sd_card) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(list.get(i)))) + ")";
                                        } else {
                                            openInString[i] = getString(R.string.sd_card) + (i - 1) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(list.get(i)))) + ")";
                                        }
                                    }
                                    openInString[list.size()] = getString(R.string.external_torage) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength) + ")";
                                } else {
                                    openInString = new String[]{getString(R.string.internal_storage) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize()) + ")", getString(R.string.external_torage) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength) + ")"};
                                }
                            } else {
                                openInString = new String[]{getString(R.string.internal_storage) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize()) + ")"};
                            }
                            final View view = LayoutInflater.from(MusicIdataActivity.this).inflate(R.layout.dialog_button_listview, null);
                            AbDialogUtil.showDialog(view, R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }
                            });
                            TextView title = (TextView) view.findViewById(R.id.title);
                            title.setText(R.string.copy_to);
                            ListView listView = (ListView) view.findViewById(R.id.list);
                            listView.setAdapter(new ArrayAdapter(MusicIdataActivity.this, R.layout.dialog_list_item_1, openInString));
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    AbDialogUtil.removeDialog(MusicIdataActivity.this);
                                    Intent intent = new Intent();
                                    intent.setClass(MusicIdataActivity.this, FileListActivity.class);
                                    intent.putExtra("fromType", 1);
                                    intent.putExtra("type", 2);
                                    intent.putExtra("urlType", position >= list.size() ? 1 : 0);
                                    intent.putExtra("parentUrl", position >= list.size() ? "/webdav/" : list.get(position));
                                    IDataSharedUtil.saveObject(getApplicationContext(), "select_Map", myPagerAdapter.fragment2.selectMap);
                                    startActivityForResult(intent, 0);
                                    reLoadBar(1);
                                }
                            });
                        }
                    });
                    // Share from page 1 runs the same cache download and share flow as page 0, fed
                    // by fragment2's selectMap.
                    btn_4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final AbLoadDialogFragment mDialogFragment = AbDialogUtil.showLoadDialog(MusicIdataActivity.this,
                                    R.drawable.ic_load, "Loading...");
                            mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
                                @Override
                                public void onLoad() {
                                    String downloadParentFile = getExternalCacheDir().getAbsolutePath() + "/iDataAir/";
                                    File downloadFolder = new File(downloadParentFile);
                                    if (!downloadFolder.exists()) {
                                        downloadFolder.mkdirs();
                                        //添加.nomedia 文件
                                        File file = new File(downloadParentFile + File.separator + ".nomedia");
                                        try {
                                            file.createNewFile(); //创建文件
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    new DownloadFileCacheTask(MusicIdataActivity.this, myPagerAdapter.fragment2.selectMap, downloadParentFile, new AsyncTaskCallback() {
                                        @Override
                                        public void LastCallback() {
                                            mDialogFragment.dismiss();
                                            String shareString = getString(R.string.share);
                                            String mime = null;
                                            ArrayList<Uri> uriList = new ArrayList<Uri>();
                                            for (String key : myPagerAdapter.fragment2.selectMap.keySet()) {
                                                uriList.add(Uri.fromFile(new File(downloadParentFile + myPagerAdapter.fragment2.selectMap.get(key).getName())));
                                                mime = "audio/*";
                                            }
                                            FileUtils.shareFile(MusicIdataActivity.this, uriList, mime, shareString);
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
                    });
                    // Zip from page 1 runs the same download, zip, upload and cleanup chain as
                    // page 0, fed by fragment2's selectMap and using the same remote and staging
                    // folders.
                    btn_5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final View dialogView = mInflater.inflate(R.layout.dialog_text_button, null);
                            AbDialogUtil.showDialog(dialogView, R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit);
                            Button nav_left_btn = (Button) dialogView.findViewById(R.id.left_btn);
                            final Button nav_right_btn = (Button) dialogView.findViewById(R.id.right_btn);

                            TextView textview = (TextView) dialogView.findViewById(R.id.title_choices);
                            textview.setText(R.string.ysFileName);

                            final EditText editText = (EditText) dialogView.findViewById(R.id.folder_name);
                            nav_right_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AbDialogUtil.removeDialog(MusicIdataActivity.this);
                                    final Editable name = editText.getEditableText();
                                    if (name == null || "".equals(name.toString())) {
                                        //名称为空不处理
                                        return;
                                    } else {
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                try {
                                                    String zipFloderName = getString(R.string.zip);
                                                    //先判断是否创建zip文件夹
                                                    String zipFolderString = FileInfoUtils.encodeUri(MyConstants.DISK_URL + "/webdav/" + zipFloderName + "/");
                                                    if (!AirApiManager.getInstance().exists(zipFolderString)) {
                                                        //文件夹不存在，先创建
                                                        AirApiManager.getInstance().createDirectory(zipFolderString);
                                                    }
                                                    //再判断是否已有同名文件
                                                    String zipString = FileInfoUtils.encodeUri(MyConstants.DISK_URL + "/webdav/" + zipFloderName + "/" + name.toString() + ".zip");
                                                    if (AirApiManager.getInstance().exists(zipString)) {
                                                        Message msg = new Message();
                                                        msg.what = 1;
                                                        Bundle data = new Bundle();
                                                        data.putString("outStr", getString(R.string.createfileexists));
                                                        msg.setData(data);
                                                        myHandler.sendMessage(msg);
                                                    } else {
                                                        //先创建或者清空zip文件夹
                                                        File zipFolder = new File(getExternalCacheDir().getAbsolutePath() + "/iDataAir/" + zipFloderName);
                                                        if (zipFolder.exists()) {
                                                            File[] files = zipFolder.listFiles();
                                                            for (int i = 0; i < files.length; i++) {
                                                                FileUtils.DeleteFolder(files[i].getAbsolutePath());
                                                            }
                                                        } else {
                                                            FileUtils.createDir(getExternalCacheDir().getAbsolutePath() + "/iDataAir/", zipFloderName);
                                                        }
                                                        // 创建zip文件
                                                        new DownloadFileTask(MusicIdataActivity.this,
                                                                myPagerAdapter.fragment2.selectMap,
                                                                zipFolder.getAbsolutePath(),
                                                                false, false,
                                                                new AsyncTaskCallback() {
                                                                    @Override
                                                                    public void LastCallback() {

                                                                        final File fzip = new File(zipFolder.getAbsoluteFile() + File.separator + name.toString() + ".zip");
                                                                        File[] files = zipFolder.listFiles();
                                                                        HashMap<String, MyFile> zipMap = new HashMap<String, MyFile>();
                                                                        for (int i = 0; i < files.length; i++) {
                                                                            File file = files[i];
                                                                            MyFile myFile = new MyFile();
                                                                            myFile.setDirectory(file.isDirectory());
                                                                            myFile.setId(file.getAbsolutePath());
                                                                            myFile.setModefiedTime(file.lastModified());
                                                                            myFile.setName(file.getName());
                                                                            myFile.setSize(file.length());
                                                                            myFile.setType("0");
                                                                            myFile.setUrl(file.getAbsolutePath());
                                                                            zipMap.put(myFile.getId(), myFile);
                                                                        }
                                                                        new ZipTask(MusicIdataActivity.this, zipMap, fzip, 1, new AsyncTaskCallback() {
                                                                            @Override
                                                                            public void LastCallback() {
                                                                                //制做完成立即上传生成的压缩包
                                                                                HashMap<String, MyFile> uploadMap = new HashMap<String, MyFile>();
                                                                                MyFile myFile = new MyFile();
                                                                                myFile.setDirectory(false);
                                                                                myFile.setId(fzip.getAbsolutePath());
                                                                                myFile.setModefiedTime(fzip.lastModified());
                                                                                myFile.setName(fzip.getName());
                                                                                myFile.setSize(fzip.length());
                                                                                myFile.setType("0");
                                                                                myFile.setUrl(fzip.getAbsolutePath());
                                                                                uploadMap.put(myFile.getId(), myFile);

                                                                                // After the upload, the staging folder is cleared
                                                                                // and select mode is left, as on page 0.
                                                                                new UploadFileTask(MusicIdataActivity.this, uploadMap, "/webdav/" + zipFloderName + File.separator, false, new AsyncTaskCallback() {
                                                                                    @Override
                                                                                    public void LastCallback() {
                                                                                        //完成后删除本地文件
                                                                                        File[] files = zipFolder.listFiles();
                                                                                        for (int i = 0; i < files.length; i++) {
                                                                                            FileUtils.DeleteFolder(files[i].getAbsolutePath());
                                                                                        }
                                                                                        //重置选择模式
                                                                                        reLoadBar(1);
                                                                                    }
                                                                                }).execute();
                                                                            }
                                                                        }).execute();
                                                                    }
                                                                }).execute();
                                                    }

                                                } catch (Exception e) {
                                                    // Exceptions from the remote checks or the staging
                                                    // setup end here, so the screen still leaves select
                                                    // mode after a failure.
                                                    Message msg = new Message();
                                                    msg.what = 1;
                                                    Bundle data = new Bundle();
                                                    data.putString("outStr", getString(R.string.cz_error));
                                                    msg.setData(data);
                                                    myHandler.sendMessage(msg);
                                                    //重置选择模式
                                                    runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            reLoadBar(1);
                                                        }
                                                    });
                                                    e.printStackTrace();
                                                }
                                            }

                                        }.start();
                                    }
                                }
                            });
                            nav_left_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AbDialogUtil.removeDialog(MusicIdataActivity.this);
                                }
                            });
                        }
                    });
                    // Delete from page 1 removes fragment2's selection after confirmation, then
                    // leaves select mode and reloads page 1.
                    btn_6.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AbDialogUtil.showAlertDialog(MusicIdataActivity.this, getString(R.string.delete), getString(R.string.sfshanchu) + "？", new AbAlertDialogFragment.AbDialogOnClickListener() {
                                @Override
                                public void onPositiveClick() {
                                    new DeleteFileTask(MusicIdataActivity.this, myPagerAdapter.fragment2.selectMap, true, new AsyncTaskCallback() {
                                        @Override
                                        public void LastCallback() {
                                            reLoadBar(1);
                                            myPagerAdapter.fragment2.loadFragment();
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
                mAbBottomBar.setBottomView(bottomView);
            } else {
                // Page 1's sort bar. Its choice is saved under the same "sort_type" key as page
                // 0's, so both pages store a single sort setting.
                View bottomView = mInflater.inflate(R.layout.bottom_bar_normal, null);
                ImageButton sortButton = (ImageButton) bottomView.findViewById(R.id.sortBtn);
                sortButton.setImageBitmap(imageAddColor(R.drawable.sort, true));
                mAbBottomBar.setBottomView(bottomView);
                final View popView = mInflater.inflate(R.layout.list_pop, null);
                ListView lv = (ListView) popView.findViewById(R.id.pop_list);
                List<AbMenuItem> list = new ArrayList<AbMenuItem>();
                list.add(new AbMenuItem(getString(R.string.filetype)));
                list.add(new AbMenuItem(getString(R.string.filesize)));
                list.add(new AbMenuItem(getString(R.string.filename)));
                list.add(new AbMenuItem(getString(R.string.filedate)));
                ListPopAdapter adapter = new ListPopAdapter(this, list, R.layout.item2_list_pop);
                lv.setAdapter(adapter);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        IDataSharedUtil.putInt(MusicIdataActivity.this, "sort_type", position);
                        mAbBottomBar.dismissPopupWindow();
                        myPagerAdapter.fragment2.loadFragment();
                    }
                });
                mAbBottomBar.setDropDown(sortButton, popView);
            }
        }
    }

    /**
     * The strip is hidden each time the activity resumes. It is shown again only when
     * PlayerReceiver next gets a track broadcast carrying a path.
     */
    @Override
    protected void onResume() {
        super.onResume();
        play_music_layout.setVisibility(View.GONE);
    }

    /**
     * Registers the player receiver, wires up the now-playing strip, builds the two-page pager
     * with its tab strip and schedules the first page load.
     */
    private void init() {
        playerReceiver = new PlayerReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Three actions are registered, but onReceive acts only on the MUSIC_CURRENT one;
        // broadcasts for the other two are received and ignored.
        intentFilter.addAction("com.wwj.action.UPDATE_ACTION");
        intentFilter.addAction("com.wwj.action.MUSIC_CURRENT");
        intentFilter.addAction("com.wwj.action.MUSIC_DURATION");
        registerReceiver(playerReceiver, intentFilter);

        play_music_layout = (LinearLayout) findViewById(R.id.play_music_layout);
        play_music_icon_layout = (RelativeLayout) findViewById(R.id.play_music_icon_layout);
        // Tapping the icon or the track name opens PlayMusicActivity with isfromPlay set to true;
        // both listeners start the same intent.
        play_music_icon_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MusicIdataActivity.this, PlayMusicActivity.class);
                intent.putExtra("isfromPlay", true);
                startActivity(intent);
            }
        });
        play_name_layout = (RelativeLayout) findViewById(R.id.play_name_layout);
        play_name_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MusicIdataActivity.this, PlayMusicActivity.class);
                intent.putExtra("isfromPlay", true);
                startActivity(intent);
            }
        });
        play_name = (TextView) findViewById(R.id.play_name);
        close_Btn_layout = (RelativeLayout) findViewById(R.id.close_Btn_layout);
        // Close stops PlayerService and hides the strip at once, without waiting for any
        // broadcast.
        close_Btn_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent3 = new Intent(MusicIdataActivity.this, PlayerService.class);
                stopService(intent3);
                play_music_layout.setVisibility(View.GONE);
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The adapter fills fragment1 and fragment2 only as the pager creates its pages, so both
        // are null until the pager has laid them out.
        myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(myPagerAdapter);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setViewPager(viewPager);
        tabs.setBackgroundColor(color);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // currentFramentItem is updated first because reLoadBar and loadPicBottom read it.
                // After a switch, the browse-mode reset in reLoadBar(1) applies to the newly shown
                // page, and that page is then reloaded.
                currentFramentItem = position;
                // A page restored with the activity is selected before the pager has created it; the
                // delayed first load below loads it then.
                if ((position == 0 ? myPagerAdapter.fragment1 : myPagerAdapter.fragment2) == null) {
                    return;
                }
                reLoadBar(1);
                if (currentFramentItem == 0) {
                    myPagerAdapter.fragment1.loadFragment();
                } else {
                    myPagerAdapter.fragment2.loadFragment();
                }
            }
        });

        // The first load is delayed 100 ms because the pager creates its fragments during layout,
        // after onCreate returns; the delay gives instantiateItem time to set the fragment
        // reference. The Handler is built on the main thread, so the load runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Normally 0 here, unless a page was selected before the delay ran out.
                if (currentFramentItem == 0) {
                    myPagerAdapter.fragment1.loadFragment();
                } else {
                    myPagerAdapter.fragment2.loadFragment();
                }
            }
        }, 100);
    }

    /**
     * Two-page adapter that keeps references to its fragments so the activity can call into them.
     * getItem sets a reference when it creates a fragment. instantiateItem sets it again for every
     * page it returns, which covers fragments the FragmentManager restores without calling
     * getItem.
     */
    class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * Page titles. The array length is the page count, so adding a page means adding both a
         * title and a getItem case.
         */
        String[] title = {getString(R.string.music), getString(R.string.collections)};
        MusicIdataFragment fragment1;
        MusicIdataCollectionFragment fragment2;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    fragment1 = new MusicIdataFragment();
                    return fragment1;
                case 1:
                    fragment2 = new MusicIdataCollectionFragment();
                    return fragment2;
            }
            // Positions outside 0 and 1 get null; getCount keeps the pager from asking for them.
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super.instantiateItem either reuses an existing fragment or calls getItem, so the
            // cast matches what getItem returns for that position.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                fragment1 = (MusicIdataFragment) item;
            } else if (position == 1) {
                fragment2 = (MusicIdataCollectionFragment) item;
            }
            return item;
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
     * Handles the return from FileListActivity started by the move or copy pickers. requestCode is
     * not checked: any result with RESULT_OK resets the mode and reloads the current page, and any
     * other result changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (resultCode == RESULT_OK) {
            reLoadBar(1);
            if (currentFramentItem == 0) {
                myPagerAdapter.fragment1.loadFragment();
            } else {
                myPagerAdapter.fragment2.loadFragment();
            }
        }
    }

    /**
     * 接受广播
     */

    public class PlayerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only MUSIC_CURRENT with a non-null "path" extra changes the UI. The strip is shown,
            // and play_name gets the text FileUtils.nameWithoutExtension returns for that path.
            String action = intent.getAction();

            // Receivers registered with registerReceiver run on the main thread by default, so the
            // views can be updated here directly.
            if (action.equals("com.wwj.action.MUSIC_CURRENT")) {

                String pic = intent.getStringExtra("path");

                if (pic != null) {
                    play_music_layout.setVisibility(View.VISIBLE);
                    String substr = FileUtils.nameWithoutExtension(pic);
                    play_name.setText(substr);
                }
            }
        }
    }

    /**
     * Shows the "outStr" string of each what-1 message as a toast; other what values are ignored.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String str = msg.getData().getString("outStr");
                AbToastUtil.showToast(MusicIdataActivity.this, str);
            }
        }
    }

    //listPop
    public class ListPopAdapter extends BaseAdapter {
        /**
         * Adapter for the sort pop-up list. It reads "sort_type" on every bind, so the current
         * order is highlighted whenever a row is drawn.
         */
        private Context context;
        private List<AbMenuItem> list;
        private int itemResource;

        /**
         * Keeps the caller's list as given. loadPicBottom builds a new four-item list and a new
         * adapter each time it makes a browse bar.
         */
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
            // Row ids are positions, matching the item click listeners, which store the position
            // as the sort code.
            return position;
        }

        /**
         * Caches the row's TextView in the row's tag so that recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView itemText;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated only when no recycled view is offered; otherwise the cached
            // holder is taken from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(itemResource, null);
                holder = new ViewHolder();
                holder.itemText = (TextView) convertView.findViewById(R.id.pop_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AbMenuItem popMenuItem = list.get(position);
            holder.itemText.setText(popMenuItem.getText());
            // The row whose position equals the stored sort_type is drawn in rgb(0, 255, 127), and
            // every other row in black. When the stored value is between 0 and 3, exactly one row
            // is highlighted.
            if (position == IDataSharedUtil.getInt(context, "sort_type")) {
                holder.itemText.setTextColor(Color.rgb(0, 0xff, 0x7f));
            } else {
                holder.itemText.setTextColor((Color.BLACK));
            }
            return convertView;
        }
    }
}
