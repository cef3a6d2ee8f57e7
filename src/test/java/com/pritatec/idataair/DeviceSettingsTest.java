package com.pritatec.idataair;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatec.idataair.utils.IDataSharedUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Jobs that configure the device (and the phone's Wi-Fi), driven through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

    /**
     * Both preference flags are written before any screen is launched, so every test's first
     * screen already reads them as true.
     */
    @Before
    public void setUp() throws Exception {
        Host.standIns();
        IDataSharedUtil.putBoolean(Host.context(), "ys", true);
        IDataSharedUtil.putBoolean(Host.context(), "yh", true);
    }

    /**
     * Tests assign these hardware fields directly. Putting back model D52-S, battery 80, not
     * charging and firmware 1.5 keeps one test's values out of the next.
     */
    @After
    public void restoreHardware() {
        Host.device.model = "D52-S";
        Host.device.battery = 80;
        Host.device.charge = false;
        Host.device.swversion = "1.5";
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void joinsTheDeviceToAnotherAccessPointFromTheDrawer() throws Exception {
        // The device's client Wi-Fi is on, so the internet screen shows its access point list
        // instead of hiding it.
        Host.device.clientOn = true;
        MainActivity2 home = home("MiLi-D51A");
        home.findViewById(R.id.connection_internet_layout).performClick();
        // The click only records an intent. follow launches the screen it names, as Android would.
        Activity screen = Host.follow(home);
        assertTrue(screen instanceof ConnectionInternetActivity);

        ListView list = screen.findViewById(R.id.wifi_list);
        Host.waitFor(() -> list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("HomeNet", ((TextView) row.findViewById(R.id.wifi_name)).getText().toString());
        // Clicking a row opens the password dialog fragment that dialog(screen) looks up.
        list.performItemClick(row, 0, 0);

        Fragment ask = dialog(screen);
        View dialog = ask.getView();
        EditText password = dialog.findViewById(R.id.passwordText);
        // A seven-character password is refused: after the looper runs, the dialog is still added.
        password.setText("homepas");
        dialog.findViewById(R.id.qr_layout).performClick();
        Host.idle();
        assertTrue(ask.isAdded());
        password.setText("homepass1");
        dialog.findViewById(R.id.qr_layout).performClick();
        // The join request runs in the background, so the device's joined record is awaited rather
        // than read at once.
        Host.waitFor(() -> Host.device.joined != null);
        assertEquals("HomeNet", Host.device.joined.ssid);
        assertTrue(Host.device.clientConnected);

        // This passes 8 s of looper time, which lets delayed refreshes run. After that the banner
        // names HomeNet and the list holds two rows.
        Host.pass(8000);
        TextView banner = screen.findViewById(R.id.connection_name);
        Host.waitFor(() -> "HomeNet".contentEquals(banner.getText()));
        Host.waitFor(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void switchesTheDeviceInternetWifiOnAndOff() throws Exception {
        connectDevice();
        ConnectionInternetActivity screen = Host.launch(ConnectionInternetActivity.class);
        ListView list = screen.findViewById(R.id.wifi_list);
        // With the device's client Wi-Fi off at the start, the list is hidden.
        Host.waitFor(() -> list.getVisibility() == View.GONE);

        // Each click flips the device's clientOn, and the list's visibility follows it. The first
        // click shows the list and the second hides it again.
        screen.findViewById(R.id.wifi_on_off).performClick();
        Host.waitFor(() -> Host.device.clientOn && list.getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.wifi_on_off).performClick();
        Host.waitFor(() -> !Host.device.clientOn && list.getVisibility() == View.GONE);
    }

    @Test
    public void opensAdminSettingsFromSettingsAndShowsTheFirmwareVersion() throws Exception {
        connectDevice();
        SettingActivity settings = Host.launch(SettingActivity.class);
        settings.findViewById(R.id.gly_layout).performClick();
        // The settings screen finishes itself as it opens the admin screen, so the admin screen
        // has to be reached through follow.
        assertTrue(settings.isFinishing());
        Activity admin = Host.follow(settings);
        assertTrue(admin instanceof GlySettingActivity);
        TextView version = admin.findViewById(R.id.version_text);
        // The version shown comes from the device, which restoreHardware and the defaults leave at
        // 1.5.
        Host.waitFor(() -> "1.5".contentEquals(version.getText()));
    }

    @Test
    public void adminLoginNeedsTheSuperPassword() throws Exception {
        connectDevice();
        Host.device.superPassword = "s3cret";
        GlyLoginActivity login = Host.launch(GlyLoginActivity.class);
        EditText password = login.findViewById(R.id.gly_password);

        // A wrong password shows the pwerror toast and leaves the login screen open.
        password.setText("admin");
        login.findViewById(R.id.loginBtn).performClick();
        Host.waitFor(() -> text(R.string.pwerror).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        password.setText("s3cret");
        login.findViewById(R.id.loginBtn).performClick();
        // Only the device's superPassword finishes the login screen and opens the admin settings.
        Host.waitFor(login::isFinishing);
        assertTrue(Host.follow(login) instanceof GlySettingActivity);
    }

    @Test
    public void changesTheDeviceWifiPassword() throws Exception {
        GlySettingActivity admin = adminScreen();
        admin.findViewById(R.id.xgwifi_layout).performClick();
        View dialog = dialogView(admin);
        ((EditText) dialog.findViewById(R.id.folder_name)).setText("newpass99");
        ((EditText) dialog.findViewById(R.id.folder_name2)).setText("newpass99");
        dialog.findViewById(R.id.right_btn).performClick();

        // The new password reaches the device through a background request. The SSID stays as it
        // was, and the auth mode becomes the WPA/WPA2 PSK value.
        Host.waitFor(() -> "newpass99".equals(Host.device.pp));
        assertEquals("MiLi-D51A", Host.device.ssid);
        assertEquals("WPAPSKWPA2PSK", Host.device.am);
        closesAfterProgress(admin);
    }

    @Test
    public void changesTheDeviceWifiName() throws Exception {
        GlySettingActivity admin = adminScreen();
        admin.findViewById(R.id.xggly_layout).performClick();
        View dialog = dialogView(admin);
        ((EditText) dialog.findViewById(R.id.folder_name)).setText("Travel");
        dialog.findViewById(R.id.right_btn).performClick();

        Host.waitFor(() -> "MiLi-Travel".equals(Host.device.ssid));
        assertEquals("12345678", Host.device.pp);
        closesAfterProgress(admin);
    }

    @Test
    public void upgradesFirmwareFromTheVendorZip() throws Exception {
        // The upload counter is read first, so the check is relative to whatever earlier tests
        // left in it.
        int uploads = Host.device.firmwareUploads;
        upgrades(adminScreen(), uploads, "D52fwfile.zip");
    }

    @Test
    public void upgradesRdaFirmwareFromTheFileDownloadedAtStart() throws Exception {
        // With the RDA model, the home screen downloads firmware at start. The test waits until
        // fw_versionrda is stored before it walks settings to the admin screen.
        Host.device.model = "D52-RDA";
        int uploads = Host.device.firmwareUploads;
        MainActivity2 home = home("MiLi-D51A");
        Host.waitFor(() -> !IDataSharedUtil.getString(Host.context(), "fw_versionrda").isEmpty());
        connectDevice();
        home.findViewById(R.id.settings_layout).performClick();
        Activity settings = Host.follow(home);
        settings.findViewById(R.id.gly_layout).performClick();
        upgrades(Host.follow(settings), uploads, "rdafwfile.zip");
    }

    /** Upgrades from the admin screen: the device gets one more upload, the vendor's zip, and runs 1.6. */
    private static void upgrades(Activity admin, int uploads, String zip) throws Exception {
        admin.findViewById(R.id.gjsj_layout).performClick();
        // The upgrade asks first, so the OK button must be pressed before anything is sent.
        confirm(admin, true);

        Host.waitFor(() -> Host.device.firmwareUploads == uploads + 1);
        assertEquals("1.6", Host.device.swversion);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/vendor/files/firmware", zip)),
                Files.readAllBytes(Host.device.lastFirmware.toPath()));
        closesAfterProgress(admin);
    }

    @Test
    public void restoresFactorySettingsAfterConfirmation() throws Exception {
        Host.device.ssid = "MiLi-Travel";
        Host.device.pp = "newpass99";
        GlySettingActivity admin = adminScreen();

        admin.findViewById(R.id.hfcc_layout).performClick();
        // Cancel is pressed first. Three seconds of looper time later, the changed SSID is still
        // there.
        confirm(admin, false);
        Host.pass(3000);
        assertEquals("MiLi-Travel", Host.device.ssid);

        admin.findViewById(R.id.hfcc_layout).performClick();
        // After OK, both the SSID and the password go back to the defaults MiLi-D51A and 12345678.
        confirm(admin, true);
        Host.waitFor(() -> "MiLi-D51A".equals(Host.device.ssid) && "12345678".equals(Host.device.pp));
        closesAfterProgress(admin);
    }

    @Test
    public void joinsAndForgetsWifiNetworksOnThePhone() throws Exception {
        Host.wifi("MiLi-D51A");
        WifiManager wm = (WifiManager) Host.context().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration saved = new WifiConfiguration();
        // WifiConfiguration keeps SSIDs in quotes. The config helper matches that quoted form.
        saved.SSID = "\"OldCafe\"";
        wm.addNetwork(saved);
        List<ScanResult> scan = new ArrayList<>();
        scan.add(ShadowScanResult.newInstance("OldCafe", "02:00:00:00:02:03", "[ESS]", -75, 2412));
        scan.add(ShadowScanResult.newInstance("MiLi-D51A", "02:00:00:00:d5:1a", "[WPA2-PSK-CCMP][ESS]", -40, 2437));
        scan.add(ShadowScanResult.newInstance("Office", "02:00:00:00:02:02", "[WPA2-PSK-CCMP][ESS]", -60, 2462));
        // Three scanned networks are set: the saved OldCafe, the device itself and Office.
        shadowOf(wm).setScanResults(scan);

        ConnectionDeviceActivity screen = Host.launch(ConnectionDeviceActivity.class);
        ListView list = screen.findViewById(R.id.wifi_list);
        assertEquals(3, list.getAdapter().getCount());

        View office = row(list, "Office");
        list.performItemClick(office, 1, 0);
        Fragment ask = dialog(screen);
        View dialog = ask.getView();
        EditText password = dialog.findViewById(R.id.passwordText);
        // A seven-character password is refused. The dialog stays and no configuration is added
        // for Office.
        password.setText("office1");
        dialog.findViewById(R.id.qr_layout).performClick();
        Host.idle();
        assertTrue(ask.isAdded());
        assertNull(config(wm, "Office"));
        password.setText("officepass");
        dialog.findViewById(R.id.qr_layout).performClick();
        WifiConfiguration joined = config(wm, "Office");
        assertNotNull(joined);
        // The accepted key is stored quoted, and that network is the one last enabled.
        assertEquals("\"officepass\"", joined.preSharedKey);
        assertEquals(joined.networkId, (int) shadowOf(wm).getLastEnabledNetwork().first);

        View cafe = row(list, "OldCafe");
        list.performItemClick(cafe, 2, 0);
        // In the dialog for the saved OldCafe, the wj_layout button removes its configuration and
        // leaves Office's in place.
        dialogView(screen).findViewById(R.id.wj_layout).performClick();
        assertNull(config(wm, "OldCafe"));
        assertNotNull(config(wm, "Office"));
    }

    // ------------------------------------------------------------------ rules and refusals

    @Test
    public void internetAndAdminRowsNeedAConnectedDevice() throws Exception {
        // With home(null) the phone's Wi-Fi is off. The internet row then starts nothing, and the
        // admin row starts nothing and shows the qljwifi toast instead.
        MainActivity2 home = home(null);
        home.findViewById(R.id.connection_internet_layout).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());

        home.findViewById(R.id.settings_layout).performClick();
        Activity settings = Host.follow(home);
        settings.findViewById(R.id.gly_layout).performClick();
        Host.idle();
        assertEquals(text(R.string.qljwifi), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void internetRowIsNotOfferedForRda() throws Exception {
        // For the RDA model the internet row starts nothing, even while the phone is on the
        // device's network.
        Host.device.model = "D52-RDA";
        MainActivity2 home = home("MiLi-D51A");
        home.findViewById(R.id.connection_internet_layout).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void refusedWifiPasswordsAndNamesChangeNothing() throws Exception {
        GlySettingActivity admin = adminScreen();
        // Each entry holds a password, its confirmation and the expected toast. A seven-character
        // password gives bwmima, a mismatch gives mmbyz, and 28 characters give mimalong.
        String[][] refused = {
                {"short12", "short12", text(R.string.bwmima)},
                {"abcdefgh", "abcdefgx", text(R.string.mmbyz)},
                {"abcdefghijklmnopqrstuvwxyz12", "abcdefghijklmnopqrstuvwxyz12", text(R.string.mimalong)}};
        for (String[] r : refused) {
            admin.findViewById(R.id.xgwifi_layout).performClick();
            View dialog = dialogView(admin);
            ((EditText) dialog.findViewById(R.id.folder_name)).setText(r[0]);
            ((EditText) dialog.findViewById(R.id.folder_name2)).setText(r[1]);
            // Resetting the toast record means a toast left by the previous round cannot satisfy
            // this round's check.
            ShadowToast.reset();
            dialog.findViewById(R.id.right_btn).performClick();
            Host.idle();
            assertEquals(r[2], ShadowToast.getTextOfLatestToast());
        }
        // An empty name and a 28-character name both give the wifinamelong toast.
        for (String name : new String[] {"", "abcdefghijklmnopqrstuvwxyz12"}) {
            admin.findViewById(R.id.xggly_layout).performClick();
            View dialog = dialogView(admin);
            ((EditText) dialog.findViewById(R.id.folder_name)).setText(name);
            ShadowToast.reset();
            dialog.findViewById(R.id.right_btn).performClick();
            Host.idle();
            assertEquals(text(R.string.wifinamelong), ShadowToast.getTextOfLatestToast());
        }
        // Two seconds of looper time let any request that slipped through arrive. After that the
        // device's password and name must still be the defaults.
        Host.pass(2000);
        assertEquals("12345678", Host.device.pp);
        assertEquals("MiLi-D51A", Host.device.ssid);

        // Leaving both password fields empty is accepted: the device becomes open, with an empty
        // password.
        admin.findViewById(R.id.xgwifi_layout).performClick();
        dialogView(admin).findViewById(R.id.right_btn).performClick();
        Host.waitFor(() -> "OPEN".equals(Host.device.am));
        assertEquals("", Host.device.pp);
    }

    @Test
    public void firmwareUpgradeRefusesLowBatteryAndACurrentDevice() throws Exception {
        int uploads = Host.device.firmwareUploads;
        // At 40 % battery without charging, the upgrade is refused with the dldy50 toast.
        Host.device.battery = 40;
        GlySettingActivity admin = adminScreen();
        admin.findViewById(R.id.gjsj_layout).performClick();
        confirm(admin, true);
        Host.waitFor(() -> text(R.string.dldy50).equals(ShadowToast.getTextOfLatestToast()));

        // Charging lets the same 40 % pass. With the device already on 1.6, the refusal is then
        // the zuixinbanb toast; nothing is uploaded and the admin screen stays open.
        Host.device.charge = true;
        Host.device.swversion = "1.6";
        admin.findViewById(R.id.gjsj_layout).performClick();
        confirm(admin, true);
        Host.waitFor(() -> text(R.string.zuixinbanb).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(uploads, Host.device.firmwareUploads);
        assertFalse(admin.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /** The phone on the device's Wi-Fi, with the device recorded as MainActivity2 and MainContentFragment record it. */
    private static void connectDevice() {
        Host.wifi("MiLi-D51A");
        SelfDefineApplication app = SelfDefineApplication.getInstance();
        app.mac = "02:00:00:00:d5:1a";
        app.ssid = "MiLi-D51A";
        app.model = Host.device.model;
    }

    /** The home screen, once its first disk poll has read the device's model; ssid null means phone Wi-Fi off. */
    private static MainActivity2 home(String ssid) throws Exception {
        // A null ssid turns the phone's Wi-Fi off instead of joining a network.
        if (ssid != null) {
            Host.wifi(ssid);
        } else {
            ((WifiManager) Host.context().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        }
        MainActivity2 home = Host.launch(MainActivity2.class);
        // After 1.1 s of looper time the home screen's first poll has been scheduled. The loop
        // then waits until that poll has stored the device's model.
        Host.pass(1100);
        Host.waitFor(() -> SelfDefineApplication.getInstance().model != null);
        Host.idle();
        // Started intents are drained here, so a later getNextStartedActivity sees only what the
        // test's own click started.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the permission request
        }
        return home;
    }

    private static GlySettingActivity adminScreen() throws Exception {
        connectDevice();
        GlySettingActivity admin = Host.launch(GlySettingActivity.class);
        TextView version = admin.findViewById(R.id.version_text);
        // The version text fills in only once the device has answered, so the screen is ready for
        // the admin actions.
        Host.waitFor(() -> version.getText().length() > 0);
        return admin;
    }

    /** Lets the progress dialog run to 100 %, after which the screen closes. */
    private static void closesAfterProgress(Activity a) {
        // At most 120 steps of one second of looper time are taken, stopping as soon as the screen
        // finishes.
        for (int s = 0; s < 120 && !a.isFinishing(); s++) {
            Host.pass(1000);
        }
        assertTrue(a.isFinishing());
    }

    private static Fragment dialog(Activity a) {
        // Idling first runs the fragment transaction that the click committed. Without it, the
        // tagged fragment is not found yet.
        Host.idle();
        Fragment f = a.getFragmentManager().findFragmentByTag("dialog");
        assertNotNull("no dialog shown", f);
        return f;
    }

    private static View dialogView(Activity a) {
        return dialog(a).getView();
    }

    /** Answers the app's OK / Cancel question. */
    private static void confirm(Activity a, boolean ok) {
        // The app's question fragment is expected to hold an AlertDialog. OK maps to its positive
        // button and Cancel to its negative one.
        AlertDialog d = (AlertDialog) ((DialogFragment) dialog(a)).getDialog();
        d.getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
    }

    private static View row(ListView list, String ssid) {
        // Each row is built afresh by the adapter rather than taken from the screen. A missing
        // name fails the test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (ssid.contentEquals(((TextView) v.findViewById(R.id.wifi_name)).getText())) {
                return v;
            }
        }
        throw new AssertionError("no row " + ssid);
    }

    /**
     * Configured SSIDs are quoted, so the name is wrapped in quotes before comparing. The method
     * returns null when nothing matches.
     */
    private static WifiConfiguration config(WifiManager wm, String ssid) {
        for (WifiConfiguration c : wm.getConfiguredNetworks()) {
            if (("\"" + ssid + "\"").equals(c.SSID)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Expected toasts are resolved from the app's own string resources, so the assertions follow
     * whatever text those resources hold.
     */
    private static String text(int id) {
        return Host.context().getString(id);
    }
}
