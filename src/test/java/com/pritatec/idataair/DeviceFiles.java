package com.pritatec.idataair;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Environment;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritatec.idataair.bean.MyFile;
import com.pritatec.idataair.utils.StorageList;

import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * What the tests of the device's files share: the phone on the device's Wi-Fi as MainActivity2 leaves
 * it, files put on the device's disk, and the app's dialogs (fragments under the tag "dialog").
 */
final class DeviceFiles {
    static final String BSSID = "02:00:00:00:d5:1a";

    private DeviceFiles() {
    }

    static SelfDefineApplication app() {
        return SelfDefineApplication.getInstance();
    }

    /** Empties the device and connects the phone to it, as MainActivity2 does on the device's Wi-Fi. */
    static void connect() throws Exception {
        Host.standIns();
        Host.wifi("MiLi-D51A");
        SelfDefineApplication a = app();
        a.mac = BSSID;
        a.ssid = "MiLi-D51A";
        a.model = Host.device.model;
        a.fileUtils = null;
        a.totallength = 0;
        a.availablelength = 0;
        Host.mediaStore();
        phoneFree(500_000);
    }

    /** Gives the phone's storage this many free 4 KiB blocks of 1,000,000. */
    static void phoneFree(int blocks) {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, blocks, blocks);
    }

    /** Writes a file on the device's disk ("a/b.txt" is /webdav/a/b.txt). */
    static File put(String path, String content) throws Exception {
        File f = new File(Host.disk, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** n bytes of text. */
    static String fill(int n) {
        return "x".repeat(n);
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** The device tile's screen, once it shows the device's sizes. */
    static ExternalActivity external() throws Exception {
        ExternalActivity ea = Host.launch(ExternalActivity.class);
        Host.waitFor(() -> app().totallength > 0);
        Host.idle();
        return ea;
    }

    /** The dialog the activity showed last, once it is on screen. */
    static DialogFragment dialog(Activity a) throws Exception {
        Host.waitFor(() -> {
            a.getFragmentManager().executePendingTransactions();
            Fragment f = a.getFragmentManager().findFragmentByTag("dialog");
            return f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing();
        });
        return (DialogFragment) a.getFragmentManager().findFragmentByTag("dialog");
    }

    /** Waits until no dialog of the activity is on screen. */
    static void noDialog(Activity a) throws Exception {
        Host.waitFor(() -> {
            a.getFragmentManager().executePendingTransactions();
            Fragment f = a.getFragmentManager().findFragmentByTag("dialog");
            return f == null;
        });
    }

    /** The view of the dialog the activity showed last. */
    static View dialogView(Activity a) throws Exception {
        DialogFragment d = dialog(a);
        return d.getView() != null ? d.getView() : d.getDialog().getWindow().getDecorView();
    }

    /** Presses OK (or Cancel) in the activity's last alert. */
    static void answer(Activity a, boolean ok) throws Exception {
        AlertDialog d = (AlertDialog) dialog(a).getDialog();
        d.getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
    }

    /** Types the text over what the field holds, as a user does (the field keeps its Editable). */
    static void type(EditText field, String text) {
        Editable e = field.getText();
        e.replace(0, e.length(), text);
    }

    /** Taps the row of the list in the activity's last dialog that shows the text. */
    static void choose(Activity a, String text) throws Exception {
        ListView list = dialogView(a).findViewById(R.id.list);
        assertNotNull(list);
        tap(list, text);
    }

    /** Taps the row of the list that shows the text (rows are made as the adapter makes them). */
    static void tap(AdapterView<?> list, String text) {
        int i = row(list, text);
        if (i < 0) {
            throw new AssertionError("no row \"" + text + "\" in " + rows(list));
        }
        tap(list, i);
    }

    static void tap(AdapterView<?> list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        Host.idle();
    }

    static boolean longTap(AdapterView<?> list, String text) {
        int i = row(list, text);
        if (i < 0) {
            throw new AssertionError("no row \"" + text + "\" in " + rows(list));
        }
        View row = list.getAdapter().getView(i, null, list);
        AdapterView.OnItemLongClickListener l = list.getOnItemLongClickListener();
        boolean r = l.onItemLongClick(list, row, i, list.getAdapter().getItemId(i));
        Host.idle();
        return r;
    }

    /** Position of the first row whose texts contain the text, or -1. */
    static int row(AdapterView<?> list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (Host.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The texts of all rows, one row a line. */
    static String rows(AdapterView<?> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            sb.append(Host.texts(list.getAdapter().getView(i, null, list)).replace('\n', ' ').trim()).append('\n');
        }
        return sb.toString();
    }

    /** The list or grid on the pager's page at the position (the media screens' tabs). */
    static AdapterView<?> page(FragmentActivity a, int position) {
        androidx.fragment.app.Fragment f = a.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
        assertNotNull("page " + position, f);
        return adapterView(f.getView());
    }

    private static AdapterView<?> adapterView(View v) {
        if (v instanceof AdapterView) {
            return (AdapterView<?>) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                AdapterView<?> a = adapterView(((ViewGroup) v).getChildAt(i));
                if (a != null) {
                    return a;
                }
            }
        }
        return null;
    }

    /** The names of the files a media list shows (each row carries its MyFile as a tag), each followed by "|". */
    static String files(AdapterView<?> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            MyFile f = file(list.getAdapter().getView(i, null, list));
            sb.append(f == null ? "?" : f.getName()).append('|');
        }
        return sb.toString();
    }

    private static MyFile file(View v) {
        if (v.getTag() instanceof MyFile) {
            return (MyFile) v.getTag();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                MyFile f = file(((ViewGroup) v).getChildAt(i));
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The phone's own storage root, where the phone's file list opens. */
    static File phoneRoot() {
        return new File(new StorageList(Host.context()).getSdCardArray().get(0));
    }

    static File phoneFile(String path, String content) throws Exception {
        File f = new File(phoneRoot(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** Selects the named rows of a file list and presses a selection-bar button (tab_2 move, tab_3 copy, ...). */
    static void selectAndPress(FileListActivity fl, int button, String... rows) {
        fl.findViewById(R.id.title_right_layout).performClick();
        ListView list = fl.findViewById(R.id.file_listView);
        for (String r : rows) {
            DeviceFiles.tap(list, r);
        }
        fl.findViewById(button).performClick();
        Host.idle();
    }

    /** Opens the device's files by folder (the device screen's "all files" button). */
    static FileListActivity allFiles(ExternalActivity ea) throws Exception {
        ea.findViewById(R.id.allBtn).performClick();
        FileListActivity fl = (FileListActivity) Host.follow(ea);
        DeviceFiles.noDialog(fl);
        return fl;
    }

    static void newFolder(FileListActivity fl, String name) throws Exception {
        fl.findViewById(R.id.addBtn).performClick();
        View d = DeviceFiles.dialogView(fl);
        DeviceFiles.type(d.findViewById(R.id.folder_name), name);
        d.findViewById(R.id.right_btn).performClick();
        Host.idle();
    }

    /** The names the list shows, in order, each followed by "|". */
    static String names(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            sb.append(((TextView) row.findViewById(R.id.file_name_text)).getText()).append('|');
        }
        return sb.toString();
    }

    /** Opens the phone's files by folder (the phone screen's "all files" button). */
    static FileListActivity phoneFiles() throws Exception {
        InternalActivity ia = Host.launch(InternalActivity.class);
        ia.findViewById(R.id.allBtn).performClick();
        FileListActivity fl = (FileListActivity) Host.follow(ia);
        DeviceFiles.noDialog(fl);
        return fl;
    }

    /**
     * Answers the choice of destination that a move or copy opened: picks the row, opens the folder
     * (null: stays at the top) in the screen that comes up and presses its "here" button.
     */
    static FileListActivity sendTo(FileListActivity from, String row, String folder) throws Exception {
        choose(from, row);
        FileListActivity picker = (FileListActivity) Host.follow(from);
        noDialog(picker);
        if (folder != null) {
            tap((ListView) picker.findViewById(R.id.file_listView), folder);
            noDialog(picker);
        }
        picker.findViewById(R.id.title_right_layout).performClick();
        return picker;
    }

    /** The last dialog of this kind that the activity shows. */
    static <T extends DialogFragment> T shown(Activity a, Class<T> type) throws Exception {
        Object[] found = new Object[1];
        Host.waitFor(() -> {
            a.getFragmentManager().executePendingTransactions();
            found[0] = null;
            for (Fragment f : a.getFragmentManager().getFragments()) {
                if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null
                        && ((DialogFragment) f).getDialog().isShowing()) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }
}
