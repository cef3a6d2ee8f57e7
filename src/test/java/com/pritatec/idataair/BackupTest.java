/*
 * Drives the app's backup screens end to end under Robolectric. Each test seeds the phone or the
 * device's disk, then taps through BackUpActivity and the screens it starts. The phone side is
 * files under DCIM with MediaStore rows, or contacts in the in-memory Contacts provider; the
 * device side is files under Host.disk. Each test then checks the files under
 * Backup/<Build.MODEL>/ on the device's disk, the contacts the provider holds, or the last toast
 * text. setUp connects the phone and fills the application fields the backup code reads, so it
 * must run before any screen is launched. The helpers find rows by their text, answer the app's
 * dialogs through the fragment tagged "dialog", and sort folder listings so assertions do not
 * depend on file system order.
 */
package com.pritatec.idataair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import com.pritatec.idataair.bean.MyFile;
import com.pritatec.idataair.constant.MyConstants;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The backup jobs (photos by album, hand-picked photos, contacts backup, restore and delete, the
 * backup folder), driven from the backup screen against the device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * The phone's contacts for the current test, seeded through add and read back through all;
     * setUp makes a new provider instance each time.
     */
    private Contacts contacts;

    @Before
    public void setUp() throws Exception {
        Host.standIns();
        // The SSID given here is the same one stored in app.ssid below.
        Host.wifi("MiLi-D51A");
        // What MainActivity2 sets once the phone is on the device's Wi-Fi.
        SelfDefineApplication app = SelfDefineApplication.getInstance();
        app.mac = "02:00:00:00:d5:1a";
        app.ssid = "MiLi-D51A";
        // The tests expect each phone's backups under Backup/ followed by Build.MODEL, the value
        // set here.
        app.mtype = Build.MODEL;
        Host.mediaStore();
        // Registered under ContactsContract.AUTHORITY, so every ContactsContract URI the app
        // queries or inserts into is answered by this in-memory provider.
        contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Both permissions are granted up front, so neither the read for a backup nor the writes
        // for a restore are refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);
    }

    // ---- job 1: photos and videos by album

    @Test
    public void backsUpTheSelectedAlbumsToTheDevice() throws Exception {
        // Camera gets one image and one video and Screenshots one image, which the album list
        // shows as Camera(2) and Screenshots(1): images and videos count together.
        phoneMedia("Camera", "a.jpg", false);
        phoneMedia("Camera", "clip.mp4", true);
        phoneMedia("Screenshots", "s.png", false);
        Activity backup = Host.launch(BackUpActivity.class);
        backup.findViewById(R.id.zp_layout).performClick();
        PicDirActivity albums = (PicDirActivity) Host.follow(backup);
        String shown = Host.texts(albums.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Camera(2)") && shown.contains("Screenshots(1)"));

        // The title's right button turns on selection, so the row click below ticks Camera instead
        // of opening its picker, as the hand-picked test does without this step.
        albums.findViewById(R.id.title_right_layout).performClick();
        clickRow(albums.findViewById(R.id.dir_listView), "Camera(2)");
        // tab_3 starts the upload of the ticked albums; the screen it opens is expected to finish
        // on its own once the upload is done.
        albums.findViewById(R.id.tab_3_layout).performClick();
        Activity upload = Host.follow(albums);
        assertTrue(upload instanceof UploadPicActivity);
        Host.waitFor(upload::isFinishing);
        // size_text reads done/total, so 2/2 means both Camera files were sent and the unticked
        // Screenshots album was left out.
        assertEquals("2/2", ((TextView) upload.findViewById(R.id.size_text)).getText().toString());

        // Each album lands in its own folder under Backup/<model>/, named like the phone's album.
        File camera = new File(Host.disk, "Backup/" + Build.MODEL + "/Camera");
        assertEquals(Arrays.asList("a.jpg", "clip.mp4"), names(camera));
        // phoneMedia writes each file's name as its content, so a.jpg holding the text "a.jpg"
        // shows the whole file was copied.
        assertEquals("a.jpg", new String(Files.readAllBytes(new File(camera, "a.jpg").toPath()), StandardCharsets.UTF_8));
    }

    // ---- job 2: hand-picked photos and videos of one album

    @Test
    public void backsUpTheHandPickedPhotosOfAnAlbum() throws Exception {
        // Three files in one album, so the row reads Camera(3) and the grid must show three cells
        // before any is tapped.
        phoneMedia("Camera", "a.jpg", false);
        phoneMedia("Camera", "b.jpg", false);
        phoneMedia("Camera", "clip.mp4", true);
        Activity backup = Host.launch(BackUpActivity.class);
        backup.findViewById(R.id.zp_layout).performClick();
        PicDirActivity albums = (PicDirActivity) Host.follow(backup);
        // With selection mode off, this row click opens the album's picker rather than ticking it.
        clickRow(albums.findViewById(R.id.dir_listView), "Camera(3)");
        SelectPicActivity pick = (SelectPicActivity) Host.follow(albums);
        Host.pass(200);
        AbsListView grid = pick.findViewById(R.id.id_gridview);
        // The grid fills in asynchronously; tapping before all three cells exist would make
        // clickCell fail with "no cell".
        Host.waitFor(() -> grid.getChildCount() == 3);

        // One image and the video are picked; a.jpg stays unpicked and must not reach the device.
        clickCell(grid, "b.jpg");
        clickCell(grid, "clip.mp4");
        pick.findViewById(R.id.tab_3_layout).performClick();
        Activity upload = Host.follow(pick);
        assertTrue(upload instanceof UploadPicActivity);
        Host.waitFor(upload::isFinishing);

        assertEquals(Arrays.asList("b.jpg", "clip.mp4"), names(new File(Host.disk, "Backup/" + Build.MODEL + "/Camera")));
    }

    // ---- job 3: contacts to the device

    @Test
    public void backsUpThePhonesContactsAsAVcard() throws Exception {
        // Each add makes one raw contact with a name, a mobile phone and a work e-mail, which the
        // vCard renders as TEL;TYPE=CELL and EMAIL;TYPE=WORK.
        contacts.add("Alice Adler", "+49 30 1111", "alice@example.org");
        contacts.add("Bob Berg", "+49 30 2222", "bob@example.org");
        ContactActivity screen = contactScreen();

        screen.findViewById(R.id.contactBtn).performClick();
        // The backup runs only after OK; confirm also checks the question's exact wording.
        confirm(screen, "Back up your contacts now?");
        File folder = new File(Host.disk, "Backup/" + Build.MODEL + "/Contacts");
        // Waits until exactly one file is in the folder and the screen's list shows "2 contacts".
        Host.waitFor(() -> names(folder).size() == 1 && listed(screen).contains("2 contacts"));

        String name = names(folder).get(0);
        // The name is crash- followed by year, month, day, hour, minute and second fields and a
        // trailing number, e.g. crash-2024-05-01-10-00-00-1.vcf as the other tests use.
        assertTrue(name, name.matches("crash-\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d+\\.vcf"));
        String vcf = new String(Files.readAllBytes(new File(folder, name).toPath()), StandardCharsets.UTF_8);
        // Checks one field from each contact, Alice's name and Bob's phone and e-mail, so both
        // contacts must be in the one file.
        assertTrue(vcf, vcf.contains("FN:Alice Adler") && vcf.contains("TEL;TYPE=CELL:+49 30 2222")
                && vcf.contains("EMAIL;TYPE=WORK:bob@example.org"));
    }

    // ---- job 4: contacts back from the device

    @Test
    public void restoresContactsFromABackupAfterConfirmation() throws Exception {
        // Two vCards in one backup: Carla has a home phone and a home e-mail, Dan a mobile phone
        // and an N line besides FN.
        deviceVcf("crash-2024-05-01-10-00-00-1.vcf", "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Carla Cruz\r\n"
                + "TEL;TYPE=HOME:+49 40 3333\r\nEMAIL;TYPE=HOME:carla@example.org\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Dan Diaz\r\nN:;Dan Diaz;;;\r\nTEL;TYPE=CELL:+49 40 4444\r\nEND:VCARD\r\n");
        ContactActivity screen = contactScreen();
        ListView list = screen.findViewById(R.id.contact_list);
        // The list row counts the contacts held in the backup file, here two.
        assertTrue(listed(screen), listed(screen).contains("2 contacts"));

        // huifuBtn on the first row starts a restore of that backup, guarded by a question.
        row(list, 0).findViewById(R.id.huifuBtn).performClick();
        AlertDialog ask = (AlertDialog) dialog(screen);
        // Cancel first: the provider must stay empty, proving the restore waits for OK.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertEquals(new ArrayList<String>(), contacts.all());

        row(list, 0).findViewById(R.id.huifuBtn).performClick();
        confirm(screen, "Restore contacts from this backup?");
        // The restore finishes asynchronously; the toast is the signal that it is done.
        Host.waitFor(() -> "Restore complete".equals(ShadowToast.getTextOfLatestToast()));
        // Types are Android's constants: phone and e-mail HOME are 1 and phone MOBILE is 2, so
        // Carla's rows read (1), Dan's phone (2), and Dan has no e-mail row.
        assertEquals(Arrays.asList("Carla Cruz +49 40 3333(1) carla@example.org(1)", "Dan Diaz +49 40 4444(2)"),
                contacts.all());
    }

    // ---- job 5: delete contact backups

    @Test
    public void deletesTheSelectedContactBackups() throws Exception {
        // Two backups whose names differ only in date; the row for deletion is later picked by the
        // text 2024-05-01, which the first name contains.
        deviceVcf("crash-2024-05-01-10-00-00-1.vcf", "BEGIN:VCARD\r\nFN:Old\r\nEND:VCARD\r\n");
        deviceVcf("crash-2024-06-01-10-00-00-2.vcf", "BEGIN:VCARD\r\nFN:New\r\nEND:VCARD\r\n");
        // The older backup gets an explicit modification time before the screen lists the folder.
        new File(Host.disk, "Backup/" + Build.MODEL + "/Contacts/crash-2024-05-01-10-00-00-1.vcf")
                .setLastModified(1714550400000L);
        ContactActivity screen = contactScreen();
        ListView list = screen.findViewById(R.id.contact_list);
        // Both backups must be listed before anything is selected.
        assertEquals(2, list.getAdapter().getCount());

        // Selection mode first, so the row click below marks that backup for deletion.
        screen.findViewById(R.id.title_right_layout).performClick();
        clickRow(list, "2024-05-01");
        screen.findViewById(R.id.deleteBtn).performClick();
        // The expected question ends in a full-width question mark, and confirm compares the text
        // exactly.
        confirm(screen, "Delete the selected items？");
        File folder = new File(Host.disk, "Backup/" + Build.MODEL + "/Contacts");
        // Waits on both the file removal and the list shrinking to one row.
        Host.waitFor(() -> names(folder).size() == 1 && list.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("crash-2024-06-01-10-00-00-2.vcf"), names(folder));
    }

    // ---- job 6: the backup folder on the device

    @Test
    public void browsesTheBackupFolderOnTheDevice() throws Exception {
        // The folder is made directly on the device's disk with no upload, so only browsing is
        // tested here.
        File camera = new File(Host.disk, "Backup/" + Build.MODEL + "/Camera");
        camera.mkdirs();
        Files.write(new File(camera, "a.jpg").toPath(), new byte[] {1, 2, 3});
        Activity backup = Host.launch(BackUpActivity.class);
        // ml_layout opens FileListActivity on the backup folder, whose first level holds one
        // folder per phone model.
        backup.findViewById(R.id.ml_layout).performClick();
        FileListActivity files = (FileListActivity) Host.follow(backup);
        ListView list = files.findViewById(R.id.file_listView);
        // The adapter may still be null on the first polls, hence the check before counting rows.
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertTrue(Host.texts(list), Host.texts(list).contains(Build.MODEL));

        // Each tap opens the folder in the same list, so the test waits on that list's text after
        // every tap.
        clickRow(list, Build.MODEL);
        Host.waitFor(() -> Host.texts(list).contains("Camera"));
        clickRow(list, "Camera");
        Host.waitFor(() -> Host.texts(list).contains("a.jpg"));
        // The title bar names the open folder, Camera after the second tap.
        String title = Host.texts(files.getTitleBar());
        assertTrue(title, title.contains("Camera"));
    }

    // ---- rules the jobs rest on

    @Test
    public void startImportAndDeleteDoNothingWithoutASelection() throws Exception {
        // A photo and a device backup both exist, so an empty selection is the only reason nothing
        // starts below.
        phoneMedia("Camera", "a.jpg", false);
        deviceVcf("crash-2024-05-01-10-00-00-1.vcf", "BEGIN:VCARD\r\nFN:Old\r\nEND:VCARD\r\n");
        Activity backup = Host.launch(BackUpActivity.class);
        backup.findViewById(R.id.zp_layout).performClick();
        PicDirActivity albums = (PicDirActivity) Host.follow(backup);
        // Selection mode on with nothing ticked: tab_3 must not start an upload screen.
        albums.findViewById(R.id.title_right_layout).performClick();
        albums.findViewById(R.id.tab_3_layout).performClick();
        assertNull("start without an album", shadowOf(albums).getNextStartedActivity());

        // The second click turns selection mode off again, so the Camera row opens the picker.
        albums.findViewById(R.id.title_right_layout).performClick();
        clickRow(albums.findViewById(R.id.dir_listView), "Camera(1)");
        SelectPicActivity pick = (SelectPicActivity) Host.follow(albums);
        Host.pass(200);
        Host.waitFor(() -> ((AbsListView) pick.findViewById(R.id.id_gridview)).getChildCount() == 1);
        // No cell tapped, so the import button must not start UploadPicActivity.
        pick.findViewById(R.id.tab_3_layout).performClick();
        assertNull("import without a photo", shadowOf(pick).getNextStartedActivity());

        ContactActivity screen = contactScreen();
        screen.findViewById(R.id.title_right_layout).performClick();
        // Delete with no backup ticked must neither ask nor remove the file.
        screen.findViewById(R.id.deleteBtn).performClick();
        assertNull("delete without a backup", dialog(screen));
        assertTrue(new File(Host.disk, "Backup/" + Build.MODEL + "/Contacts/crash-2024-05-01-10-00-00-1.vcf").exists());
    }

    /**
     * Holds the upload's AsyncTask work until the user has answered, so the test can check that
     * cancelling stops the backup before any file is sent.
     */
    @Test
    public void cancellingAPhotoBackupAsksFirstAndThenUploadsNothing() throws Exception {
        phoneMedia("Camera", "a.jpg", false);
        Activity backup = Host.launch(BackUpActivity.class);
        backup.findViewById(R.id.zp_layout).performClick();
        PicDirActivity albums = (PicDirActivity) Host.follow(backup);
        // Collects the runnables the AsyncTasks would have run; they stay queued until the loop
        // below.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add); // the upload waits until the user has answered
        albums.findViewById(R.id.tab_1_layout).performClick(); // back up all photos
        UploadPicActivity upload = (UploadPicActivity) Host.follow(albums);

        // The first back press is answered with Cancel: the screen must stay open.
        upload.onBackPressed();
        ((AlertDialog) dialog(upload)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertFalse(upload.isFinishing());
        // The second back press is confirmed, which finishes the screen.
        upload.onBackPressed();
        confirm(upload, "Stop the backup in progress?");
        assertTrue(upload.isFinishing());

        // The held work runs only now, after the cancel; it must write nothing and open no dialog.
        for (Runnable r : held) {
            r.run();
        }
        assertEquals(new ArrayList<String>(), names(new File(Host.disk, "Backup/" + Build.MODEL + "/Camera")));
        assertNull("no rescan after the cancel", dialog(upload));
    }

    /**
     * Two failures, each ending in the "Backup failed" toast: first a file gone from storage, then
     * a device that does not answer.
     */
    @Test
    public void aPhotoBackupThatFailsSaysSo() throws Exception {
        File photo = phoneMedia("Camera", "a.jpg", false);
        Activity backup = Host.launch(BackUpActivity.class);
        backup.findViewById(R.id.zp_layout).performClick();
        PicDirActivity albums = (PicDirActivity) Host.follow(backup);
        // deleted from the phone after the albums were listed
        photo.delete();
        // The upload is started from an album list that was made while the file still existed.
        albums.findViewById(R.id.tab_1_layout).performClick(); // back up all photos
        Activity upload = Host.follow(albums);
        Host.waitFor(upload::isFinishing);
        assertEquals("Backup failed", ShadowToast.getTextOfLatestToast());

        // Clears the first toast so the second assertion cannot pass on the old text.
        ShadowToast.reset();
        // The photo is written back, so this time only the network can fail.
        Files.write(photo.toPath(), new byte[] {1});
        // nothing answers on this port
        MyConstants.DISK_URL = MyConstants.DISK_URL.replaceFirst("/$", ":9/");
        albums.findViewById(R.id.tab_1_layout).performClick();
        Activity again = Host.follow(albums);
        Host.waitFor(again::isFinishing);
        assertEquals("Backup failed", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The backup list is loaded as the screen opens, so a device that does not answer gives the
     * failure toast and an empty list.
     */
    @Test
    public void aContactBackupListThatCannotReachTheDeviceSaysSo() throws Exception {
        // nothing answers on this port
        MyConstants.DISK_URL = MyConstants.DISK_URL.replaceFirst("/$", ":9/");
        ContactActivity screen = contactScreen();
        assertEquals("Operation failed", ShadowToast.getTextOfLatestToast());
        assertEquals("", listed(screen));
    }

    /**
     * An empty provider: the backup is confirmed, answered with the "No contacts" toast, and no
     * file is written.
     */
    @Test
    public void aPhoneWithoutContactsGetsTheNoContactsToast() throws Exception {
        ContactActivity screen = contactScreen();
        screen.findViewById(R.id.contactBtn).performClick();
        confirm(screen, "Back up your contacts now?");
        Host.waitFor(() -> "No contacts".equals(ShadowToast.getTextOfLatestToast()));
        // Waits for the app's dialog to close before checking the folder.
        Host.waitFor(() -> dialog(screen) == null);
        assertEquals(new ArrayList<String>(), names(new File(Host.disk, "Backup/" + Build.MODEL + "/Contacts")));
    }

    // ---- helpers

    /** Opens the contacts backup screen from the backup screen and waits until its list is loaded. */
    private static ContactActivity contactScreen() throws Exception {
        Activity backup = Host.launch(BackUpActivity.class);
        backup.findViewById(R.id.txl_layout).performClick();
        ContactActivity screen = (ContactActivity) Host.follow(backup);
        // The screen counts as loaded once no fragment tagged "dialog" remains, which is when
        // dialog() returns null.
        Host.waitFor(() -> dialog(screen) == null);
        return screen;
    }

    /** What the contact backup list shows. */
    private static String listed(ContactActivity screen) {
        ListView list = screen.findViewById(R.id.contact_list);
        // No adapter means the list was never filled, as when the device cannot be reached; that
        // reads as an empty string.
        if (list.getAdapter() == null) {
            return "";
        }
        // populateItems makes Robolectric lay out the rows, so their texts can be read.
        shadowOf(list).populateItems();
        return Host.texts(list);
    }

    /** A contacts backup on the device. */
    private static void deviceVcf(String name, String content) throws Exception {
        // Backups are written straight onto the device's disk, in the folder the contacts screen
        // lists, without going through the app.
        File folder = new File(Host.disk, "Backup/" + Build.MODEL + "/Contacts");
        folder.mkdirs();
        Files.write(new File(folder, name).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns the i-th row after population; an index past the rows made gives null.
     */
    private static View row(ListView list, int i) {
        shadowOf(list).populateItems();
        return list.getChildAt(i);
    }

    /** Answers the app's question with OK, after checking that it asks what is expected. */
    private static void confirm(Activity a, String question) {
        // dialog() idles first, so a question posted by the preceding click is already attached.
        AlertDialog d = (AlertDialog) dialog(a);
        assertNotNull("no question asked", d);
        assertEquals(question, shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles after OK so the work the answer posts has run before the caller checks results.
        Host.idle();
    }

    /** Taps the grid cell of the file with the given name. */
    private static void clickCell(AbsListView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            // Cells are matched by the MyFile tagged on their select_img view, not by any text.
            MyFile f = (MyFile) cell.findViewById(R.id.select_img).getTag();
            if (f.getName().equals(name)) {
                // getChildAt counts visible children, so the adapter position adds the first
                // visible position: child 1 with first visible 0 is position 1.
                int position = grid.getFirstVisiblePosition() + i;
                grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
                Host.idle();
                return;
            }
        }
        // Fails the test when no visible cell carries the name.
        throw new AssertionError("no cell for " + name);
    }

    /** A photo or video on the phone's storage in the given album, with its MediaStore row. */
    private static File phoneMedia(String album, String name, boolean video) throws Exception {
        // Files go under DCIM/<album> on external storage, and Host.media records them with the
        // relative path DCIM/<album>.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/" + album);
        dir.mkdirs();
        File f = new File(dir, name);
        // The content is the file's own name, which backsUpTheSelectedAlbumsToTheDevice reads back
        // to check the copy.
        Files.write(f.toPath(), name.getBytes(StandardCharsets.UTF_8));
        // Videos get a row in the video table and everything else a row in the image table.
        return Host.media(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/" + album, f);
    }

    private static List<String> names(File dir) {
        List<String> names = new ArrayList<>();
        // listFiles returns null for a folder that does not exist, which gives an empty list, so
        // "nothing was backed up" needs no folder.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                names.add(f.getName());
            }
        }
        // Sorted, so comparisons do not depend on the order the file system lists files.
        names.sort(Comparator.naturalOrder());
        return names;
    }

    /** Clicks the row of the list that shows the text, as a tap on it would. */
    private static void clickRow(View list, String text) {
        AbsListView lv = (AbsListView) list;
        // Only a ListView is populated through its shadow; a grid must already have its children.
        if (lv instanceof ListView) {
            shadowOf((ListView) lv).populateItems();
        }
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            // Matches on contains, so the first row that includes the string wins; Camera(1) would
            // also match a row Camera(10).
            if (Host.texts(row).contains(text)) {
                int position = lv.getFirstVisiblePosition() + i;
                lv.performItemClick(row, position, lv.getItemIdAtPosition(position));
                Host.idle();
                return;
            }
        }
        // The message lists the text of the visible rows to show what was there.
        throw new AssertionError("no row shows " + text + " in:\n" + Host.texts(lv));
    }

    /** The dialog the app shows last (AbDialogUtil adds it under the tag "dialog"). */
    private static Dialog dialog(Activity a) {
        // Idles first, so a dialog posted by the last click is attached before the lookup.
        Host.idle();
        DialogFragment f = (DialogFragment) a.getFragmentManager().findFragmentByTag("dialog");
        // Null when no fragment is tagged "dialog"; a fragment whose dialog has not been created
        // also gives null.
        return f == null ? null : f.getDialog();
    }

    // ---- the phone's providers

    /**
     * The phone's contacts: raw contacts and their data rows as inserted; contacts answered with
     * their structured name, phones and e-mails with their contact id.
     */
    public static class Contacts extends ContentProvider {
        /**
         * Every data row in insertion order; names, phones and e-mails are told apart by MIMETYPE
         * and joined by RAW_CONTACT_ID.
         */
        final List<ContentValues> data = new ArrayList<>();
        /**
         * Last raw contact id handed out; the first insert returns 1.
         */
        private long rawContacts;

        @Override
        public boolean onCreate() {
            // Nothing to open: the rows live in the fields above.
            return true;
        }

        /** Adds a contact as the phone's own contacts app would. */
        void add(String name, String phone, String email) {
            // The raw contact insert only hands out the next id; no row is stored for it.
            long id = ContentUris.parseId(insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
            dataRow(id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name, null);
            dataRow(id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone,
                    ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            dataRow(id, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, email,
                    ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        }

        /**
         * data2 carries the phone or e-mail type and is null for names.
         */
        private void dataRow(long raw, String mimetype, String data1, Integer data2) {
            ContentValues v = new ContentValues();
            v.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
            v.put(ContactsContract.Data.MIMETYPE, mimetype);
            v.put(ContactsContract.Data.DATA1, data1);
            v.put(ContactsContract.Data.DATA2, data2);
            insert(ContactsContract.Data.CONTENT_URI, v);
        }

        /** The contacts by name, each as "name phone(type) email(type)". */
        List<String> all() {
            List<String> out = new ArrayList<>();
            for (ContentValues name : rows(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                StringBuilder sb = new StringBuilder(name.getAsString(ContactsContract.Data.DATA1));
                for (ContentValues d : data) {
                    // Takes rows of the same raw contact but another kind, so the name row itself
                    // is never appended.
                    if (d.getAsLong(ContactsContract.Data.RAW_CONTACT_ID).equals(name.getAsLong(ContactsContract.Data.RAW_CONTACT_ID))
                            && !d.getAsString(ContactsContract.Data.MIMETYPE).equals(name.getAsString(ContactsContract.Data.MIMETYPE))) {
                        sb.append(' ').append(d.getAsString(ContactsContract.Data.DATA1)).append('(')
                                .append(d.getAsString(ContactsContract.Data.DATA2)).append(')');
                    }
                }
                out.add(sb.toString());
            }
            // Sorting the lines makes the result independent of the order in which the app
            // inserted contacts.
            out.sort(Comparator.naturalOrder());
            return out;
        }

        private List<ContentValues> rows(String mimetype) {
            List<ContentValues> out = new ArrayList<>();
            for (ContentValues d : data) {
                if (mimetype.equals(d.getAsString(ContactsContract.Data.MIMETYPE))) {
                    out.add(d);
                }
            }
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor has exactly the columns the caller asked for; any column this provider
            // does not fill stays null.
            MatrixCursor c = new MatrixCursor(projection);
            String path = uri.getPath();
            // Contacts query: one row per name, ordered by display name, with _ID set to the raw
            // contact id, since this provider keeps no separate contact ids.
            if (path.equals(ContactsContract.Contacts.CONTENT_URI.getPath())) {
                List<ContentValues> names = rows(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                names.sort(Comparator.comparing(v -> v.getAsString(ContactsContract.Data.DATA1)));
                for (ContentValues n : names) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        row[i] = projection[i].equals(ContactsContract.Contacts._ID) ? n.get(ContactsContract.Data.RAW_CONTACT_ID)
                                : projection[i].equals(ContactsContract.Contacts.DISPLAY_NAME) ? n.get(ContactsContract.Data.DATA1) : null;
                    }
                    c.addRow(row);
                }
                return c;
            }
            // Phone and e-mail queries return all rows of that kind; selection and args are not
            // read, so each query returns every contact's rows.
            String mimetype = path.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.getPath())
                    ? ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                    : path.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI.getPath())
                            ? ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE : null;
            if (mimetype == null) {
                // Any other URI throws, so a query this provider does not model surfaces as an
                // exception.
                throw new UnsupportedOperationException(uri.toString());
            }
            for (ContentValues d : rows(mimetype)) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // CONTACT_ID maps to the raw contact id; other columns are read by name, and
                    // Phone.NUMBER and Email.ADDRESS are data1 while TYPE is data2, so they find
                    // the stored values.
                    row[i] = projection[i].equals(ContactsContract.RawContacts.CONTACT_ID) ? d.get(ContactsContract.Data.RAW_CONTACT_ID)
                            : d.get(projection[i]);
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Raw contact inserts only count up: the first gets id 1, the second 2.
            if (uri.getPath().equals(ContactsContract.RawContacts.CONTENT_URI.getPath())) {
                return ContentUris.withAppendedId(uri, ++rawContacts);
            }
            if (uri.getPath().equals(ContactsContract.Data.CONTENT_URI.getPath())) {
                // Data rows are stored as given, and the returned id is the new list size: the
                // third row gets id 3.
                data.add(values);
                return ContentUris.withAppendedId(uri, data.size());
            }
            throw new UnsupportedOperationException(uri.toString());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Reports 0 rows deleted and leaves the stored rows as they are.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Reports 0 rows updated; stored rows never change after insert.
            return 0;
        }
    }
}
