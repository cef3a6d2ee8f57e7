/*
 * Robolectric tests that click SettingActivity's rows and its follow-on screens with performClick.
 * They check what results: started intents, toasts, files in the external cache folder and saved
 * prefs. settle waits for the worker threads the screen starts and then runs the work they posted,
 * so results of background downloads can be asserted. The manual tests compare the cached PDF byte
 * for byte with a reference file. They also point the idataair.server system property at another
 * host and restore it in a finally block.
 */
package com.pritatec.idataair;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;


import com.pritatec.idataair.utils.IDataSharedUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** App settings and help (jobs 49-54): SettingActivity's rows against the vendor stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    /**
     * A relative path, so it resolves against the tests' working folder. It is compared byte for
     * byte with the manual the screen saves.
     */
    private static final File MANUAL_EN = new File("stubs/vendor/files/Apps/UserManual/en/usermanual.pdf");

    @Before
    public void setUp() throws Exception {
        Host.standIns();
    }

    /** Lets the worker threads the settings screen started finish, then runs what they posted. */
    static void settle(Activity screen) throws Exception {
        // Matches only threads whose class is nested in the screen's class, such as
        // SettingActivity$1. A plain Thread running a Runnable would not be waited for. Each join
        // waits at most 20 seconds.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().startsWith(screen.getClass().getName() + "$")) {
                t.join(20000);
            }
        }
        // Runs on the main looper whatever the finished threads posted, such as starting the
        // viewer.
        Host.idle();
    }

    static String shown(Activity a) {
        return Host.texts(a.getWindow().getDecorView());
    }

    @Test
    public void clearCacheEmptiesTheCacheAndForgetsTheAd() throws Exception {
        SettingActivity settings = Host.launch(SettingActivity.class);
        // The folder the clear-cache row is expected to empty, nested folders included.
        File cache = settings.getExternalCacheDir();
        new File(cache, "D51").mkdirs();
        Files.write(new File(cache, "D51/ad.jpg").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(cache, "version.pdf").toPath(), new byte[]{4});
        // A non-empty value, so the final assertion shows the clear actually removed it.
        IDataSharedUtil.putString(settings, "gg_type", "{\"showType\":0}");

        settings.findViewById(R.id.clhc_layout).performClick();
        Host.idle();

        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(cache, "D51/ad.jpg").exists());
        assertFalse(new File(cache, "version.pdf").exists());
        assertEquals("", IDataSharedUtil.getString(settings, "gg_type"));
    }

    @Test
    public void userManualIsDownloadedAndOpenedInAPdfViewer() throws Exception {
        SettingActivity settings = Host.launch(SettingActivity.class);
        settings.findViewById(R.id.sysm_layout).performClick();
        settle(settings);

        Intent view = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        Uri uri = view.getData();
        // The PDF must be handed over as a content URI from the app's file provider with a read
        // grant. Other apps cannot open a plain file path from the app's cache.
        assertEquals("content", uri.getScheme());
        assertEquals("com.pritatec.idataair.fileprovider", uri.getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File pdf = new File(settings.getExternalCacheDir(), "version.pdf");
        assertTrue(uri.toString(), uri.getPath().endsWith("/version.pdf"));
        // The saved file must equal the reference manual, and the version text file must hold
        // "1.0" with no trailing newline.
        assertArrayEquals(Files.readAllBytes(MANUAL_EN.toPath()), Files.readAllBytes(pdf.toPath()));
        assertEquals("1.0", new String(Files.readAllBytes(
                new File(settings.getExternalCacheDir(), "sysm_version.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void manualIsFetchedOnlyWhenNewerAndNothingOpensWithoutACopy() throws Exception {
        SettingActivity settings = Host.launch(SettingActivity.class);
        File pdf = new File(settings.getExternalCacheDir(), "version.pdf");
        File version = new File(settings.getExternalCacheDir(), "sysm_version.txt");
        String server = System.getProperty("idataair.server");
        try {
            // Vendor unreachable and no copy ever downloaded: nothing opens.
            String host = URI.create(server).getHost();
            System.setProperty("idataair.server", "http://" + host.substring(0, host.lastIndexOf('.')) + ".5");
            settings.findViewById(R.id.sysm_layout).performClick();
            settle(settings);
            // A null next start shows that no viewer was started when there is neither a download
            // nor a cached copy.
            assertNull(shadowOf(settings).getNextStartedActivity());
            assertFalse(pdf.exists());

            // Vendor unreachable, an earlier copy: that copy opens.
            Files.write(pdf.toPath(), "old copy".getBytes(StandardCharsets.UTF_8));
            Files.write(version.toPath(), "1.0".getBytes(StandardCharsets.UTF_8));
            settings.findViewById(R.id.sysm_layout).performClick();
            settle(settings);
            assertEquals("application/pdf", shadowOf(settings).getNextStartedActivity().getType());
            assertEquals("old copy", new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.UTF_8));
        } finally {
            // Restored in finally so a failed assertion does not leave later tests pointing at the
            // other host.
            System.setProperty("idataair.server", server);
        }
        // Same version as the vendor's: kept, no download.
        settings.findViewById(R.id.sysm_layout).performClick();
        settle(settings);
        assertEquals("application/pdf", shadowOf(settings).getNextStartedActivity().getType());
        // The cached copy is unchanged, so the matching "1.0" version stopped the download.
        assertEquals("old copy", new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.UTF_8));

        // Older cached version: the vendor's newer manual replaces it.
        Files.write(version.toPath(), "0.5".getBytes(StandardCharsets.UTF_8));
        settings.findViewById(R.id.sysm_layout).performClick();
        settle(settings);
        assertEquals("application/pdf", shadowOf(settings).getNextStartedActivity().getType());
        assertArrayEquals(Files.readAllBytes(MANUAL_EN.toPath()), Files.readAllBytes(pdf.toPath()));
        // Both the PDF and the version file were overwritten from the server.
        assertEquals("1.0", new String(Files.readAllBytes(version.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void faqPageOpensFromSettings() throws Exception {
        SettingActivity settings = Host.launch(SettingActivity.class);
        settings.findViewById(R.id.faq_layout).performClick();
        // Takes the screen that the click started, so its views can be inspected.
        Activity faq = Host.follow(settings);

        assertTrue(faq instanceof SmActivity);
        assertTrue(shown(faq).contains("FAQ"));
        String url = shadowOf((WebView) faq.findViewById(R.id.webView1)).getLastLoadedUrl();
        // Only a fragment of the loaded URL is checked, so the host and query can vary.
        assertTrue(url, url.contains("support3.aspx"));
    }

    @Test
    public void aboutShowsVersionAndTheBundledPages() throws Exception {
        SettingActivity settings = Host.launch(SettingActivity.class);
        settings.findViewById(R.id.gy_layout).performClick();
        Activity about = Host.follow(settings);
        assertTrue(about instanceof AboutActivity);
        assertTrue(shown(about).contains("2.1.3"));

        // Three parallel arrays read with the same index; their order must match row by row.
        int[] rows = {R.id.xkxy_layout, R.id.yszc_layout, R.id.fa_layout};
        String[] titles = {"License agreement", "Privacy policy", "Legal notice"};
        String[] pages = {"xyxk.html", "yszc.html", "flsm.html"};
        for (int i = 0; i < rows.length; i++) {
            about.findViewById(rows[i]).performClick();
            Activity page = Host.follow(about);
            assertTrue(shown(page).contains(titles[i]));
            String url = shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl();
            assertEquals("file:///android_asset/" + pages[i], url);
            // Also checks that each page exists as a non-empty asset, since a WebView given a
            // missing asset URL raises no error here.
            try (InputStream in = page.getAssets().open(pages[i])) {
                assertTrue(in.readAllBytes().length > 0);
            }
        }
    }

    @Test
    public void otherProductsRowShowsItsPage() throws Exception {
        SettingActivity settings = Host.launch(SettingActivity.class);
        settings.findViewById(R.id.qtcp_layout).performClick();
        Activity other = Host.follow(settings);

        assertTrue(other instanceof OtherProductActivity);
        String text = shown(other);
        assertTrue(text, text.contains("Other products"));
        assertTrue(text, text.contains(other.getString(R.string.other_products_text)));
    }

    @Test
    public void feedbackRowStaysHiddenAndBuildsAMail() throws Exception {
        SettingActivity settings = Host.launch(SettingActivity.class);
        View row = settings.findViewById(R.id.yjfk_layout);
        assertEquals(View.GONE, row.getVisibility());

        row.performClick(); // what the screen's listener would do if the row were shown
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/plain", mail.getType());
        assertArrayEquals(new String[]{"cs@support.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void feedbackWithoutAMailAppToasts() throws Exception {
        SettingActivity settings = Host.launch(SettingActivity.class);
        // Makes Robolectric fail startActivity for intents no installed activity can handle, so
        // the screen's no-mail-app branch runs.
        shadowOf(settings.getApplication()).checkActivities(true);
        settings.findViewById(R.id.yjfk_layout).performClick();
        Host.idle();

        // Nothing was recorded as started, so the toast is the only result.
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals("No e-mail app installed", ShadowToast.getTextOfLatestToast());
    }
}
