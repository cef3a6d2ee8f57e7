package com.pritatec.idataair;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.bumptech.glide.Glide;
import com.pritatec.idataair.constant.MyConstants;
import com.pritatec.standin.DeviceStandIn;
import com.pritatec.standin.VendorStandIn;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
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
        for (File f : disk.listFiles()) {
            if (!f.getName().equals(".var")) {
                delete(f);
            }
        }
        device.factoryDefaults();
        MyConstants.DISK_URL = System.getProperty("idataair.device");
        // Glide keeps one instance per JVM, tied to the folders and threads of the test that made it.
        Glide.tearDown();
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
