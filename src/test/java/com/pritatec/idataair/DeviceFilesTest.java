/*
 * Walks through the jobs reached from the device tile's screen, ExternalActivity, under
 * Robolectric. Covered are capacity and battery, the category index, media screens with per-device
 * favourites, and folder browsing with rename, details and delete. The rest are uploads,
 * downloads, copies and moves, and sharing, zipping and opening files. Each test puts files on the
 * device folder Host.disk, opens the screen through DeviceFiles.external(), drives views by id and
 * waits on background work with Host.waitFor. It then checks both what the screen shows and the
 * files under Host.disk, the phone root or the external cache.
 */
package com.pritatec.idataair;

import static com.pritatec.idataair.DeviceFiles.app;
import static com.pritatec.idataair.DeviceFiles.fill;
import static com.pritatec.idataair.DeviceFiles.put;
import static com.pritatec.idataair.DeviceFiles.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.pritatec.api.FileInfoUtils;
import com.pritatec.idataair.utils.FileUtils;
import com.pritatec.idataair.utils.IDataSharedUtil;
import com.pritatec.idataair.view.DountChart01View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** Jobs on the device's files, from the device tile's screen (ExternalActivity). */
@RunWith(RobolectricTestRunner.class)
public class DeviceFilesTest {

    @Before
    public void setUp() throws Exception {
        DeviceFiles.connect();
    }

    /**
     * Restores the battery level, charging state and model that
     * deviceScreenShowsCapacityBatteryAndCategories changes on the shared Host.device.
     */
    @After
    public void tearDown() {
        Host.device.battery = 80;
        Host.device.charge = false;
        Host.device.model = "D52-S";
    }

    /**
     * Reads the text of a TextView by id; it fails with a ClassCastException if the view is of
     * another type and a NullPointerException if no view has that id.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Job 1: capacity and battery on the device tile's screen, a refreshed index, capacity per category. */
    @Test
    public void deviceScreenShowsCapacityBatteryAndCategories() throws Exception {
        // The sizes are whole multiples of 1024 bytes, so the capacity screen shows them as 2 KB,
        // 3 KB, 4 KB and 1 KB below.
        put("DCIM/a.jpg", fill(2048));
        put("Music/b.mp3", fill(3072));
        put("c.mp4", fill(4096));
        put("Docs/d.pdf", fill(1024));
        Host.device.battery = 55;
        Host.device.charge = true;

        ExternalActivity ea = DeviceFiles.external();
        // While charging, the battery text reads Charging instead of the level of 55, once the
        // battery layout has become visible.
        Host.pass(200);
        Host.waitFor(() -> ea.findViewById(R.id.battery_layout).getVisibility() == View.VISIBLE);
        // The expected free space is formatted from app().availablelength with the same helper,
        // since its value depends on what the device reports.
        String free = FileInfoUtils.getLegibilityFileSize(app().availablelength);
        assertEquals("Capacity : 32 GB / Available : " + free, text(ea, R.id.statFs_length_text));
        assertEquals("Charging", text(ea, R.id.battery_value));

        // a stale index is dropped and built anew from the device
        app().fileUtils = new FileUtils();
        app().fileUtils.initList();
        ea.findViewById(R.id.title_right_layout).performClick();
        Host.waitFor(() -> app().fileUtils != null && app().fileUtils.photoList != null
                && app().fileUtils.photoList.size() == 1);
        DeviceFiles.noDialog(ea);
        assertEquals("/webdav/DCIM/a.jpg", app().fileUtils.photoList.get(0).getUrl());
        assertEquals(1, app().fileUtils.musicList.size());
        assertEquals(1, app().fileUtils.videoList.size());
        assertEquals(1, app().fileUtils.docList.size());

        // The capacity screen counts files and sizes per category; no file falls outside the four
        // categories, so the other count is 0.
        ea.findViewById(R.id.capacity_layout).performClick();
        CapacityActivity cap = (CapacityActivity) Host.follow(ea);
        Host.waitFor(() -> cap.findViewById(R.id.pic_files_text) != null
                && ((TextView) cap.findViewById(R.id.pic_files_text)).length() > 0);
        assertEquals("1 files", text(cap, R.id.pic_files_text));
        assertEquals("2 KB", text(cap, R.id.pic_size_text));
        assertEquals("3 KB", text(cap, R.id.music_size_text));
        assertEquals("4 KB", text(cap, R.id.video_size_text));
        assertEquals("1 KB", text(cap, R.id.doc_size_text));
        assertEquals("0 files", text(cap, R.id.other_files_text));
        assertEquals("Capacity:32 GB", text(cap, R.id.z_text));
        ViewGroup donut = cap.findViewById(R.id.dountView);
        // The donut container's last child must be a DountChart01View.
        assertTrue(donut.getChildAt(donut.getChildCount() - 1) instanceof DountChart01View);
    }

    /** Job 2: the device's pictures, videos, music and documents, sorted, with favourites kept per device. */
    @Test
    public void deviceMediaScreensSortAndKeepFavouritesPerDevice() throws Exception {
        put("DCIM/a.jpg", "1");
        // The picture sizes are 1, 3 and 2 bytes, so sorting by size gives b.jpg, c.jpg, a.jpg,
        // largest first; the videos and songs follow the same 22-over-1 pattern.
        put("DCIM/b.jpg", "333");
        put("c.jpg", "22");
        put("Movies/v.mp4", "1");
        put("w.mp4", "22");
        put("Music/s.mp3", "1");
        put("t.mp3", "22");
        put("Docs/r.pdf", "1");
        put("q.docx", "1");
        put("n.txt", "1");
        ExternalActivity ea = DeviceFiles.external();

        int[] buttons = {R.id.photoBtn, R.id.videoBtn, R.id.musicBtn};
        String[] bySize = {"b.jpg|c.jpg|a.jpg|", "w.mp4|v.mp4|", "t.mp3|s.mp3|"};
        // The favourites of each media type are saved under its key with the device's BSSID
        // appended, so each device has a separate set.
        String[] keys = {"img_idata_coll_key", "video_idata_coll_key", "music_idata_coll_key"};
        for (int k = 0; k < 3; k++) {
            ea.findViewById(buttons[k]).performClick();
            FragmentActivity screen = (FragmentActivity) Host.follow(ea);
            Host.pass(200);
            String expected = bySize[k];
            // Waits only for the listing's length here because its order before sorting is not
            // fixed; after choosing Size it must match exactly.
            Host.waitFor(() -> DeviceFiles.files(DeviceFiles.page(screen, 0)).length() == expected.length());

            screen.findViewById(R.id.sortBtn).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            DeviceFiles.tap((ListView) popup.getContentView().findViewById(R.id.pop_list), "Size");
            Host.waitFor(() -> DeviceFiles.files(DeviceFiles.page(screen, 0)).equals(expected));

            // Enters selection mode, selects the first, largest item and presses tab_1, which
            // saves exactly one favourite for this device.
            screen.findViewById(R.id.title_right_layout).performClick();
            DeviceFiles.tap(DeviceFiles.page(screen, 0), 0);
            screen.findViewById(R.id.tab_1).performClick();
            Host.idle();
            Map<?, ?> saved = (Map<?, ?>) IDataSharedUtil.readObject(screen, keys[k] + DeviceFiles.BSSID);
            assertEquals(1, saved.size());

            ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(1);
            // Keeps the expected string up to and including its first bar, for example "b.jpg|",
            // which must be all that the favourites page shows.
            String first = expected.substring(0, expected.indexOf('|') + 1);
            Host.waitFor(() -> DeviceFiles.files(DeviceFiles.page(screen, 1)).equals(first));
            screen.finish();
            Host.idle();
        }

        ea.findViewById(R.id.docBtn).performClick();
        FragmentActivity docs = (FragmentActivity) Host.follow(ea);
        Host.pass(200);
        Host.waitFor(() -> DeviceFiles.files(DeviceFiles.page(docs, 0)).length() == "r.pdf|q.docx|n.txt|".length());
        ((ViewPager) docs.findViewById(R.id.viewPager)).setCurrentItem(4);
        Host.waitFor(() -> DeviceFiles.files(DeviceFiles.page(docs, 4)).equals("r.pdf|"));
        docs.finish();

        // another device keeps favourites of its own
        app().mac = "02:00:00:00:99:99";
        ea.findViewById(R.id.photoBtn).performClick();
        FragmentActivity other = (FragmentActivity) Host.follow(ea);
        Host.pass(200);
        Host.waitFor(() -> DeviceFiles.files(DeviceFiles.page(other, 0)).equals(bySize[0]));
        other.findViewById(R.id.title_right_layout).performClick();
        DeviceFiles.tap(DeviceFiles.page(other, 0), 2);
        other.findViewById(R.id.tab_1).performClick();
        ((ViewPager) other.findViewById(R.id.viewPager)).setCurrentItem(1);
        Host.waitFor(() -> DeviceFiles.files(DeviceFiles.page(other, 1)).equals("a.jpg|"));
    }

    /** Job 3: the device's files by folder, search, sort and a new folder; an existing name is refused. */
    @Test
    public void allDeviceFilesByFolderSearchSortAndNewFolder() throws Exception {
        put("Alpha/one.txt", "1");
        put("Beta/two.txt", "22");
        put("zeta.txt", "333");
        put("big.txt", "4444");
        FileListActivity fl = DeviceFiles.allFiles(DeviceFiles.external());
        ListView list = fl.findViewById(R.id.file_listView);
        // Folders come first, then files, each group by name.
        assertEquals("Alpha|Beta|big.txt|zeta.txt|", DeviceFiles.names(list));

        DeviceFiles.tap(list, "Alpha");
        DeviceFiles.noDialog(fl);
        assertEquals("one.txt|", DeviceFiles.names(list));
        assertEquals("Alpha", text(fl, R.id.titleText));
        fl.findViewById(R.id.title_left_layout).performClick();
        DeviceFiles.noDialog(fl);
        assertEquals("Alpha|Beta|big.txt|zeta.txt|", DeviceFiles.names(list));

        EditText search = fl.findViewById(R.id.etSearch);
        search.setText("eta");
        DeviceFiles.noDialog(fl);
        // Only zeta.txt is listed; the folder Beta is not listed although its name also contains
        // eta.
        assertEquals("zeta.txt|", DeviceFiles.names(list));
        search.setText("");
        DeviceFiles.noDialog(fl);

        fl.findViewById(R.id.sortBtn).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        DeviceFiles.tap((ListView) popup.getContentView().findViewById(R.id.pop_list), "Size");
        DeviceFiles.noDialog(fl);
        // After sorting by size the third and fourth entries are big.txt (4 bytes) then zeta.txt
        // (3 bytes), so files are ordered largest first after the first two entries.
        assertEquals("big.txt", DeviceFiles.names(list).split("\\|")[2]);
        assertEquals("zeta.txt", DeviceFiles.names(list).split("\\|")[3]);

        DeviceFiles.newFolder(fl, "Gamma");
        Host.waitFor(() -> "Folder created".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        DeviceFiles.noDialog(fl);
        assertTrue(new File(Host.disk, "Gamma").isDirectory());
        assertTrue(DeviceFiles.names(list).contains("Gamma|"));

        // Alpha gets a second file first, so its count of 2 afterwards shows that the refused
        // create left the folder and its contents unchanged.
        put("Alpha/keep.txt", "k");
        DeviceFiles.newFolder(fl, "Alpha");
        Host.waitFor(() -> "Folder already exists".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(2, new File(Host.disk, "Alpha").list().length);
    }

    /** Job 4: rename through the device's API, details, and delete after confirmation; the protected folder stays. */
    @Test
    public void renameDetailsAndDeleteDeviceFiles() throws Exception {
        put("notes.txt", "n");
        put("iData Air Files/keep.txt", "k");
        FileListActivity fl = DeviceFiles.allFiles(DeviceFiles.external());
        ListView list = fl.findViewById(R.id.file_listView);

        DeviceFiles.longTap(list, "notes.txt");
        DeviceFiles.choose(fl, "Rename");
        View d = DeviceFiles.dialogView(fl);
        EditText name = d.findViewById(R.id.folder_name);
        // The rename field starts with the name minus its extension, and typing memo yields
        // memo.txt on the device.
        assertEquals("notes", name.getText().toString());
        DeviceFiles.type(name, "memo");
        d.findViewById(R.id.right_btn).performClick();
        Host.waitFor(() -> new File(Host.disk, "memo.txt").exists() && DeviceFiles.names(list).contains("memo.txt|"));
        assertFalse(new File(Host.disk, "notes.txt").exists());

        DeviceFiles.longTap(list, "memo.txt");
        DeviceFiles.choose(fl, "Details");
        ListView details = DeviceFiles.dialogView(fl).findViewById(R.id.list);
        String shown = DeviceFiles.rows(details);
        // Details show the name, the size of 1 byte and the device path, each row ending in a
        // newline.
        assertTrue(shown, shown.contains("Name : memo.txt\n") && shown.contains("Size : 1 B\n")
                && shown.contains("Path : /webdav/memo.txt\n"));
        DeviceFiles.dialogView(fl).findViewById(R.id.closeBtn).performClick();
        DeviceFiles.noDialog(fl);

        DeviceFiles.longTap(list, "memo.txt");
        DeviceFiles.choose(fl, "Delete");
        // Choosing Delete alone does not remove the file; it goes only after the confirmation is
        // answered yes.
        assertTrue(new File(Host.disk, "memo.txt").exists());
        DeviceFiles.answer(fl, true);
        Host.waitFor(() -> !new File(Host.disk, "memo.txt").exists());
        DeviceFiles.noDialog(fl);
        assertFalse(DeviceFiles.names(list).contains("memo.txt"));

        // Deleting the protected folder, even when confirmed, leaves the folder, its file and its
        // list entry in place.
        DeviceFiles.longTap(list, "iData Air Files");
        DeviceFiles.choose(fl, "Delete");
        DeviceFiles.answer(fl, true);
        DeviceFiles.noDialog(fl);
        assertTrue(new File(Host.disk, "iData Air Files/keep.txt").exists());
        assertTrue(DeviceFiles.names(list).contains("iData Air Files|"));
    }

    /** Job 5: phone files moved onto the device into a chosen folder, with a progress dialog. */
    @Test
    public void uploadPhoneFilesToDevice() throws Exception {
        // A 20000-byte file is used, and the progress dialog must read "Moving…" and end at 100%;
        // being a move, the phone copy must be gone afterwards.
        File p1 = DeviceFiles.phoneFile("up1.txt", fill(20000));
        put("dest/old.txt", "o");
        DeviceFiles.external();
        FileListActivity phone = DeviceFiles.phoneFiles();

        DeviceFiles.selectAndPress(phone, R.id.tab_2, "up1.txt");
        FileListActivity picker = DeviceFiles.sendTo(phone, "Wireless disk(Available：", "dest");
        View progress = DeviceFiles.dialogView(picker);
        assertEquals("Moving…", ((TextView) progress.findViewById(R.id.title)).getText().toString());
        Host.waitFor(picker::isFinishing);
        assertEquals("100%", ((TextView) progress.findViewById(R.id.progress_text)).getText().toString());
        assertEquals(fill(20000), read(new File(Host.disk, "dest/up1.txt")));
        assertFalse(p1.exists());
    }

    /** Job 6: a device folder and file moved to the phone: downloaded, then gone from the device. */
    @Test
    public void downloadDeviceFilesToPhone() throws Exception {
        put("Photos/p.jpg", fill(5000));
        put("Photos/sub/q.txt", "q");
        put("a.txt", "aaa");
        FileListActivity fl = DeviceFiles.allFiles(DeviceFiles.external());

        // tab_2 moves a folder holding a subfolder plus a single file; every level must arrive on
        // the phone and both originals must leave the device.
        DeviceFiles.selectAndPress(fl, R.id.tab_2, "Photos", "a.txt");
        FileListActivity picker = DeviceFiles.sendTo(fl, "Phone storage(Available：", null);
        View progress = DeviceFiles.dialogView(picker);
        assertEquals("Moving…", ((TextView) progress.findViewById(R.id.title)).getText().toString());
        Host.waitFor(picker::isFinishing);
        assertEquals("100%", ((TextView) progress.findViewById(R.id.progress_text)).getText().toString());
        assertEquals(fill(5000), read(new File(DeviceFiles.phoneRoot(), "Photos/p.jpg")));
        assertEquals("q", read(new File(DeviceFiles.phoneRoot(), "Photos/sub/q.txt")));
        assertEquals("aaa", read(new File(DeviceFiles.phoneRoot(), "a.txt")));
        assertFalse(new File(Host.disk, "Photos").exists());
        assertFalse(new File(Host.disk, "a.txt").exists());
        assertNotEquals("Operation failed", ShadowToast.getTextOfLatestToast());
    }

    /** Job 7: copy a folder and a file into another device folder, then move a file there over an older one. */
    @Test
    public void copyAndMoveInsideDevice() throws Exception {
        put("F/in.txt", "in");
        put("a.txt", "aaa");
        put("b.txt", "bb");
        put("dest/b.txt", "old");
        FileListActivity fl = DeviceFiles.allFiles(DeviceFiles.external());

        // tab_3 copies, so its progress reads "Copying…", the whole folder F arrives in dest, and
        // the sources remain.
        DeviceFiles.selectAndPress(fl, R.id.tab_3, "F", "a.txt");
        FileListActivity picker = DeviceFiles.sendTo(fl, "Wireless disk(Available：", "dest");
        assertEquals("Copying…", ((TextView) DeviceFiles.dialogView(picker).findViewById(R.id.title)).getText().toString());
        Host.waitFor(picker::isFinishing);
        assertEquals("in", read(new File(Host.disk, "dest/F/in.txt")));
        assertEquals("aaa", read(new File(Host.disk, "dest/a.txt")));
        assertTrue(new File(Host.disk, "F/in.txt").exists() && new File(Host.disk, "a.txt").exists());
        DeviceFiles.noDialog(fl);

        // The second round moves b.txt onto an older dest/b.txt; once Overwrite is chosen the dest
        // copy holds "bb" and the source is gone.
        DeviceFiles.selectAndPress(fl, R.id.tab_2, "b.txt");
        FileListActivity picker2 = DeviceFiles.sendTo(fl, "Wireless disk(Available：", "dest");
        Host.waitFor(() -> DeviceFiles.dialogView(picker2).findViewById(R.id.list) != null);
        DeviceFiles.choose(picker2, "Overwrite");
        Host.waitFor(picker2::isFinishing);
        assertEquals("bb", read(new File(Host.disk, "dest/b.txt")));
        assertFalse(new File(Host.disk, "b.txt").exists());
        assertNotEquals("Operation failed", ShadowToast.getTextOfLatestToast());
    }

    /** Job 8, share: device files are downloaded into the app's cache and offered to other apps. */
    @Test
    public void shareDeviceFilesFromTheCache() throws Exception {
        put("a.txt", "aaa");
        put("Pics/b.jpg", "bbb");
        FileListActivity fl = DeviceFiles.allFiles(DeviceFiles.external());

        // tab_4 shares: the file is downloaded into the iDataAir folder of the external cache,
        // which also receives a .nomedia file, and a chooser wraps a SEND intent whose stream is
        // that cached file.
        DeviceFiles.selectAndPress(fl, R.id.tab_4, "a.txt");
        Host.waitFor(() -> shadowOf(fl).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(fl).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        File cache = new File(fl.getExternalCacheDir(), "iDataAir");
        assertEquals(Uri.fromFile(new File(cache, "a.txt")), uri);
        assertEquals("aaa", read(new File(cache, "a.txt")));
        assertTrue(new File(cache, ".nomedia").exists());
    }

    /** Job 8, zip: a device selection is downloaded, zipped and the archive put into the device's zip folder. */
    @Test
    public void zipDeviceSelectionBackOntoDevice() throws Exception {
        put("a.txt", "aaa");
        put("F/in.txt", "in");
        FileListActivity fl = DeviceFiles.allFiles(DeviceFiles.external());

        // tab_5 zips the selection after a name is typed; the archive must appear as Zip/pack.zip
        // on the device and the local Zip working folder must end up empty.
        DeviceFiles.selectAndPress(fl, R.id.tab_5, "F", "a.txt");
        View d = DeviceFiles.dialogView(fl);
        DeviceFiles.type(d.findViewById(R.id.folder_name), "pack");
        d.findViewById(R.id.right_btn).performClick();
        File zip = new File(Host.disk, "Zip/pack.zip");
        Host.waitFor(() -> zip.exists() && new File(fl.getExternalCacheDir(), "iDataAir/Zip").list().length == 0);
        DeviceFiles.noDialog(fl);
        // A TreeMap sorts the entry names so the expected string is stable; the folder F
        // contributes its own "F/" entry with empty content.
        Map<String, String> entries = new TreeMap<>();
        try (ZipInputStream z = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                entries.put(e.getName(), new String(z.readAllBytes(), "UTF-8"));
            }
        }
        assertEquals("{F/=, F/in.txt=in, a.txt=aaa}", entries.toString());
        assertNotEquals("Operation failed", ShadowToast.getTextOfLatestToast());
    }

    /** Job 8, open: a device zip is extracted into the folder it is in; another file opens from the cache. */
    @Test
    public void openDeviceZipAndOtherFiles() throws Exception {
        File zip = new File(Host.disk, "box/arch.zip");
        zip.getParentFile().mkdirs();
        // Writes a zip holding a nested entry and a top-level entry straight into the device
        // folder box, next to a pdf.
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("in/x.txt"));
            z.write("x".getBytes("UTF-8"));
            z.putNextEntry(new ZipEntry("y.txt"));
            z.write("yy".getBytes("UTF-8"));
        }
        put("box/r.pdf", "%PDF");
        FileListActivity fl = DeviceFiles.allFiles(DeviceFiles.external());
        ListView list = fl.findViewById(R.id.file_listView);
        DeviceFiles.tap(list, "box");
        DeviceFiles.noDialog(fl);

        // Tapping the zip on the device extracts it into the folder that holds it, box, keeping
        // the inner folder in, and the list then shows y.txt.
        DeviceFiles.tap(list, "arch.zip");
        Host.waitFor(() -> new File(Host.disk, "box/y.txt").exists() && new File(Host.disk, "box/in/x.txt").exists());
        DeviceFiles.noDialog(fl);
        assertEquals("x", read(new File(Host.disk, "box/in/x.txt")));
        assertTrue(DeviceFiles.names(list).contains("y.txt|"));
        assertNotEquals("Operation failed", ShadowToast.getTextOfLatestToast());

        // Tapping a file that is not a zip downloads it into the iDataAir cache folder and starts
        // a VIEW intent with its file Uri and the pdf MIME type.
        DeviceFiles.tap(list, "r.pdf");
        Host.waitFor(() -> shadowOf(fl).peekNextStartedActivity() != null);
        Intent view = shadowOf(fl).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        File pdf = new File(fl.getExternalCacheDir(), "iDataAir/r.pdf");
        assertEquals(Uri.fromFile(pdf), view.getData());
        assertEquals("%PDF", read(pdf));
    }
}
