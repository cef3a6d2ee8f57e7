/*
 * Checks, under Robolectric, the rules that the device-file screens and the device API depend on.
 * The device API must leave the "iData Air Files" folder unchanged and give uploaded files the
 * right time. Both models must yield the same file index, and the device is offered as a target
 * only when its address is known. Transfers larger than the free space, clashes answered with
 * Cancel, an unreachable device and clashing or empty names must all leave files unchanged. Each
 * test writes device contents with put and reads them back through Host.disk.
 */
package com.pritatec.idataair;

import static com.pritatec.idataair.DeviceFiles.app;
import static com.pritatec.idataair.DeviceFiles.fill;
import static com.pritatec.idataair.DeviceFiles.put;
import static com.pritatec.idataair.DeviceFiles.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;

import com.ab.fragment.AbAlertDialogFragment;
import com.ab.fragment.AbSampleDialogFragment;
import com.pritatec.api.AirApiManager;
import com.pritatec.api.FileInfoUtils;
import com.pritatec.idataair.constant.MyConstants;
import com.pritatec.idataair.utils.FileUtils;
import com.pritatec.standin.DeviceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** The rules the device-file jobs rest on: addresses, the device API, the index, refusals. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFilesRulesTest {

    /**
     * Every test begins from DeviceFiles.connect(), and the helpers and app() state used below are
     * touched only after it.
     */
    @Before
    public void setUp() throws Exception {
        DeviceFiles.connect();
    }

    /**
     * Restores the two Host.device fields that tests here change, so later tests see a D52-S with
     * 32L << 30 = 34,359,738,368 bytes, which the device screen shows as 32 GB.
     */
    @After
    public void tearDown() {
        Host.device.model = "D52-S";
        Host.device.capacity = 32L << 30;
    }

    /**
     * Reads MyConstants.DISK_URL on each call rather than caching it, because two tests below
     * reassign that field to an unreachable port.
     */
    private static String base() {
        return MyConstants.DISK_URL;
    }

    /**
     * Writes UTF-8 text to a file in the app's cache directory, replacing any file of that name,
     * and returns it for use as an upload source path.
     */
    private static File local(String name, String content) throws IOException {
        File f = new File(Host.context().getCacheDir(), name);
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void deviceApiNeverWritesTheProtectedFolderAndSetsTheFileTimeOnTheDeviceUploadedTo() throws Exception {
        AirApiManager api = AirApiManager.getInstance();
        put("c.txt", "c");
        put("iData Air Files/k.txt", "k");
        // Each call from here to the copy aims at the protected folder: deleting its file,
        // deleting the folder itself, uploading into it, making a subfolder in it and copying into
        // it; none of their results is checked, only the folder contents afterwards.
        String safe = base() + "webdav/iData Air Files/";
        api.delete(FileInfoUtils.encodeUri(safe + "k.txt"));
        api.delete(FileInfoUtils.encodeUri(safe));
        api.upload(FileInfoUtils.encodeUri(safe + "n.txt"), local("n.txt", "n").getAbsolutePath(), null);
        api.createDirectory(FileInfoUtils.encodeUri(safe + "sub/"));
        api.copy(FileInfoUtils.encodeUri(base() + "webdav/c.txt"), FileInfoUtils.encodeUri(safe + "c.txt"));
        // The rename into the protected folder reports true, yet the next two checks show the
        // folder still holds only k.txt and c.txt is still at the root.
        assertTrue(api.rename(base(), "/webdav/c.txt", "/webdav/iData Air Files/c.txt"));
        assertEquals("[k.txt]", Arrays.toString(new File(Host.disk, "iData Air Files").list()));
        assertTrue(new File(Host.disk, "c.txt").exists());

        // an upload to a device at another address asks that device to set the file's time
        File other = Files.createTempDirectory("second-device").toFile();
        // Builds an address for a second device from the host in the idataair.device system
        // property, keeping everything before the last dot and ending it with 4.
        String first = URI.create(System.getProperty("idataair.device")).getHost();
        String address = first.substring(0, first.lastIndexOf('.')) + ".4";
        DeviceStandIn second = DeviceStandIn.start(other, address, 80, 81, 0);
        try {
            // Puts the second device's clock ten days behind (864,000,000 ms); a file time taken
            // from that clock would be about ten days old, far over the 60-second bound checked
            // below.
            second.clockOffsetMillis = -10L * 24 * 3600 * 1000;
            api.upload("http://" + address + "/webdav/t.txt", local("t.txt", "t").getAbsolutePath(), null);
            long age = System.currentTimeMillis() - new File(other, "t.txt").lastModified();
            assertTrue("file time not set by the second device: " + age, age < 60_000);
        } finally {
            // Stopped in finally so the second device's server is shut down even when the time
            // check fails.
            second.stop();
        }
    }

    @Test
    public void indexComesFromCategoryListsOnSModelsAndFromAWebdavCrawlOtherwise() throws Exception {
        put("DCIM/a.jpg", "1");
        put("Music/b.mp3", "22");
        put("c.mp4", "333");
        put("Docs/d.pdf", "4444");
        put("e.bin", "55555");
        // The jpg under a dot-named folder must not be indexed, which the photo list size of 1
        // below confirms for both models.
        put(".hidden/h.jpg", "6");
        long photoTime = new File(Host.disk, "DCIM/a.jpg").lastModified();

        FileUtils crawl = null;
        // Runs the same checks for an S model and a non-S model; clearing fileUtils first makes
        // scanUsbFile build a fresh index rather than reuse the previous model's.
        for (String model : new String[] {"D52-S", "D51"}) {
            app().model = model;
            app().fileUtils = null;
            // A one-element array lets the callback lambda set a flag, since a captured local must
            // be effectively final.
            boolean[] done = new boolean[1];
            FileUtils.scanUsbFile(Host.context(), () -> done[0] = true);
            Host.waitFor(() -> done[0]);
            FileUtils index = app().fileUtils;
            assertEquals(model, "/webdav/DCIM/a.jpg", index.photoList.get(0).getUrl());
            assertEquals(model, 1, index.photoList.size());
            // The size 2 is the byte length of the content "22" written to b.mp3.
            assertEquals(model, 2L, (long) index.musicList.get(0).getSize());
            assertEquals(model, "c.mp4", index.videoList.get(0).getName());
            assertEquals(model, "/webdav/Docs/d.pdf", index.docList.get(0).getUrl());
            // The indexed time must match the device file's modification time to within 1000 ms.
            assertTrue(model, Math.abs(index.photoList.get(0).getModefiedTime() - photoTime) < 1000);
            // After the loop this holds the D51 index, the last model in the array.
            crawl = index;
        }
        // only the crawl sees files of no category
        assertEquals("e.bin", crawl.otherList.get(0).getName());
    }

    @Test
    public void uploadOffersTheDeviceOnlyWhileConnectedAsksBeforeOverwritingAndCancels() throws Exception {
        // The phone file and the older device copy in dest share the name p1.txt so that the
        // upload meets a clash.
        File p1 = DeviceFiles.phoneFile("p1.txt", "new1");
        put("dest/p1.txt", "old");
        DeviceFiles.external();
        FileListActivity phone = DeviceFiles.phoneFiles();

        // With no device address known, the send-to list opened by the copy button must not offer
        // the device.
        app().mac = null;
        DeviceFiles.selectAndPress(phone, R.id.tab_3, "p1.txt");
        String offered = DeviceFiles.rows((ListView) DeviceFiles.dialogView(phone).findViewById(R.id.list));
        assertFalse(offered, offered.contains("Wireless disk"));
        DeviceFiles.dialog(phone).dismiss();
        Host.idle();

        // Once the address is set, the copy button is pressed again and the device entry appears
        // with its free space in the label.
        app().mac = DeviceFiles.BSSID;
        phone.findViewById(R.id.tab_3).performClick();
        Host.idle();
        FileListActivity picker = DeviceFiles.sendTo(phone, "Wireless disk(Available：", "dest");
        View ask = DeviceFiles.shown(picker, AbSampleDialogFragment.class).getView();
        // The clash prompt's title names the file in quotes; choosing Overwrite replaces the
        // device copy with the phone's new1.
        assertEquals("'p1.txt' already exists", ((TextView) ask.findViewById(R.id.title)).getText().toString());
        DeviceFiles.tap((ListView) ask.findViewById(R.id.list), "Overwrite");
        Host.waitFor(picker::isFinishing);
        assertEquals("new1", read(new File(Host.disk, "dest/p1.txt")));

        // cancel pressed while the prompt waits: a move then neither uploads nor deletes
        Files.write(p1.toPath(), "newer".getBytes(StandardCharsets.UTF_8));
        DeviceFiles.noDialog(phone);
        // tab_2 is the move button here, so a completed job would also delete the phone file.
        DeviceFiles.selectAndPress(phone, R.id.tab_2, "p1.txt");
        FileListActivity picker2 = DeviceFiles.sendTo(phone, "Wireless disk(Available：", "dest");
        View ask2 = DeviceFiles.shown(picker2, AbSampleDialogFragment.class).getView();
        // Presses the progress dialog's cancel button while the clash prompt is still open; the
        // Overwrite tapped next must then do nothing, leaving new1 on the device and "newer" on
        // the phone.
        DeviceFiles.shown(picker2, AbAlertDialogFragment.class).getDialog().findViewById(R.id.progress_qx).performClick();
        DeviceFiles.tap((ListView) ask2.findViewById(R.id.list), "Overwrite");
        Host.waitFor(picker2::isFinishing);
        assertEquals("new1", read(new File(Host.disk, "dest/p1.txt")));
        assertEquals("newer", read(p1));
    }

    @Test
    public void transfersThatDoNotFitAreRefused() throws Exception {
        put("big.txt", fill(5000));
        put("F/x.txt", "x");
        DeviceFiles.phoneFile("p.txt", fill(3000));
        // Sums the bytes of every regular file under the device folder, so the capacity set next
        // leaves exactly 1000 bytes free, as the next assertion checks.
        long used = Files.walk(Host.disk.toPath()).filter(Files::isRegularFile).mapToLong(p -> p.toFile().length()).sum();
        Host.device.capacity = used + 1000;
        ExternalActivity ea = DeviceFiles.external();
        assertEquals(1000, app().availablelength);

        FileListActivity phone = DeviceFiles.phoneFiles();
        // The 3000-byte phone file cannot fit in 1000 free bytes, so the copy must be refused and
        // nothing must appear on the device.
        DeviceFiles.selectAndPress(phone, R.id.tab_3, "p.txt");
        FileListActivity up = DeviceFiles.sendTo(phone, "Wireless disk(Available：", null);
        Host.waitFor(up::isFinishing);
        assertEquals("Not enough space on the phone", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Host.disk, "p.txt").exists());

        ShadowToast.reset();
        FileListActivity device = DeviceFiles.allFiles(ea);
        // Copying the 5000-byte big.txt into F inside the device needs more than the 1000 free
        // bytes, so it must also be refused.
        DeviceFiles.selectAndPress(device, R.id.tab_3, "big.txt");
        FileListActivity copy = DeviceFiles.sendTo(device, "Wireless disk(Available：", "F");
        Host.waitFor(copy::isFinishing);
        assertEquals("Not enough space on the phone", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Host.disk, "F/big.txt").exists());

        ShadowToast.reset();
        // Shrinks the phone's free space so that moving big.txt down must be refused, leaving no
        // copy on the phone and the original still on the device.
        DeviceFiles.phoneFree(1);
        DeviceFiles.noDialog(device);
        DeviceFiles.selectAndPress(device, R.id.tab_2, "big.txt");
        FileListActivity down = DeviceFiles.sendTo(device, "Phone storage(Available：", null);
        Host.waitFor(down::isFinishing);
        assertEquals("Not enough space on the phone", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(DeviceFiles.phoneRoot(), "big.txt").exists());
        assertTrue(new File(Host.disk, "big.txt").exists());
    }

    /**
     * Two moves each meet a clash answered with Cancel, one to the phone and one inside the
     * device; in both the source folder and its file must stay on the device and the older target
     * copy must stay unchanged.
     */
    @Test
    public void aMoveKeepsTheFoldersWhoseFilesStayed() throws Exception {
        put("Photos/p.jpg", "new");
        put("Docs/d.txt", "new");
        DeviceFiles.phoneFile("Photos/p.jpg", "old");
        put("dest/Docs/d.txt", "old");
        FileListActivity fl = DeviceFiles.allFiles(DeviceFiles.external());

        // to the phone, a clash answered with Cancel
        DeviceFiles.selectAndPress(fl, R.id.tab_2, "Photos");
        FileListActivity down = DeviceFiles.sendTo(fl, "Phone storage(Available：", null);
        // Waits until the dialog shows a list, which is the clash prompt, before choosing Cancel.
        Host.waitFor(() -> DeviceFiles.dialogView(down).findViewById(R.id.list) != null);
        DeviceFiles.choose(down, "Cancel");
        Host.waitFor(down::isFinishing);
        assertEquals("new", read(new File(Host.disk, "Photos/p.jpg")));
        assertEquals("old", read(new File(DeviceFiles.phoneRoot(), "Photos/p.jpg")));

        // inside the device, a clash answered with Cancel
        DeviceFiles.noDialog(fl);
        DeviceFiles.selectAndPress(fl, R.id.tab_2, "Docs");
        FileListActivity inside = DeviceFiles.sendTo(fl, "Wireless disk(Available：", "dest");
        Host.waitFor(() -> DeviceFiles.dialogView(inside).findViewById(R.id.list) != null);
        DeviceFiles.choose(inside, "Cancel");
        Host.waitFor(inside::isFinishing);
        assertEquals("new", read(new File(Host.disk, "Docs/d.txt")));
        assertEquals("old", read(new File(Host.disk, "dest/Docs/d.txt")));
    }

    /**
     * Opens the pictures screen, enters selection mode, selects the one picture and starts a zip,
     * then points DISK_URL at a port where nothing answers just before confirming, so the job
     * fails and must end with a toast and the title back at Select.
     */
    @Test
    public void aZipOfDevicePicturesThatCannotReachTheDeviceLeavesSelectionMode() throws Exception {
        put("a.jpg", "1");
        ExternalActivity ea = DeviceFiles.external();
        ea.findViewById(R.id.photoBtn).performClick();
        FragmentActivity pictures = (FragmentActivity) Host.follow(ea);
        Host.pass(200);
        // Waits until the first page lists exactly a.jpg before entering selection mode, so that
        // tapping position 0 selects that picture.
        Host.waitFor(() -> DeviceFiles.files(DeviceFiles.page(pictures, 0)).equals("a.jpg|"));
        pictures.findViewById(R.id.title_right_layout).performClick();
        DeviceFiles.tap(DeviceFiles.page(pictures, 0), 0);
        pictures.findViewById(R.id.tab_5).performClick();
        View d = DeviceFiles.dialogView(pictures);
        DeviceFiles.type(d.findViewById(R.id.folder_name), "pack");
        // nothing answers on this port
        MyConstants.DISK_URL = base().replaceFirst("/$", ":9/");
        d.findViewById(R.id.right_btn).performClick();
        TextView right = pictures.findViewById(R.id.title_right_text);
        Host.waitFor(() -> "Operation failed".equals(ShadowToast.getTextOfLatestToast())
                && "Select".contentEquals(right.getText()));
    }

    /**
     * The file list is opened while the device is reachable, then the address is broken so that
     * opening the docs folder fails with a toast.
     */
    @Test
    public void aFileListThatCannotReachTheDeviceSaysSoAndLeavesSelectionMode() throws Exception {
        put("a.txt", "1");
        put("docs/b.txt", "2");
        String reachable = base();
        FileListActivity fl = DeviceFiles.allFiles(DeviceFiles.external());
        // nothing answers on this port
        MyConstants.DISK_URL = reachable.replaceFirst("/$", ":9/");
        DeviceFiles.tap((ListView) fl.findViewById(R.id.file_listView), "docs");
        Host.waitFor(() -> "Operation failed".equals(ShadowToast.getTextOfLatestToast()));

        ShadowToast.reset();
        // The address is restored so the second list can load and the zip dialog can open, then
        // broken again just before confirming, so only the zip job fails.
        MyConstants.DISK_URL = reachable;
        FileListActivity zipping = DeviceFiles.allFiles(DeviceFiles.external());
        DeviceFiles.selectAndPress(zipping, R.id.tab_5, "a.txt");
        View d = DeviceFiles.dialogView(zipping);
        DeviceFiles.type(d.findViewById(R.id.folder_name), "pack");
        MyConstants.DISK_URL = reachable.replaceFirst("/$", ":9/");
        d.findViewById(R.id.right_btn).performClick();
        TextView right = zipping.findViewById(R.id.title_right_text);
        Host.waitFor(() -> "Operation failed".equals(ShadowToast.getTextOfLatestToast())
                && "Select".contentEquals(right.getText()));
    }

    /**
     * The rename dialog edits the name without its extension, so typing "b" for a.txt clashes with
     * b.txt; the refusal toast names "b" and both files keep their contents.
     */
    @Test
    public void clashingOrEmptyNamesAreRefused() throws Exception {
        put("a.txt", "a");
        put("b.txt", "b");
        FileListActivity fl = DeviceFiles.allFiles(DeviceFiles.external());
        ListView list = fl.findViewById(R.id.file_listView);

        DeviceFiles.longTap(list, "a.txt");
        DeviceFiles.choose(fl, "Rename");
        View d = DeviceFiles.dialogView(fl);
        DeviceFiles.type(d.findViewById(R.id.folder_name), "b");
        d.findViewById(R.id.right_btn).performClick();
        Host.waitFor(() -> "b already exists！".equals(ShadowToast.getTextOfLatestToast()));
        DeviceFiles.noDialog(fl);
        assertEquals("a", read(new File(Host.disk, "a.txt")));
        assertEquals("b", read(new File(Host.disk, "b.txt")));

        ShadowToast.reset();
        // An empty folder name is refused without any toast and leaves the listing unchanged.
        DeviceFiles.newFolder(fl, "");
        DeviceFiles.noDialog(fl);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("a.txt|b.txt|", DeviceFiles.names(list));
    }
}
