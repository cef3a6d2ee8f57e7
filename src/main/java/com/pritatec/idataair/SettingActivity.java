/*
 * Builds the settings screen: a custom title bar whose back control finishes the activity, a set
 * of entry rows routed through one click handler, and a mini player bar that a broadcast receiver
 * shows while a track is playing. The user-manual entry starts a worker thread in loadpdf. That
 * thread compares a version number read from the server with one cached in external storage,
 * downloads the PDF only when the server's number is higher, and then posts message 1 to
 * MyHandler, which opens the cached PDF through a FileProvider URI. The receiver is registered in
 * init, called from onCreate, and unregistered in onDestroy.
 */
package com.pritatec.idataair;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ab.activity.AbActivity;
import com.ab.fragment.AbDialogFragment;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.pritatec.idataair.service.PlayerService;
import com.pritatec.idataair.utils.FileUtils;
import com.pritatec.idataair.utils.IDataSharedUtil;
import com.pritatec.idataair.view.TitleViewUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class SettingActivity extends AbActivity implements View.OnClickListener {

    /**
     * Kept as a field so that onDestroy unregisters the same instance that init registered.
     */
    private PlayerReceiver playerReceiver;
    LinearLayout play_music_layout;
    RelativeLayout play_music_icon_layout;
    TextView play_name;
    RelativeLayout play_name_layout;
    RelativeLayout close_Btn_layout;

    /**
     * Each row uses this activity as its click listener, and onClick tells the rows apart by view
     * id.
     */
    LinearLayout gy_layout, clhc_layout, sysm_layout, faq_layout, yjfk_layout, qtcp_layout, gly_layout;
    /**
     * Receives message 1 from the loadpdf worker thread, so that the PDF viewer is started from
     * the main thread.
     */
    MyHandler myHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-argument Handler binds to the looper of the thread that creates it, which is the
        // main thread here. It is created before init, so it exists before any row can start
        // loadpdf.
        myHandler = new MyHandler();


        this.setAbContentView(R.layout.activity_setting);
        Intent intent = getIntent();
        int leftText = intent.getIntExtra("leftText", R.string.internal_storage);
        AbTitleBar mAbTitleBar = this.getTitleBar();
        // Clears the title bar's default content so that only the custom title view added below is
        // shown.
        mAbTitleBar.removeAllViews();
        int mTextColor = getResources().getColor(R.color.text_color_setting);
        // 创建标题栏
        View menuViews = TitleViewUtils.getinstances().initTitle(getApplication(), "〈", "", getText(R.string.settings), null, R.drawable.text_color_selector_setting, new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        }, new View.OnClickListener() {
            public void onClick(View view) {

            }
        });
        mAbTitleBar.addView(menuViews, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        // Must run after setAbContentView, because init looks up its views in that layout.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the player bar on every resume. It is shown again only when a MUSIC_CURRENT
        // broadcast names an existing file.
        play_music_layout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in init. The receiver is registered for the
        // activity's whole lifetime, not only while it is visible.
        unregisterReceiver(playerReceiver);
    }


    private void init() {

        playerReceiver = new SettingActivity.PlayerReceiver();
        //动态注册广播接收器
        IntentFilter intentFilter = new IntentFilter();
        // Three actions are registered, but PlayerReceiver acts only on MUSIC_CURRENT and ignores
        // the other two.
        intentFilter.addAction("com.wwj.action.UPDATE_ACTION");
        intentFilter.addAction("com.wwj.action.MUSIC_CURRENT");
        intentFilter.addAction("com.wwj.action.MUSIC_DURATION");
        registerReceiver(playerReceiver, intentFilter);

        /**	播放音乐*/
        play_music_layout = (LinearLayout) findViewById(R.id.play_music_layout);
        play_music_icon_layout = (RelativeLayout) findViewById(R.id.play_music_icon_layout);
        // The icon and the track name both open the full player with isfromPlay set to true.
        play_music_icon_layout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, PlayMusicActivity.class);
                intent.putExtra("isfromPlay", true);
                startActivity(intent);

            }
        });
        play_name_layout = (RelativeLayout) findViewById(R.id.play_name_layout);
        play_name_layout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, PlayMusicActivity.class);
                intent.putExtra("isfromPlay", true);
                startActivity(intent);

            }
        });
        play_name = (TextView) findViewById(R.id.play_name);
        close_Btn_layout = (RelativeLayout) findViewById(R.id.close_Btn_layout);
        close_Btn_layout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Intent intent = new Intent(SettingActivity.this, PlayerService.class);
                // Stops PlayerService and hides the bar at once instead of waiting for a
                // broadcast.
                stopService(intent);
                play_music_layout.setVisibility(View.GONE);

            }
        });
        /**	播放音乐  end*/

        gy_layout = (LinearLayout) findViewById(R.id.gy_layout);
        gy_layout.setOnClickListener(this);

        clhc_layout = (LinearLayout) findViewById(R.id.clhc_layout);
        clhc_layout.setOnClickListener(this);

        sysm_layout = (LinearLayout) findViewById(R.id.sysm_layout);
        sysm_layout.setOnClickListener(this);

        faq_layout = (LinearLayout) findViewById(R.id.faq_layout);
        faq_layout.setOnClickListener(this);
        yjfk_layout = (LinearLayout) findViewById(R.id.yjfk_layout);
        yjfk_layout.setOnClickListener(this);
        // The feedback row starts hidden. Its case in onClick stays wired but cannot be clicked
        // while the row is gone.
        yjfk_layout.setVisibility(View.GONE);
        qtcp_layout = findViewById(R.id.qtcp_layout);
        qtcp_layout.setOnClickListener(this);
        gly_layout = findViewById(R.id.gly_layout);
        gly_layout.setOnClickListener(this);

    }


    /**
     * Message what 1 means loadpdf has finished, whether it succeeded or failed. The PDF is opened
     * only if version.pdf exists, so a failed download still shows an earlier cached copy, and
     * nothing happens when no copy exists.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Must be the same path that loadpdf writes the download to.
                File file = new File(getExternalCacheDir() + File.separator + "version.pdf");
                if (file.exists()) {
                    Intent intent = getPdfFileIntent(file.getAbsolutePath());
                    startActivity(intent);
                }
            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.gy_layout:
                Intent intent = new Intent(this, AboutActivity.class);
                startActivity(intent);

                break;
            case R.id.qtcp_layout:
                Intent ogIntent = new Intent(this, OtherProductActivity.class);
                startActivity(ogIntent);
                break;
            case R.id.clhc_layout:
                // Hands the whole external cache directory to FileUtils.DeleteFolder. That
                // directory also holds version.pdf and sysm_version.txt, which loadpdf uses.
                String externalcachepath = getExternalCacheDir().getAbsolutePath();
                File f = new File(externalcachepath);
                if (f.exists()) {
                    FileUtils.DeleteFolder(f.getAbsolutePath());
                }
                // Resets the stored gg_type value to an empty string along with the cache.
                IDataSharedUtil.putString(getApplicationContext(), "gg_type", "");
                AbToastUtil.showToast(getApplicationContext(), R.string.clean_ok);

                break;
            case R.id.sysm_layout:

                // The language decides the manual: zh gets the cn path, any other language gets
                // the en path.
                if (isZh()) {
                    loadpdf(System.getProperty("idataair.server", "http://203.0.113.10") + "/Apps/UserManual/cn/usermanual.pdf");
                } else {
                    loadpdf(System.getProperty("idataair.server", "http://203.0.113.10") + "/Apps/UserManual/en/usermanual.pdf");

                }

                break;
            case R.id.faq_layout:

                Intent faqintent = new Intent(getApplicationContext(), SmActivity.class);
                faqintent.putExtra("type", 4);


                startActivity(faqintent);
                break;
            case R.id.gly_layout:
                // The manager settings need an SSID on the application instance; without one, only
                // a toast is shown. finish() closes this screen, so going back from
                // GlySettingActivity skips it.
                if (SelfDefineApplication.getInstance().ssid != null) {
                    startActivity(new Intent(this, GlySettingActivity.class));
                    finish();
                } else {
                    AbToastUtil.showToast(getApplicationContext(), R.string.qljwifi);
                }
                break;
            case R.id.yjfk_layout:
                String str = "";
                // The support address depends on the locale's country, not its language. For
                // example, language zh with country HK takes the else branch.
                if (getResources().getConfiguration().locale.getCountry().equals("CN") || getResources().getConfiguration().locale.getCountry().equals("TW")) {
                    str = "customerservice@support.example";
                } else {
                    str = "cs@support.example";
                }


                Intent data = new Intent(Intent.ACTION_SEND);
                data.setType("text/plain");
                data.putExtra(Intent.EXTRA_EMAIL, new String[]{str});
                data.putExtra(Intent.EXTRA_SUBJECT, R.string.suggestion);
                data.putExtra(Intent.EXTRA_TEXT, R.string.emailcontent);
                // Wrapped in a chooser. If no app can handle the send, the
                // ActivityNotFoundException becomes a short toast.
                try {
                    startActivity(Intent.createChooser(data, this.getResources().getString(R.string.reDetector)));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(this, R.string.rector, Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    /**
     * Tests the locale's language code, so "zh" returns true and "en" returns false, whatever the
     * country.
     */
    private boolean isZh() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }

    /**
     * Reads the whole HTTP response and joins the lines without separators, so a body of "1.2" and
     * a newline gives "1.2". On any failure it returns whatever was read so far, possibly "", and
     * loadpdf treats an empty result as no download.
     */
    public String DownTxt(String url) {
        StringBuffer sb = new StringBuffer();
        String line = null;
        BufferedReader buffer = null;
        try {
            //创建一个url对象
            URL httpUrl = new URL(url);
            //创建一个Http连接
            HttpURLConnection urlConnection = (HttpURLConnection) httpUrl.openConnection();
            //使用IO流获取数据
            InputStream is = urlConnection.getInputStream();
            buffer = new BufferedReader(new InputStreamReader(is));
            while ((line = buffer.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // If opening the connection failed, buffer is still null here, so close throws,
                // and the inner catch handles that too.
                buffer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Same line-joining read as DownTxt, but from a local file path. A missing file makes it
     * return "".
     */
    public String GetTxt(String fileurl) {
        StringBuffer sb = new StringBuffer();
        String line = null;
        BufferedReader buffer = null;
        try {
            File versionpath = new File(fileurl);
            InputStream is = new FileInputStream(versionpath);
            buffer = new BufferedReader(new InputStreamReader(is));
            while ((line = buffer.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                buffer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * All network and file work runs on a new thread. Both the success path and the catch path end
     * by posting message 1, so the handler always tries to open the cached PDF afterwards.
     */
    private void loadpdf(final String url) {
        new Thread() {
            public void run() {
                AbLoadDialogFragment loadDialog = null;
                try {
                    // Non-cancelable loading dialog. It is dismissed on both paths below.
                    final AbLoadDialogFragment mDialogFragment = AbDialogUtil.showLoadDialog(SettingActivity.this, R.drawable.ic_load, "Loading...");
                    loadDialog = mDialogFragment;
                    mDialogFragment.setCancelable(false);
                    mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {

                        @Override
                        public void onLoad() {

                        }
                    });
                    mDialogFragment.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            mDialogFragment.dismiss();
                        }
                    });
                    // The server's current manual version is fetched first and compared before any
                    // PDF is downloaded.
                    String newversion = DownTxt(System.getProperty("idataair.server", "http://203.0.113.10") + "/Apps/UserManual/version.txt");
                    String csversionpath = getExternalCacheDir().getAbsoluteFile() + File.separator + "sysm_version.txt";
                    File csversion = new File(csversionpath);
                    // Defaults to 0.0 when no version file is cached, so any positive server
                    // version causes a download. Example: cached 1.0 and server 1.1 means 1.0 <
                    // 1.1, so it downloads; cached 1.1 and server 1.1 skips the download and
                    // reuses version.pdf.
                    Float oldversion = 0.0f;
                    if (csversion.exists()) {
                        // Text that is not a number makes Float.valueOf throw
                        // NumberFormatException. The outer catch handles it and still posts
                        // message 1.
                        oldversion = Float.valueOf(GetTxt(csversionpath));
                    }
                    // 服务器版本更新时才重新下载说明书
                    if (!newversion.isEmpty() && oldversion < Float.valueOf(newversion)) {
                        // Opens the manual URL that was chosen by language in onClick.
                        URL pdfUrl = new URL(url.toString());
                        InputStream is = ((HttpURLConnection) pdfUrl.openConnection()).getInputStream();
                        OutputStream os = null;
                        try {
                            File versionpdf = new File(getExternalCacheDir() + File.separator + "version.pdf");
                            // Any earlier copy is deleted and the file recreated, so the new
                            // download replaces it entirely instead of appending.
                            if (versionpdf.exists()) {
                                versionpdf.delete();
                            }
                            versionpdf.createNewFile();
                            os = new FileOutputStream(versionpdf);//将下载的资源以指定文件格式写入指定文件
                            int len = 0;
                            long total = 0;
                            // Copies in 4 KB chunks. total only counts bytes for the log line.
                            byte[] buf = new byte[1024 * 4];
                            while ((len = is.read(buf)) != -1) {
                                total += len;
                                System.out.println(total);
                                os.write(buf, 0, len);
                            }
                        } finally {
                            // The finally blocks are nested so that the input stream is closed
                            // even if closing the output stream throws.
                            try {
                                if (os != null) {
                                    os.close();
                                }
                            } finally {
                                is.close();
                            }
                        }
                        // Runs only after the copy loop finishes without an exception. If a
                        // download is interrupted, the old version number stays, so the next
                        // request compares against it again.
                        wirteVersion(csversionpath, newversion);
                    }
                    mDialogFragment.dismiss();
                    Message m = new Message();
                    m.what = 1;
                    myHandler.sendMessage(m);
                } catch (Exception e) {
                    e.printStackTrace();
                    // loadDialog is declared outside the try so this catch can reach the dialog;
                    // mDialogFragment is scoped inside the try.
                    if (loadDialog != null) {
                        loadDialog.dismiss();
                    }
                    Message m = new Message();
                    m.what = 1;
                    myHandler.sendMessage(m);
                }

            }
        }.start();

    }

    /**
     * Builds a content URI through FileProvider, whose authority string must match the provider's
     * declared authority. It returns a view intent for application/pdf. setFlags replaces any
     * flags with CLEAR_TOP, and then the read grant is added on top.
     */
    public Intent getPdfFileIntent(String param) {
        File file = new File(param);
        Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.pritatec.idataair.fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //注意添加这一行，这句代码的作用是授权读取Uri内容
        return intent;
    }

    /**
     * 写入版本
     *
     * @param csversionpath
     */
    private void wirteVersion(String csversionpath, String newversion) {

        // Overwrites the file with the version string in the default charset. Failures are only
        // printed, which leaves the old number in place for the next comparison.
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(csversionpath);// 建立一个输出流
            fileOutputStream.write(newversion.getBytes());// 将指定byte数组的内容写入到此文件输出流
            fileOutputStream.close();// 关闭输出流
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the player bar only for a MUSIC_CURRENT broadcast whose path extra names an existing
     * file. The label is the file's last path segment, so "Music/a.mp3" is shown as "a.mp3".
     */
    public class PlayerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.wwj.action.MUSIC_CURRENT")) {
                String path = intent.getStringExtra("path");//获取路径
                if (path != null) {

                    File file = new File(path);
                    if (file.exists()) {
                        play_music_layout.setVisibility(View.VISIBLE);
                        play_name.setText(file.getName());
                    }
                }
            }
        }
    }
}
