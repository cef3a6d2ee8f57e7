package com.pritatec.idataair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.pritatec.idataair.constant.MyConstants;
import com.pritatec.idataair.ssdp.SSDPSocket;
import com.pritatec.idataair.utils.IDataSharedUtil;
import com.pritatec.standin.DeviceStandIn;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Jobs 1-6: start-up ad, privacy dialogs, home, the device's Wi-Fi, devices found by SSDP, leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /** A second device on the shared network, on the next address of the test range (x.x.x.3). */
    static DeviceStandIn second;

    @Before
    public void setUp() throws Exception {
        Host.standIns();
    }

    /** The home screen as it opens once the privacy dialogs were answered and the permissions granted. */
    static MainActivity2 home() {
        // "ys" and "yh" are the keys that confirming the policy and the agreement dialogs store,
        // as privacyDialogsStoreOnlyAnAcceptedChoice shows; with both true no dialog appears.
        IDataSharedUtil.putBoolean(Host.context(), "ys", true);
        IDataSharedUtil.putBoolean(Host.context(), "yh", true);
        // Granting storage and fine location up front keeps permission prompts from standing
        // between launch and the home screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        return Host.launch(MainActivity2.class);
    }

    /**
     * The view under id must be a TextView, otherwise the cast throws ClassCastException.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String started(Activity a) {
        // getNextStartedActivity removes the intent it returns, unlike peekNextStartedActivity, so
        // a second call sees only a later start or null.
        Intent next = shadowOf(a).getNextStartedActivity();
        // Explicit intents give the short class name such as ".MainActivity2"; implicit ones give
        // their action such as Settings.ACTION_WIFI_SETTINGS.
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getShortClassName();
    }

    /** Lets main-looper time pass in steps until the condition holds (background threads work meanwhile). */
    static void passUntil(Callable<Boolean> condition) throws Exception {
        // Forty rounds of 500 ms looper time give the condition up to 20 s of simulated time
        // before the test fails.
        for (int i = 0; i < 40; i++) {
            Host.pass(500);
            if (condition.call()) {
                return;
            }
            // The real 50 ms sleep lets background threads, which looper time does not move, make
            // progress between checks.
            Thread.sleep(50);
        }
        fail("timed out waiting");
    }

    @Test
    public void startScreenShowsTheVendorAdThenHome() throws Exception {
        Gg3Activity gg = Host.launch(Gg3Activity.class);
        Host.waitFor(() -> gg.findViewById(R.id.dan).getVisibility() == View.VISIBLE);
        // The countdown starts at three seconds, and its label holds two spaces before "Skip".
        assertEquals("3s  Skip", text(gg, R.id.t_text));
        Host.pass(1000);
        assertEquals("2s  Skip", text(gg, R.id.t_text));
        // Peeking leaves the queue as it is; nothing has started while the countdown still runs.
        assertNull(shadowOf(gg).peekNextStartedActivity());

        // Tapping the countdown label skips the rest of the ad, starts home and finishes the start
        // screen.
        gg.findViewById(R.id.t_text).performClick();
        assertTrue(Host.follow(gg) instanceof MainActivity2);
        assertTrue(gg.isFinishing());
    }

    @Test
    public void startScreenEndsInHomeByItselfAndAdTypeZeroSkipsTheAd() throws Exception {
        Gg3Activity gg = Host.launch(Gg3Activity.class);
        Host.waitFor(() -> gg.findViewById(R.id.dan).getVisibility() == View.VISIBLE);
        // Polls rather than passing a fixed time, since the countdown finishing and starting home
        // depend on background work.
        passUntil(() -> shadowOf(gg).peekNextStartedActivity() != null);
        assertEquals(".MainActivity2", started(gg));
        assertTrue(gg.isFinishing());

        // An ad type of "0" from the device makes the start screen go straight to home without
        // showing the ad.
        Host.device.adType = "0";
        Gg3Activity skipped = Host.launch(Gg3Activity.class);
        Host.waitFor(() -> shadowOf(skipped).peekNextStartedActivity() != null);
        assertEquals(".MainActivity2", started(skipped));
        assertTrue(skipped.isFinishing());
        Thread.sleep(500);
        // The real sleep and five seconds of looper time let any leftover countdown fire; the null
        // that follows proves home was started only once and the ad view stayed hidden.
        Host.pass(5000);
        assertNull(started(skipped));
        assertEquals(View.GONE, skipped.findViewById(R.id.dan).getVisibility());
    }

    @Test
    public void privacyDialogsStoreOnlyAnAcceptedChoice() throws Exception {
        Host.launch(MainActivity2.class);
        AlertDialog policy = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(policy.isShowing());
        assertEquals("file:///android_asset/yszc.html", shadowOf((WebView) policy.findViewById(R.id.webView1)).getLastLoadedUrl());
        // Cancelling closes the policy dialog but stores nothing, so the next launch asks again.
        policy.findViewById(R.id.qxbtn).performClick();
        assertFalse(policy.isShowing());
        assertFalse(IDataSharedUtil.getBoolean(Host.context(), "ys", false));

        Host.launch(MainActivity2.class);
        policy = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(policy.isShowing());
        // Confirming stores "ys" and opens a second dialog with the agreement page; confirming
        // that stores "yh".
        policy.findViewById(R.id.qrbtn).performClick();
        assertTrue(IDataSharedUtil.getBoolean(Host.context(), "ys", false));
        AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(agreement != policy && agreement.isShowing());
        assertEquals("file:///android_asset/xyxk.html", shadowOf((WebView) agreement.findViewById(R.id.webView1)).getLastLoadedUrl());
        agreement.findViewById(R.id.qrbtn).performClick();
        assertTrue(IDataSharedUtil.getBoolean(Host.context(), "yh", false));

        // Clears the record of shown dialogs, so the null below shows that a third launch opens no
        // dialog at all.
        ShadowAlertDialog.reset();
        Host.launch(MainActivity2.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void homeShowsTheDeviceAndOpensItOnceScanned() throws Exception {
        Host.device.joined = Host.device.aps.get(0);
        Host.device.clientOn = true;
        Host.device.clientConnected = true;
        Host.wifi("MiLi-D51A");
        MainActivity2 home = home();
        // A tap before the device has been read starts nothing.
        home.findViewById(R.id.waibu_layout).performClick();
        assertNull(started(home));

        TextView tile = home.findViewById(R.id.waibu_text);
        // Waits until the tile takes contentColor and the network the device joined is shown.
        passUntil(() -> tile.getCurrentTextColor() == home.contentColor && "HomeNet".equals(text(home, R.id.internet_name_text)));
        assertEquals("", text(home, R.id.ts_text));
        assertEquals("D52-S", SelfDefineApplication.getInstance().model);
        assertEquals("MiLi-D51A", text(home, R.id.wifi_name_text));
        assertEquals("MiLi-D51A", text(home, R.id.connection_state_textView));
        home.findViewById(R.id.waibu_layout).performClick();
        assertEquals(".ExternalActivity", started(home));
        home.findViewById(R.id.neibu_layout).performClick();
        assertEquals(".InternalActivity", started(home));
    }

    @Test
    public void diskOnAComputerKeepsTheDeviceTileShut() throws Exception {
        // Marks the disk as attached to a computer; finally resets it because Host.device is
        // shared with later tests.
        Host.device.pc = true;
        try {
            Host.wifi("MiLi-D51A");
            MainActivity2 home = home();
            passUntil(() -> "The disk is connected to a computer".equals(text(home, R.id.ts_text)));
            home.findViewById(R.id.waibu_layout).performClick();
            assertNull(started(home));
            assertEquals("MiLi-D51A", SelfDefineApplication.getInstance().ssid);
        } finally {
            Host.device.pc = false;
        }
    }

    @Test
    public void deviceWifiConnectsSyncsTheClockAndLeavingItDisconnects() throws Exception {
        // Puts the device clock one hour off; the app is expected to bring it within five seconds.
        Host.device.clockOffsetMillis = 3_600_000;
        Host.wifi("MiLi-D51A");
        MainActivity2 home = home();
        Host.pass(1000);
        assertEquals("MiLi-D51A", SelfDefineApplication.getInstance().ssid);
        assertEquals("MiLi-D51A", text(home, R.id.connection_state_textView));
        assertEquals(System.getProperty("idataair.device"), MyConstants.DISK_URL);
        Host.waitFor(() -> Math.abs(Host.device.clockOffsetMillis) < 5_000);
        // With only one device known, the cloud button opens no device list dialog.
        home.findViewById(R.id.cloud_img).performClick();
        Host.idle();
        assertNull(home.getFragmentManager().findFragmentByTag("dialog"));

        // A Wi-Fi network-state broadcast carrying a DISCONNECTED NetworkInfo clears the stored
        // SSID and both labels.
        Intent left = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        left.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        home.sendBroadcast(left);
        Host.idle();
        assertNull(SelfDefineApplication.getInstance().ssid);
        assertEquals("Not connected", text(home, R.id.connection_state_textView));
        assertEquals("Not connected", text(home, R.id.wifi_name_text));
    }

    @Test
    public void devicesFoundBySsdpAreSwitchedFromTheMenuAndDroppedWhenSilent() throws Exception {
        String first = URI.create(System.getProperty("idataair.device")).getHost();
        String other = first.substring(0, first.lastIndexOf('.')) + ".3";
        if (second == null) {
            second = DeviceStandIn.start(Files.createTempDirectory("second-disk").toFile(), other);
        }
        second.ssid = "MiLi-Kitchen";
        second.clockOffsetMillis = 3_600_000;
        // On a home network rather than the device's Wi-Fi, the device has to be found by SSDP.
        Host.wifi("HomeNet");
        MainActivity2 home = home();
        passUntil(() -> first.equals(home.connectionIp));
        assertEquals("http://" + first + "/", MyConstants.DISK_URL);
        assertEquals("MiLi-D51A", text(home, R.id.connection_state_textView));

        // Binding to the second address makes the relayed answer come from that address.
        try (DatagramSocket peer = new DatagramSocket(new InetSocketAddress(other, 0))) {
            answerAsSecondDevice(home, peer);
            Host.waitFor(() -> home.deviceMap.containsKey(other));
        }
        home.findViewById(R.id.open).performClick();
        home.findViewById(R.id.cloud_img).performClick();
        Host.idle();
        ListView list = ((DialogFragment) home.getFragmentManager().findFragmentByTag("dialog")).getView().findViewById(R.id.list);
        assertEquals(2, list.getCount());
        // The list order is not fixed, so the kitchen entry's position is looked up; the device in
        // use carries "  Connected".
        int kitchen = list.getItemAtPosition(0).equals("MiLi-Kitchen") ? 0 : 1;
        assertEquals("MiLi-D51A  Connected", list.getItemAtPosition(1 - kitchen));
        // Picking the other device changes DISK_URL and the label, syncs that device's clock and
        // builds a new file index.
        shadowOf(list).performItemClick(kitchen);
        Host.idle();
        assertEquals("http://" + other + "/", MyConstants.DISK_URL);
        assertEquals("MiLi-Kitchen", text(home, R.id.connection_state_textView));
        Host.waitFor(() -> Math.abs(second.clockOffsetMillis) < 5_000);
        passUntil(() -> SelfDefineApplication.getInstance().fileUtils != null);

        Object index = SelfDefineApplication.getInstance().fileUtils;
        home.findViewById(R.id.cloud_img).performClick();
        Host.idle();
        list = ((DialogFragment) home.getFragmentManager().findFragmentByTag("dialog")).getView().findViewById(R.id.list);
        // Picking the device already in use keeps the connection and the very same fileUtils
        // object.
        int inUse = list.getItemAtPosition(0).equals("MiLi-D51A") ? 1 : 0;
        assertEquals("MiLi-Kitchen  Connected", list.getItemAtPosition(inUse));
        shadowOf(list).performItemClick(inUse);
        Host.idle();
        assertEquals(other, home.connectionIp);
        assertSame(index, SelfDefineApplication.getInstance().fileUtils);

        // The second device falls silent: after 6 s without an answer it is dropped and the first one taken.
        Thread.sleep(6100);
        // First waits for the silent device to leave deviceMap, then for the app to go back to the
        // first address.
        passUntil(() -> !home.deviceMap.containsKey(other));
        passUntil(() -> first.equals(home.connectionIp));
        assertEquals("http://" + first + "/", MyConstants.DISK_URL);
    }

    /** Relays the second stand-in's own SSDP answer, with a space after "LOCATION:", to the socket the app searches from. */
    static void answerAsSecondDevice(MainActivity2 home, DatagramSocket peer) throws Exception {
        byte[] search = "M-SEARCH * HTTP/1.1\r\nST: ssdp:all\r\n\r\n".getBytes(StandardCharsets.UTF_8);
        // The two-second timeout makes receive throw instead of blocking the test forever.
        peer.setSoTimeout(2000);
        peer.send(new DatagramPacket(search, search.length, peer.getLocalAddress(), 1900));
        DatagramPacket reply = new DatagramPacket(new byte[1024], 1024);
        peer.receive(reply);
        // The app's search socket is private inside SSDPSocket, so reflection reads its local
        // port.
        Field socket = SSDPSocket.class.getDeclaredField("mSocket");
        socket.setAccessible(true);
        int port = ((DatagramSocket) socket.get(home.sock)).getLocalPort();
        // A reply may carry a space after "LOCATION:"; the device is still known by its bare address.
        byte[] spaced = new String(reply.getData(), 0, reply.getLength(), StandardCharsets.UTF_8)
                .replace("LOCATION:", "LOCATION: ").getBytes(StandardCharsets.UTF_8);
        peer.send(new DatagramPacket(spaced, spaced.length, peer.getLocalAddress(), port));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesAndTheWifiRowOpensWifiSettings() throws Exception {
        // The Wi-Fi row starts the system Wi-Fi settings through an implicit intent.
        MainActivity2 home = home();
        home.findViewById(R.id.connection_wifi_layout).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started(home));

        home.onBackPressed();
        assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // After 2.1 s the first press has expired, so the next press only shows the toast again.
        Host.pass(2100);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        Host.pass(1000);
        // This press comes one second after the previous one, inside the two-second window, so the
        // screen finishes.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
