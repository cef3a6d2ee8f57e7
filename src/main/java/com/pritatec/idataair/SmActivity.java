/*
 * Shows one document in a WebView, chosen by the integer extra "type": 0 to 2 load bundled HTML
 * assets with a zh or default variant, 3 the user manual PDF on the configured server, 4 a support
 * FAQ page chosen by language, and 5 any URL passed in the "openurl" extra. The same type also
 * sets the title and the back label. A loading dialog opens when a page starts, and closes when
 * the page finishes or a download begins; a null mDialogFragment means no dialog is showing. The
 * player bar and its receiver work as on the settings screen, registered in init and unregistered
 * in onDestroy.
 */
package com.pritatec.idataair;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.fragment.AbDialogFragment;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.util.AbDialogUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.pritatec.idataair.service.PlayerService;
import com.pritatec.idataair.view.TitleViewUtils;

import java.io.File;
import java.util.Locale;

public class SmActivity extends AbActivity implements View.OnClickListener {

    private PlayerReceiver playerReceiver;
    LinearLayout play_music_layout;
    RelativeLayout play_music_icon_layout;
    TextView play_name;
    RelativeLayout play_name_layout;
    RelativeLayout close_Btn_layout;
    WebView webView1;
    /**
     * Read in onCreate before init runs, because init's URL switch depends on it.
     */
    int type;
    /**
     * Shared by the WebViewClient and download callbacks. It is set to null whenever the dialog is
     * dismissed, so that the next page start can show a new one.
     */
    AbLoadDialogFragment mDialogFragment;
    /**
     * Only set for type 5, and init reads it for that case.
     */
    String openurl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        this.setAbContentView(R.layout.activity_sm);
        Intent intent = this.getIntent();
        // Defaults to 0 when the extra is missing. A value outside 0 to 5 leaves the title null
        // and the back label as gy.
        type = intent.getIntExtra("type", 0);
        String leftTxt = getString(R.string.gy);
        String title = null;
        switch (type) {
            case 0:
                title = getString(R.string.xkxy);

                break;
            case 1:
                title = getString(R.string.yszc);
                break;
            case 2:
                title = getString(R.string.fw);
                break;
            case 3:
                leftTxt = getString(R.string.setting);
                title = getString(R.string.shiyongshuoming);
                break;
            case 4:
                leftTxt = getString(R.string.setting);
                title = getString(R.string.faq);
                break;
            case 5:
                leftTxt = getString(R.string.quxiao);
                title = "";
                openurl = intent.getStringExtra("openurl");
                break;
        }

        //添加先前已定义好的标题栏
        AbTitleBar mAbTitleBar = this.getTitleBar();

        // Removes the default title bar content before the custom view is added.
        mAbTitleBar.removeAllViews();
        int mTextColor = getResources().getColor(R.color.text_color_setting);
        View menuViews = TitleViewUtils.getinstances().initTitle(getApplication(), "〈", leftTxt, title, null, R.drawable.text_color_selector_setting, new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        }, new View.OnClickListener() {
            public void onClick(View view) {

            }
        });
        mAbTitleBar.addView(menuViews, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the player bar until a MUSIC_CURRENT broadcast names an existing file.
        play_music_layout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(playerReceiver);
    }
    public class PlayerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only MUSIC_CURRENT changes the bar, and only when its path extra names an existing
            // file, shown by its file name.
            if (intent.getAction().equals("com.wwj.action.MUSIC_CURRENT")) {
                String path = intent.getStringExtra("path");//获取路径
                if(path != null){

                    File file = new File(path);
                    if(file.exists()){
                        play_music_layout.setVisibility(View.VISIBLE);
                        play_name.setText(file.getName());
                    }
                }
            }
        }
    }

    private void init() {
        playerReceiver = new SmActivity.PlayerReceiver();
        //动态注册广播接收器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.wwj.action.UPDATE_ACTION");
        intentFilter.addAction("com.wwj.action.MUSIC_CURRENT");
        intentFilter.addAction("com.wwj.action.MUSIC_DURATION");
        // Registered here and unregistered in onDestroy, so it stays active for the activity's
        // lifetime.
        registerReceiver(playerReceiver, intentFilter);

        /**	播放音乐*/
        play_music_layout = (LinearLayout) findViewById(R.id.play_music_layout);
        play_music_icon_layout = (RelativeLayout) findViewById(R.id.play_music_icon_layout);
        play_music_icon_layout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(SmActivity.this,PlayMusicActivity.class);
                intent.putExtra("isfromPlay",true);
                startActivity(intent);

            }
        });
        play_name_layout = (RelativeLayout) findViewById(R.id.play_name_layout);
        play_name_layout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent=new Intent(SmActivity.this,PlayMusicActivity.class);
                intent.putExtra("isfromPlay",true);
                startActivity(intent);

            }
        });
        play_name = (TextView) findViewById(R.id.play_name);
        close_Btn_layout = (RelativeLayout) findViewById(R.id.close_Btn_layout);
        // Stops the player service and hides the bar right away.
        close_Btn_layout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Intent intent = new Intent(SmActivity.this, PlayerService.class);
                stopService(intent);
                play_music_layout.setVisibility(View.GONE);

            }
        });
        /**	播放音乐  end*/



        webView1 = (WebView) findViewById(R.id.webView1);
        // This default covers type 0 in languages other than zh, and any type outside 0 to 5.
        String url = "file:///android_asset/xyxk.html";
        switch (type) {
            case 0:
                if (isZh()) {
                    url = "file:///android_asset/xyxk_zh.html";
                }
                break;
            case 1:

                if (isZh()) {
                    url = "file:///android_asset/yszc_zh.html";

                } else {
                    url = "file:///android_asset/yszc.html";

                }
                break;
            case 2:
                if (isZh()) {
                    url = "file:///android_asset/flsm_zh.html";

                } else {
                    url = "file:///android_asset/flsm.html";

                }
                break;
            case 3:
                if (isZh()) {
                    url = System.getProperty("idataair.server", "http://203.0.113.10") + "/Apps/UserManual/cn/usermanual.pdf";
                } else {
                    url = System.getProperty("idataair.server", "http://203.0.113.10") + "/Apps/UserManual/en/usermanual.pdf";
                }

                break;
            case 4:
                if (isZh()) {
                    // The FAQ page is chosen by language: zh gets one site, every other language
                    // the other.
                    url = "http://www.vendor-cn.example/m/support3.aspx?tid=1726&&id=16";
                } else {
                    url = "https://www.vendor.example//m/support3.aspx?tid=1945&&id=16";
                }
                break;
            case 5:
                // A null openurl extra gives a null URL here.
                url = openurl;
                break;

        }
        // JavaScript is enabled, while file, content and cross-file access from file URLs are
        // turned off. Pages under android_asset still load, because the platform exempts assets
        // from setAllowFileAccess.
        webView1.getSettings().setJavaScriptEnabled(true);
        webView1.getSettings().setAllowFileAccess(false);
        webView1.getSettings().setAllowContentAccess(false);
        webView1.getSettings().setAllowFileAccessFromFileURLs(false);
        webView1.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // Content the WebView treats as a download, such as the type 3 PDF, is handed to another
        // app through ACTION_VIEW. The loading dialog is closed first; if no app can take the URL,
        // the error is only printed.
        webView1.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (mDialogFragment != null) {
                    mDialogFragment.dismiss();
                    mDialogFragment = null;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        webView1.loadUrl(url);

        webView1.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println(url);
                view.getSettings().setLoadWithOverviewMode(true);
                view.getSettings().setJavaScriptEnabled(true);

                view.loadUrl(url);

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                if (mDialogFragment != null) {
                    mDialogFragment.dismiss();
                    mDialogFragment = null;
                }

                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The null check keeps a single dialog open when several pages start in a row, for
                // example across redirects.
                if (mDialogFragment == null) {
                    mDialogFragment = AbDialogUtil.showLoadDialog(SmActivity.this, R.drawable.ic_load, "Loading...");
                    mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
                        @Override
                        public void onLoad() {

                        }
                    });
                    // Cancelling also clears the field, so a later page start can open a fresh
                    // dialog.
                    mDialogFragment.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        public void onCancel(DialogInterface dialogInterface) {
                            mDialogFragment.dismiss();
                            mDialogFragment = null;
                        }
                    });
                }

            }
        });


    }
    /**
     * Tests the language code only, so "zh" is true in any country.
     */
    private boolean isZh() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }
    @Override
    public void onClick(View view) {

    }

}
