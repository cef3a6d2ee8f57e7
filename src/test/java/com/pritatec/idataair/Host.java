package com.pritatec.idataair;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.pritatec.idataair.AsyncTask.LoadIdataFileTask;
import com.pritatec.idataair.constant.MyConstants;
import com.pritatec.idataair.utils.StorageList;
import com.pritatec.standin.DeviceStandIn;
import com.pritatec.standin.VendorStandIn;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Does the host's part for the app: starts the device and vendor stand-ins once, on the addresses that the
 * idataair.device and idataair.server settings name, launches screens as Android would and runs the main looper.
 */
public final class Host {
    public static DeviceStandIn device;
    public static VendorStandIn vendor;
    public static File disk;

    private Host() {
    }

    /** Starts the stand-ins on first use and empties the device's folder. */
    public static synchronized void standIns() throws Exception {
        if (device == null) {
            disk = Files.createTempDirectory("device-disk").toFile();
            device = DeviceStandIn.start(disk, URI.create(System.getProperty("idataair.device")).getHost());
            vendor = VendorStandIn.start(new File("stubs/vendor/files"), URI.create(System.getProperty("idataair.server")).getHost());
        }
        // A device scan an earlier test left running would put its index into this test's application.
        waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(frames -> Arrays.stream(frames)
                .anyMatch(frame -> frame.getClassName().equals(LoadIdataFileTask.class.getName()))));
        for (File f : disk.listFiles()) {
            if (!f.getName().equals(".var")) {
                delete(f);
            }
        }
        device.factoryDefaults();
        MyConstants.DISK_URL = System.getProperty("idataair.device");
        // Glide keeps one instance per JVM, tied to the folders and threads of the test that made it.
        Glide.tearDown();
        // So does FileProvider with the roots it read, while Robolectric gives each test new folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Makes the phone's storage root (the volume that holds the app's files folder, as StorageList
     * finds it) Environment's external storage as well: Robolectric keeps the two apart, a phone
     * has them as one. Returns the root.
     */
    public static File phoneStorage() {
        File root = new File(new StorageList(context()).getSdCardArray().get(0));
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        return root;
    }

    /** Gives the phone a fresh media store. */
    public static void mediaStore() {
        Robolectric.buildContentProvider(PhoneMediaStore.class).create(MediaStore.AUTHORITY);
    }

    /**
     * The phone's media store: Robolectric's fake, except for updates and deletes of a whole table,
     * and queries of the images, audio and video tables. The fake changes only the row that the Uri
     * names by its id (and throws a SecurityException when no row is deleted), and answers every
     * table from all its rows; a phone's media store changes every row that the selection picks,
     * and a table of one kind holds only files of that kind.
     */
    public static class PhoneMediaStore extends ContentProvider {
        private final FakeMediaProvider media = new FakeMediaProvider();

        @Override
        public void attachInfo(Context context, ProviderInfo info) {
            super.attachInfo(context, info);
            media.attachInfo(context, info);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String table = uri.getPathSegments().get(1);
            if (Arrays.asList("images", "audio", "video").contains(table)) {
                selection = (selection == null ? "" : "(" + selection + ") AND ")
                        + MediaStore.MediaColumns.MIME_TYPE + " LIKE '" + table.replaceFirst("s$", "") + "/%'";
            }
            return media.query(uri, projection, selection, args, order);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return media.openFile(uri, mode);
        }

        @Override
        public String getType(Uri uri) {
            return media.getType(uri);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return media.insert(uri, values);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            int rows = 0;
            for (Uri row : rows(uri, selection, args)) {
                rows += media.update(row, values, null, null);
            }
            return rows;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int rows = 0;
            for (Uri row : rows(uri, selection, args)) {
                rows += media.delete(row, null, null);
            }
            return rows;
        }

        private List<Uri> rows(Uri uri, String selection, String[] args) {
            List<Uri> rows = new ArrayList<>();
            try (Cursor c = media.query(uri, new String[] {MediaStore.MediaColumns._ID}, selection, args, null)) {
                while (c.moveToNext()) {
                    rows.add(uri.getLastPathSegment().matches("\\d+") ? uri : ContentUris.withAppendedId(uri, c.getLong(0)));
                }
            }
            return rows;
        }
    }

    /**
     * Records a file of the phone's storage, in the given folder of it, in a table of the media
     * store, as the scanner does, and returns the file.
     */
    public static File media(Uri table, String folder, File f) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, f.getName());
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder + "/");
        Uri row = context().getContentResolver().insert(table, values);
        values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
        values.put(MediaStore.MediaColumns.SIZE, f.length());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, f.lastModified() / 1000);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, f.lastModified());
        context().getContentResolver().update(row, values, null, null);
        return f;
    }

    /** Writes a 4:3 JPEG picture and returns its bytes. */
    public static byte[] jpeg(File f) throws Exception {
        f.getParentFile().mkdirs();
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Files.readAllBytes(f.toPath());
    }

    static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Puts the phone on a Wi-Fi network with the given name, connected. */
    public static void wifi(String ssid) {
        WifiManager wm = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("02:00:00:00:d5:1a");
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        wm.setWifiEnabled(true);
        shadowOf(wm).setConnectionInfo(info);
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main looper. */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (background threads do real work meanwhile). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(context(), type));
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        c.setup();
        idle();
        return c.get();
    }

    /** Follows the screen the activity started, launching it as Android would. */
    public static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return launch(type, next);
    }

    /** The texts the screen shows, in order. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
