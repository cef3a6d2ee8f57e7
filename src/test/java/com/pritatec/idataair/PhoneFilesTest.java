/*
 * Tests the phone-storage screens under Robolectric: media-store lists of pictures, videos, music
 * and documents, and the all-files list. The all-files tests cover folders, search, rename,
 * delete, details, copy, move, zip, extract, open and share. setUp gives the phone a 16 GB volume
 * with 4 GB free through ShadowStatFs and prepares the media store. Tests that need a memory card
 * switch in the WithCard shadow. The helpers drive the app's DialogFragments tagged "dialog" and
 * bind rows through the adapters, so the app's click handlers read real row views. waitLoaded runs
 * the clock until the loading dialog is gone, so the next assertion sees the finished list.
 */
package com.pritatec.idataair;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.pritatec.idataair.bean.FileOderByDate;
import com.pritatec.idataair.bean.FileOderByName;
import com.pritatec.idataair.bean.FileOderBySize;
import com.pritatec.idataair.bean.FileOderByType;
import com.pritatec.idataair.bean.MyFile;
import com.pritatec.idataair.utils.IDataSharedUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * The jobs on the phone's own files, driven from the phone tile's screen (InternalActivity) on
 * files put in the phone's storage and media store.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneFilesTest {
    /**
     * Entry count of the large archive; extraction must produce all 8000 files.
     */
    private static final int MANY = 8000;
    /**
     * Phone storage root for the current test, set in setUp before any file is written.
     */
    private File root;

    @Before
    public void setUp() {
        root = Host.phoneStorage();
        // 16 GB in 4096-byte blocks, 4 GB of them free
        ShadowStatFs.registerStats(root, 4194304, 1048576, 1048576);
        Host.mediaStore();
    }

    @Test
    public void phoneScreenShowsStorageUsage() {
        InternalActivity in = Host.launch(InternalActivity.class);
        // 75 is the used share: (16 - 4) / 16 = 0.75.
        assertEquals("Capacity : 16 GB / Available : 4 GB", text(in, R.id.statFs_length_text));
        assertEquals("75", text(in, R.id.statFs_bfb));
        assertEquals(75, ((ProgressBar) in.findViewById(R.id.statFs_progressBar)).getProgress());
    }

    @Test
    public void browsePhonePicturesSortedAndMarkedAsFavourites() throws Exception {
        // a.jpg is 300 bytes, modified at 1000 s; b.jpg is 100 bytes, modified at 2000 s. Size and
        // date therefore give different orders.
        Host.jpeg(media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM", "a.jpg", 300, 1000));
        Host.jpeg(media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM", "b.jpg", 100, 2000));
        ImageActivity2 pictures = (ImageActivity2) openFromPhoneScreen(R.id.photoBtn);
        // Name order lists b before a, since names sort in reverse.
        sortBy(pictures, 2);
        GridView grid = page(pictures, 0).findViewById(R.id.id_gridview);
        assertEquals("b.jpg a.jpg", names(grid));
        // Tapping the first cell opens the viewer on b.jpg.
        clickRow(grid, 0);
        Activity viewer = Host.follow(pictures);
        ImageView shown = viewer.findViewById(R.id.id_photoView);
        // The viewer reads the 4:3 picture from the media store in place of the square placeholder.
        Host.waitFor(() -> shown.getDrawable().getIntrinsicWidth() * 3 == shown.getDrawable().getIntrinsicHeight() * 4);
        // rebuilt by the system, as when the phone is turned, it shows the picture again
        ImageView again = Robolectric.buildActivity(ImgGalleryActivity.class, viewer.getIntent()).setup().recreate().get()
                .findViewById(R.id.id_photoView);
        Host.waitFor(() -> again.getDrawable().getIntrinsicWidth() * 3 == again.getDrawable().getIntrinsicHeight() * 4);
        // Size order lists the 300-byte a.jpg before the 100-byte b.jpg, largest first.
        sortBy(pictures, 1);
        assertEquals("a.jpg b.jpg", names(grid));
        // Enters selection mode, selects b.jpg and marks it with tab_1; page 1 then lists only the
        // marked picture.
        pictures.findViewById(R.id.title_right_layout).performClick();
        clickRow(grid, 1);
        Host.idle();
        pictures.findViewById(R.id.tab_1).performClick();
        showPage(pictures, 1);
        assertEquals("b.jpg", names(page(pictures, 1).findViewById(R.id.id_gridview)));
    }

    @Test
    public void browsePhoneVideosAndKeepOneAsFavourite() throws Exception {
        // trip.mp4 is 500 bytes at 1000 s and party.mp4 is 400 bytes at 2000 s, so reverse name
        // order lists trip first.
        media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies", "trip.mp4", 500, 1000);
        media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies", "party.mp4", 400, 2000);
        VideoActivity videos = (VideoActivity) openFromPhoneScreen(R.id.videoBtn);
        sortBy(videos, 2);
        assertEquals("trip.mp4 party.mp4", listed(page(videos, 0)));
        videos.findViewById(R.id.title_right_layout).performClick();
        // Index 1 in selection mode is party.mp4.
        clickRow(page(videos, 0).findViewById(R.id.id_music_list_view), 1);
        Host.idle();
        videos.findViewById(R.id.tab_1).performClick();
        showPage(videos, 1);
        assertEquals("party.mp4", listed(page(videos, 1)));
        // renamed among the favourites, it stays one under its new name
        longClickRow(page(videos, 1).findViewById(R.id.id_music_list_view), 0);
        // Entry 0 of the long-press menu is rename. The typed name gets the file's extension back,
        // so "fiesta" becomes fiesta.mp4.
        choose(videos, 0);
        answer(videos, "fiesta");
        waitLoaded(videos);
        assertEquals("fiesta.mp4", listed(page(videos, 1)));
    }

    @Test
    public void browsePhoneMusicSortedBySizeAndDate() throws Exception {
        // one.mp3 is 900 bytes at 1000 s and two.mp3 is 300 bytes at 2000 s. Size order puts the
        // larger first and date order the newer first.
        media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music", "one.mp3", 900, 1000);
        media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music", "two.mp3", 300, 2000);
        MusicActivity music = (MusicActivity) openFromPhoneScreen(R.id.musicBtn);
        sortBy(music, 1);
        assertEquals("one.mp3 two.mp3", listed(page(music, 0)));
        sortBy(music, 3);
        assertEquals("two.mp3 one.mp3", listed(page(music, 0)));
    }

    @Test
    public void browsePhoneDocumentsByType() throws Exception {
        Uri files = MediaStore.Files.getContentUri("external");
        // plan.doc 10 B at 1000 s, bill.pdf 20 B at 2000 s, memo.txt 30 B at 3000 s. Reverse name
        // order lists plan, memo, bill.
        media(files, "Documents", "plan.doc", 10, 1000);
        media(files, "Documents", "bill.pdf", 20, 2000);
        media(files, "Documents", "memo.txt", 30, 3000);
        DocActivity docs = (DocActivity) openFromPhoneScreen(R.id.docBtn);
        sortBy(docs, 2);
        assertEquals("plan.doc memo.txt bill.pdf", listed(page(docs, 0)));
        // Page 4 lists only the pdf file.
        showPage(docs, 4);
        assertEquals("bill.pdf", listed(page(docs, 4)));
        // rebuilt by the system, as when the phone is turned, each page keeps its type
        ActivityController<DocActivity> rebuilt = Robolectric.buildActivity(DocActivity.class, docs.getIntent()).setup();
        // The page is chosen before recreate, so the rebuilt screen must restore both the page and
        // its type.
        showPage(rebuilt.get(), 4);
        DocActivity again = rebuilt.recreate().get();
        waitLoaded(again);
        assertEquals("bill.pdf", listed(page(again, 4)));
        // a name that points into a folder that is not there cannot be given
        longClickRow(page(again, 4).findViewById(R.id.id_music_list_view), 0);
        choose(again, 0);
        answer(again, "x/y");
        waitLoaded(again);
        // The slash names a folder that is not there, so the rename fails and the list is
        // unchanged.
        assertEquals("Operation failed", ShadowToast.getTextOfLatestToast());
        assertEquals("bill.pdf", listed(page(again, 4)));
    }

    @Test
    public void browsePhoneFilesByFolderSearchSortAndNewFolder() throws Exception {
        // report.txt and notes.txt are 1 byte each and b.txt is 5 bytes.
        bytes(new File(root, "docs/report.txt"), 1, 'r');
        bytes(new File(root, "docs/notes.txt"), 1, 'n');
        bytes(new File(root, "b.txt"), 5, 'b');
        FileListActivity list = openAllFiles();
        sortBy(list, 2);
        // Folders come before files, each group in reverse name order; Android is a folder the
        // phone storage already holds.
        assertEquals("docs Android b.txt", rows(list));
        clickRow(listView(list), row(list, "docs"));
        // Tapping a folder row opens it in the same list.
        waitLoaded(list);
        assertEquals("report.txt notes.txt", rows(list));
        ((EditText) list.findViewById(R.id.etSearch)).setText("rep");
        // Typing "rep" keeps only names that contain it.
        waitLoaded(list);
        assertEquals("report.txt", rows(list));
        ((EditText) list.findViewById(R.id.etSearch)).setText("");
        // Clearing the search brings the whole folder back before the new folder is made.
        waitLoaded(list);
        list.findViewById(R.id.addBtn).performClick();
        Host.idle();
        answer(list, "old");
        waitLoaded(list);
        assertEquals("Folder created", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(root, "docs/old").isDirectory());
        // The new folder is created inside the folder being shown and listed first, ahead of the
        // files.
        assertEquals("old report.txt notes.txt", rows(list));
    }

    @Test
    public void renameDeleteAndShowDetailsOfPhoneFiles() throws Exception {
        Files.write(new File(root, "a.txt").toPath(), "abc".getBytes());
        bytes(new File(root, "b.txt"), 1, 'b');
        FileListActivity list = openAllFiles();
        longClickRow(listView(list), row(list, "a.txt"));
        choose(list, 0);
        // The kept extension turns "b" into b.txt, which already exists. The toast reports the
        // clash and nothing moves.
        answer(list, "b");
        assertEquals("b already exists！", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(root, "a.txt").exists());
        longClickRow(listView(list), row(list, "a.txt"));
        choose(list, 0);
        // Renaming to "c" moves the contents to c.txt.
        answer(list, "c");
        waitLoaded(list);
        assertFalse(new File(root, "a.txt").exists());
        assertEquals("abc", new String(Files.readAllBytes(new File(root, "c.txt").toPath())));
        longClickRow(listView(list), row(list, "c.txt"));
        // Entry 2 of the menu shows details; 3 bytes are shown as "3 B".
        choose(list, 2);
        String details = Host.texts(dialog(list).getView());
        assertTrue(details, details.contains("Name : c.txt") && details.contains("Size : 3 B")
                && details.contains("Path : " + new File(root, "c.txt")));
        dialog(list).getView().findViewById(R.id.closeBtn).performClick();
        Host.idle();
        longClickRow(listView(list), row(list, "c.txt"));
        // Entry 1 deletes, but only after the confirmation; until then the file stays.
        choose(list, 1);
        assertTrue(new File(root, "c.txt").exists());
        confirm(list);
        waitLoaded(list);
        assertFalse(new File(root, "c.txt").exists());
        // Only the Android folder and b.txt remain.
        assertEquals("Android b.txt", rows(list));
    }

    @Test
    @Config(shadows = WithCard.class)
    public void copyAndMoveBetweenPhoneAndCard() throws Exception {
        File card = card();
        bytes(new File(root, "song.mp3"), 2000, 'p');
        bytes(new File(root, "clip.mp4"), 100, 'v');
        // The card already holds a 10-byte song.mp3, so copying the 2000-byte phone file raises
        // the overwrite prompt.
        bytes(new File(card, "song.mp3"), 10, 'c');
        InternalActivity in = Host.launch(InternalActivity.class);
        in.findViewById(R.id.allBtn).performClick();
        Host.idle();
        String storages = Host.texts(dialog(in).getView());
        // Card free space is 1000 blocks of 4096 bytes = 4,096,000 bytes, and 4096000 / 1048576 ≈
        // 3.91 MB.
        assertTrue(storages, storages.contains("Phone(Available：4 GB)") && storages.contains("SD card(Available：3.91 MB)"));
        // Entry 0 is the phone, entry 1 the card, in the order WithCard returns the dirs.
        choose(in, 0);
        FileListActivity list = (FileListActivity) Host.follow(in);
        waitLoaded(list);

        // tab_3 copies and storage 1 picks the card.
        FileListActivity picker = pickDestination(list, "song.mp3", R.id.tab_3, 1);
        // The card lists Android because WithCard creates Android/data/<package> on it.
        assertEquals("Android song.mp3", rows(picker));
        picker.findViewById(R.id.title_right_layout).performClick();
        // the overwrite prompt comes up over the progress dialog
        Host.waitFor(() -> dialog(picker) != null && dialog(picker).getView() != null
                && dialog(picker).getView().findViewById(R.id.list) != null);
        assertTrue(Host.texts(dialog(picker).getView()).contains("'song.mp3' already exists"));
        // Entry 0 of the prompt overwrites the card file.
        choose(picker, 0);
        Host.waitFor(picker::isFinishing);
        // After the copy, both files hold the 2000 bytes and the source stays.
        assertEquals(2000, new File(card, "song.mp3").length());
        assertEquals(2000, new File(root, "song.mp3").length());
        returnResult(list, picker);

        // tab_2 moves, so after it the phone copy is gone.
        FileListActivity mover = pickDestination(list, "clip.mp4", R.id.tab_2, 1);
        mover.findViewById(R.id.title_right_layout).performClick();
        Host.waitFor(mover::isFinishing);
        assertEquals(100, new File(card, "clip.mp4").length());
        assertFalse(new File(root, "clip.mp4").exists());
        returnResult(list, mover);
        // The list reloads after the result, and the moved clip is no longer shown.
        assertEquals("Android song.mp3", rows(list));
    }

    @Test
    public void zipExtractOpenAndSharePhoneFiles() throws Exception {
        Files.write(new File(root, "a.txt").toPath(), "hello".getBytes());
        bytes(new File(root, "pics/x.jpg"), 3, 'j');
        FileListActivity list = openAllFiles();
        // Selection mode lets a file and a folder be picked together.
        list.findViewById(R.id.title_right_layout).performClick();
        clickRow(listView(list), row(list, "a.txt"));
        clickRow(listView(list), row(list, "pics"));
        // tab_5 zips the selection.
        list.findViewById(R.id.tab_5).performClick();
        Host.idle();
        answer(list, "bundle");
        waitLoaded(list);
        // The archive goes to Zip/<name>.zip in the storage root, and folder entries keep their
        // path inside it.
        try (ZipFile zip = new ZipFile(new File(root, "Zip/bundle.zip"))) {
            assertEquals("hello", new String(zip.getInputStream(zip.getEntry("a.txt")).readAllBytes()));
            assertEquals(3, zip.getEntry("pics/x.jpg").getSize());
        }

        clickRow(listView(list), row(list, "Zip"));
        waitLoaded(list);
        // Tapping a zip asks to extract it, and the confirmation extracts into the archive's own
        // folder, here Zip.
        clickRow(listView(list), row(list, "bundle.zip"));
        Host.idle();
        assertFalse(new File(root, "Zip/a.txt").exists());
        confirm(list);
        waitLoaded(list);
        assertEquals("hello", new String(Files.readAllBytes(new File(root, "Zip/a.txt").toPath())));
        assertEquals(3, new File(root, "Zip/pics/x.jpg").length());

        assertOpensAndShares(list, new File(root, "Zip/a.txt"));
    }

    @Test
    public void extractsAnArchiveOfManyFiles() throws Exception {
        // Each of the 8000 entries holds one byte, under a single folder.
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(new File(root, "many.zip")))) {
            for (int i = 0; i < MANY; i++) {
                z.putNextEntry(new ZipEntry("many/" + i + ".txt"));
                z.write('m');
            }
        }
        FileListActivity list = openAllFiles();
        clickRow(listView(list), row(list, "many.zip"));
        Host.idle();
        confirm(list);
        waitLoaded(list);
        // Every entry must be extracted, not a truncated part.
        assertEquals(MANY, new File(root, "Zip/many").list().length);
    }

    /** Tapping the listed file opens it in a viewer, and sharing it offers it in the chooser, both by its file: URI. */
    private static void assertOpensAndShares(FileListActivity list, File file) {
        // The same file: URI is expected both for viewing and for sharing.
        String shared = Uri.fromFile(file).toString();
        clickRow(listView(list), row(list, file.getName()));
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The MIME type comes from the .txt extension.
        assertEquals("text/plain", view.getType());
        assertEquals(shared, view.getData().toString());
        // tab_4 shares the selected file.
        list.findViewById(R.id.title_right_layout).performClick();
        clickRow(listView(list), row(list, file.getName()));
        list.findViewById(R.id.tab_4).performClick();
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(shared, send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    @Config(shadows = WithCard.class)
    public void openAndShareAFileOnTheCard() throws Exception {
        File note = bytes(new File(card(), "note.txt"), 4, 'n');
        InternalActivity in = Host.launch(InternalActivity.class);
        in.findViewById(R.id.allBtn).performClick();
        Host.idle();
        // Entry 1 is the card.
        choose(in, 1);
        FileListActivity list = (FileListActivity) Host.follow(in);
        waitLoaded(list);
        assertOpensAndShares(list, note);
    }

    @Test
    public void refusedFolderAndZipNamesChangeNothing() throws Exception {
        new File(root, "docs").mkdirs();
        bytes(new File(root, "Zip/old.zip"), 1, 'z');
        FileListActivity list = openAllFiles();
        String before = rows(list);
        list.findViewById(R.id.addBtn).performClick();
        Host.idle();
        // An empty name is refused silently, with no toast.
        answer(list, "");
        Host.idle();
        assertNull(ShadowToast.getLatestToast());
        list.findViewById(R.id.addBtn).performClick();
        Host.idle();
        // An existing folder name is refused, and no nested folder is created in it.
        answer(list, "docs");
        Host.idle();
        assertEquals("Folder already exists", ShadowToast.getTextOfLatestToast());
        assertEquals(before, rows(list));
        assertArrayEquals(new String[0], new File(root, "docs").list());

        list.findViewById(R.id.title_right_layout).performClick();
        clickRow(listView(list), row(list, "docs"));
        list.findViewById(R.id.tab_5).performClick();
        Host.idle();
        // An empty zip name is refused.
        answer(list, "");
        Host.idle();
        list.findViewById(R.id.tab_5).performClick();
        Host.idle();
        // An existing archive name is refused, and the old 1-byte zip stays untouched.
        answer(list, "old");
        Host.idle();
        assertEquals("File already exists", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[] {"old.zip"}, new File(root, "Zip").list());
        assertEquals(1, new File(root, "Zip/old.zip").length());
    }

    @Test
    public void notEnoughSpaceStopsCopyMoveAndExtraction() throws Exception {
        // one free 4096-byte block
        ShadowStatFs.registerStats(root, 4194304, 1, 1);
        // 5000 bytes need two 4096-byte blocks, one more than is free.
        bytes(new File(root, "big.bin"), 5000, 'b');
        new File(root, "dest").mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "big.zip")))) {
            zip.putNextEntry(new ZipEntry("inside.bin"));
            zip.write(new byte[5000]);
        }
        FileListActivity list = openAllFiles();
        // tab_3 copies and tab_2 moves; both target dest on the phone, and both must fail without
        // writing.
        for (int copyOrMove : new int[] {R.id.tab_3, R.id.tab_2}) {
            FileListActivity picker = pickDestination(list, "big.bin", copyOrMove, 0);
            clickRow(listView(picker), row(picker, "dest"));
            waitLoaded(picker);
            picker.findViewById(R.id.title_right_layout).performClick();
            Host.waitFor(picker::isFinishing);
            assertEquals("Not enough space on the phone", ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
            returnResult(list, picker);
        }
        assertArrayEquals(new String[0], new File(root, "dest").list());
        assertEquals(5000, new File(root, "big.bin").length());

        // The 5000-byte entry does not fit either, so nothing is extracted.
        clickRow(listView(list), row(list, "big.zip"));
        Host.idle();
        confirm(list);
        waitLoaded(list);
        assertEquals("Not enough space on the phone", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(root, "Zip/inside.bin").exists());
    }

    @Test
    public void renamedFolderKeepsItsFavouritesAndMediaRecords() throws Exception {
        File photo = media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Trip", "sea.jpg", 10, 1000);
        HashMap<String, MyFile> favourites = new HashMap<>();
        // The saved favourite is keyed by the picture's absolute path, as the app keys phone
        // favourites.
        MyFile favourite = myFile("sea.jpg", 10, 100, "image/jpeg");
        favourite.setId("1");
        favourite.setUrl(photo.getAbsolutePath());
        favourites.put(favourite.getUrl(), favourite);
        IDataSharedUtil.saveObject(Host.context(), "img_coll_key", favourites);
        FileListActivity list = openAllFiles();
        longClickRow(listView(list), row(list, "Trip"));
        choose(list, 0);
        // A failed rename leaves the media record where it was.
        answer(list, "x/y");
        waitLoaded(list);
        assertEquals("Operation failed", ShadowToast.getTextOfLatestToast());
        assertEquals(photo.getAbsolutePath(), mediaPath());
        longClickRow(listView(list), row(list, "Trip"));
        choose(list, 0);
        // Renaming the folder moves its files. The favourites key and the media record follow to
        // the new path.
        answer(list, "Holiday");
        waitLoaded(list);
        String moved = new File(root, "Holiday/sea.jpg").getAbsolutePath();
        assertTrue(new File(moved).exists());
        Map<?, ?> saved = (Map<?, ?>) IDataSharedUtil.readObject(Host.context(), "img_coll_key");
        assertEquals(Collections.singleton(moved), saved.keySet());
        assertEquals(moved, mediaPath());
    }

    @Test
    public void aMovedFolderTakesItsMediaRecordsAndAnOverwriteOfTheSameSizeCopies() throws Exception {
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Trip", "sea.jpg", 10, 1000);
        bytes(new File(root, "a.txt"), 4, 'n');
        bytes(new File(root, "dest/a.txt"), 4, 'o');
        FileListActivity list = openAllFiles();

        // Moving a folder into dest carries its media record along to the new path.
        FileListActivity into = pickDestination(list, "Trip", R.id.tab_2, 0);
        clickRow(listView(into), row(into, "dest"));
        waitLoaded(into);
        into.findViewById(R.id.title_right_layout).performClick();
        Host.waitFor(into::isFinishing);
        String moved = new File(root, "dest/Trip/sea.jpg").getAbsolutePath();
        assertTrue(new File(moved).exists());
        assertEquals(moved, mediaPath());
        returnResult(list, into);

        // overwriting a file of the same size puts the moved bytes there
        FileListActivity over = pickDestination(list, "a.txt", R.id.tab_2, 0);
        clickRow(listView(over), row(over, "dest"));
        waitLoaded(over);
        over.findViewById(R.id.title_right_layout).performClick();
        Host.waitFor(() -> dialog(over) != null && dialog(over).getView() != null
                && dialog(over).getView().findViewById(R.id.list) != null);
        choose(over, 0);
        Host.waitFor(over::isFinishing);
        assertEquals("nnnn", new String(Files.readAllBytes(new File(root, "dest/a.txt").toPath())));
        assertFalse(new File(root, "a.txt").exists());
    }

    /** Where the one picture's media record points. */
    private static String mediaPath() {
        // Reads the DATA column; the test holds exactly one image record, so the first row is the
        // one.
        try (Cursor c = Host.context().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    @Test
    public void fileListsSortByNameSizeDateAndType() throws Exception {
        // b.txt 5 B, time 300, TXT; a.mp3 9 B, time 100, MP3; c.jpg 1 B, time 200, JPG.
        List<MyFile> files = Arrays.asList(myFile("b.txt", 5, 300, "TXT"), myFile("a.mp3", 9, 100, "MP3"),
                myFile("c.jpg", 1, 200, "JPG"));
        // Name sorts in reverse, size largest first, date newest first, and type in reverse (TXT,
        // MP3, JPG).
        assertEquals("c.jpg b.txt a.mp3", sorted(files, new FileOderByName()));
        assertEquals("a.mp3 b.txt c.jpg", sorted(files, new FileOderBySize()));
        assertEquals("b.txt c.jpg a.mp3", sorted(files, new FileOderByDate()));
        assertEquals("b.txt a.mp3 c.jpg", sorted(files, new FileOderByType()));
        // With a null comparator, Collections.sort uses MyFile's own compareTo, which here gives
        // a, b, c.
        assertEquals("a.mp3 b.txt c.jpg", sorted(files, null));
    }

    // ---- the phone ----

    /** A memory card of 1000 free 4096-byte blocks beside the phone's storage, shown to the app by WithCard. */
    private File card() {
        // The card folder sits beside the phone root, and WithCard reads it through the static
        // field.
        File card = new File(root.getParentFile(), "card");
        WithCard.card = card;
        ShadowStatFs.registerStats(card, 1000, 1000, 1000);
        return card;
    }

    /** A phone with a memory card: Robolectric's context lists only the phone's own volume. */
    @Implements(className = "android.app.ContextImpl")
    public static class WithCard extends ShadowContextImpl {
        /**
         * Static because Robolectric creates the shadow itself; card() sets it before the app asks
         * for the dirs.
         */
        static File card;

        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // Returns the phone's files dir first and a card folder second, creating it. Index 0
            // is therefore the phone and index 1 the card, the order choose relies on.
            File onCard = new File(card, "Android/data/" + RuntimeEnvironment.getApplication().getPackageName());
            onCard.mkdirs();
            return new File[] {getExternalFilesDir(type), onCard};
        }
    }

    /**
     * Puts a file in the phone's storage, modified at the given second, and records it in the media
     * store, as the scanner does.
     */
    private File media(Uri table, String folder, String name, int size, long modified) throws Exception {
        // setLastModified takes milliseconds, so 1000 s becomes 1,000,000 ms.
        File f = bytes(new File(Environment.getExternalStorageDirectory(), folder + "/" + name), size, 'm');
        f.setLastModified(modified * 1000);
        return Host.media(table, folder, f);
    }

    private static File bytes(File f, int size, char c) throws Exception {
        // Creates any missing parents, so nested paths such as docs/report.txt work.
        f.getParentFile().mkdirs();
        byte[] b = new byte[size];
        Arrays.fill(b, (byte) c);
        Files.write(f.toPath(), b);
        return f;
    }

    private static MyFile myFile(String name, long size, long time, String type) {
        MyFile f = new MyFile();
        f.setName(name);
        f.setSize(size);
        f.setModefiedTime(time);
        f.setType(type);
        return f;
    }

    private static String sorted(List<MyFile> files, Comparator<MyFile> order) {
        // Sorts a copy, so the same input list serves every order.
        List<MyFile> copy = new ArrayList<>(files);
        Collections.sort(copy, order);
        StringBuilder sb = new StringBuilder();
        for (MyFile f : copy) {
            sb.append(f.getName()).append(' ');
        }
        return sb.toString().trim();
    }

    // ---- the screens ----

    private static Activity openFromPhoneScreen(int button) throws Exception {
        InternalActivity in = Host.launch(InternalActivity.class);
        in.findViewById(button).performClick();
        Activity screen = Host.follow(in);
        // The list screens load off the main thread, so the returned screen already shows its
        // rows.
        waitLoaded(screen);
        return screen;
    }

    private static FileListActivity openAllFiles() throws Exception {
        return (FileListActivity) openFromPhoneScreen(R.id.allBtn);
    }

    /** Runs the main looper until the screen's loading dialog is gone (a list screen loads off the main thread). */
    private static void waitLoaded(Activity a) throws Exception {
        // the media screens start loading 100 ms after they open
        Host.pass(100);
        Host.waitFor(() -> dialog(a) == null);
    }

    /** The app's dialogs are DialogFragments under the tag "dialog"; the latest one. */
    private static DialogFragment dialog(Activity a) {
        // Null when no dialog is showing, which waitLoaded uses as the sign that loading has
        // finished.
        return (DialogFragment) a.getFragmentManager().findFragmentByTag("dialog");
    }

    /** Types into the name dialog on screen and presses OK. */
    private static void answer(Activity a, String name) {
        // Expects the name dialog to be on screen; if no dialog is up, this throws.
        View v = dialog(a).getView();
        ((EditText) v.findViewById(R.id.folder_name)).setText(name);
        v.findViewById(R.id.right_btn).performClick();
    }

    /** Picks an entry of the list dialog on screen. */
    private static void choose(Activity a, int item) {
        // The dialog's list rows are bound through the adapter and tapped by position.
        clickRow(dialog(a).getView().findViewById(R.id.list), item);
        Host.idle();
    }

    /** Presses OK in the confirmation dialog on screen. */
    private static void confirm(Activity a) {
        ((AlertDialog) dialog(a).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    /** Opens the bottom bar's sort list and picks an order (0 type, 1 size, 2 name, 3 date). */
    private static void sortBy(Activity a, int order) throws Exception {
        a.findViewById(R.id.sortBtn).performClick();
        // The sort list is a PopupWindow, found as the latest one Robolectric recorded.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        clickRow(pop.getContentView().findViewById(R.id.pop_list), order);
        waitLoaded(a);
    }

    private static void showPage(FragmentActivity a, int page) throws Exception {
        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(page);
        waitLoaded(a);
    }

    /** The view of a pager's page, found by the tag FragmentPagerAdapter gives it. */
    private static View page(FragmentActivity a, int page) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so a page
        // can be found only once it has been created.
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page).getView();
    }

    /** Selects one file, presses move or copy and picks the storage; returns the destination picker. */
    private static FileListActivity pickDestination(FileListActivity list, String name, int moveOrCopy, int storage) throws Exception {
        // Enters selection mode first, so the row tap selects the file rather than opening it.
        list.findViewById(R.id.title_right_layout).performClick();
        clickRow(listView(list), row(list, name));
        list.findViewById(moveOrCopy).performClick();
        Host.idle();
        choose(list, storage);
        // The storage choice starts a second FileListActivity that serves as the picker.
        FileListActivity picker = (FileListActivity) Host.follow(list);
        waitLoaded(picker);
        return picker;
    }

    /** Hands the closed picker's result back to the screen that started it, as Android does. */
    private static void returnResult(FileListActivity list, Activity picker) throws Exception {
        // Passes the picker's own start intent, result code and result data to the list, which
        // then reloads.
        shadowOf(list).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitLoaded(list);
    }

    private static ListView listView(FileListActivity list) {
        return list.findViewById(R.id.file_listView);
    }

    private static String rows(FileListActivity list) {
        return rowTexts(listView(list), R.id.file_name_text);
    }

    private static String listed(View page) {
        return rowTexts(page.findViewById(R.id.id_music_list_view), R.id.music_name_text);
    }

    private static String rowTexts(ListView lv, int nameId) {
        StringBuilder sb = new StringBuilder();
        // Binds every adapter item, so rows that are not laid out count too.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            sb.append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(nameId)).getText()).append(' ');
        }
        return sb.toString().trim();
    }

    private static int row(FileListActivity list, String name) {
        List<String> names = Arrays.asList(rows(list).split(" "));
        assertTrue(name + " not listed", names.contains(name));
        // Returns the adapter position, since rows lists every item in adapter order.
        return names.indexOf(name);
    }

    /** The names of the pictures a grid shows. */
    private static String names(GridView grid) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Reads the MyFile items rather than views, since grid cells show pictures.
            sb.append(((MyFile) grid.getAdapter().getItem(i)).getName()).append(' ');
        }
        return sb.toString().trim();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A tap on a row: the app reads the row's views, so the row is bound as the list would bind it. */
    private static void clickRow(AbsListView lv, int position) {
        // Binds a fresh row view for the position and passes the adapter's id, as a real tap
        // would.
        View row = lv.getAdapter().getView(position, null, lv);
        lv.performItemClick(row, position, lv.getItemIdAtPosition(position));
    }

    private static void longClickRow(ListView lv, int position) {
        View row = lv.getAdapter().getView(position, null, lv);
        // Calls the list's long-click listener directly with a bound row, then idles so the menu
        // dialog is shown.
        AdapterView.OnItemLongClickListener listener = lv.getOnItemLongClickListener();
        listener.onItemLongClick(lv, row, position, lv.getItemIdAtPosition(position));
        Host.idle();
    }
}
