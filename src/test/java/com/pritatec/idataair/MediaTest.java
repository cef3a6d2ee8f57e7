/*
 * Drives the app's picture viewer, music player, music bar and video player under Robolectric,
 * from the phone's and the device's "all files" lists. Each test writes files to the phone storage
 * or the device folder and registers them with ShadowMediaPlayer. It opens a list and taps a row
 * to reach the screen. Music runs in PlayerService, which runService starts and stops by replaying
 * the requests the app recorded on the application shadow. A create listener collects every
 * MediaPlayer in a static list, so the last entry is the player the app uses now. setUp resets
 * that shared state before each test.
 */
package com.pritatec.idataair;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.pritatec.idataair.service.PlayerService;
import com.pritatec.idataair.utils.IDataSharedUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Pictures, music and video (jobs 31-34): the full-screen viewer, the music player and its
 * service, the music bar of the other screens and the video player, each for a phone file and a
 * device file, opened from the "all files" lists of the phone and of the device.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /**
     * Phone storage root for the current test, set in setUp; phoneList and the assertions build
     * every phone path from it.
     */
    private static File phone;
    /**
     * The one PlayerService under test. runService builds it on the first start request and sets
     * it back to null when a stop request destroys it, so null means no service is running, which
     * the music-bar test checks.
     */
    private static ServiceController<PlayerService> service;
    /**
     * Every MediaPlayer Robolectric creates, in creation order. lastPlayer and assertShowsTime
     * read the last entry, so a new track or video that builds a new player takes over as the one
     * checked.
     */
    private static final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Host.standIns();
        phone = Host.phoneStorage();
        // The lists sort by name (the sort popup's third entry), which puts names in reverse order.
        IDataSharedUtil.putInt(Host.context(), "sort_type", 2);
        // The static fields outlive a test. Clearing them stops runService from reusing an earlier
        // test's controller and lastPlayer from seeing players of earlier tests.
        service = null;
        players.clear();
        // Lets the tests reach the players the app creates inside its own code, without holding a
        // reference to them.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
    }

    // ---- screens -------------------------------------------------------------------------

    /** Writes the files into the phone's storage and opens its "all files" list from the phone screen. */
    private static FileListActivity phoneList(String... names) throws Exception {
        // Each file holds "phone <name>", so a phone file can be told apart from a device file of
        // the same name.
        for (String n : names) {
            Files.write(new File(phone, n).toPath(), ("phone " + n).getBytes(StandardCharsets.UTF_8));
            // Registers a 5000 ms track for the path; the shadow player accepts only registered
            // sources. This duration is where the "00:05" total in the music test comes from.
            media(new File(phone, n).getPath(), 5000);
        }
        InternalActivity in = Host.launch(InternalActivity.class);
        in.findViewById(R.id.allBtn).performClick();
        // listed waits for the rows, because the list loads after the screen opens.
        return listed((FileListActivity) Host.follow(in));
    }

    /** Puts the files on the device and opens its "all files" list from the device screen. */
    private static FileListActivity deviceList(String... names) throws Exception {
        for (String n : names) {
            // The device serves the files written into Host.disk. media registers the file's URL
            // rather than a path, because the app streams device files from that URL.
            Files.write(new File(Host.disk, n).toPath(), ("device " + n).getBytes(StandardCharsets.UTF_8));
            media(deviceUrl(n), 5000);
        }
        // The device screen is opened only after joining this network name, the same one stored as
        // ssid below.
        Host.wifi("MiLi-D51A");
        // What MainActivity2 records on joining the device's Wi-Fi.
        SelfDefineApplication.getInstance().mac = "02:00:00:00:d5:1a";
        SelfDefineApplication.getInstance().ssid = "MiLi-D51A";
        ExternalActivity ex = Host.launch(ExternalActivity.class);
        ex.findViewById(R.id.allBtn).performClick();
        return listed((FileListActivity) Host.follow(ex));
    }

    /**
     * Waits for an adapter and at least one laid-out child. open walks getChildAt, so rows must be
     * bound views, not only adapter items.
     */
    private static FileListActivity listed(FileListActivity list) throws Exception {
        ListView lv = list.findViewById(R.id.file_listView);
        Host.waitFor(() -> lv.getAdapter() != null && lv.getChildCount() > 0);
        return list;
    }

    /** Taps the row showing the name and launches the screen it opens. */
    private static Activity open(FileListActivity list, String name) throws Exception {
        // Only the laid-out children are searched; this is enough for the few files these tests
        // list.
        ListView lv = list.findViewById(R.id.file_listView);
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            if (name.equals(text(row, R.id.file_name_text))) {
                lv.performItemClick(row, i, 0);
                // Idling first runs the click's posted work, so the started activity is recorded
                // before Host.follow reads it.
                Host.idle();
                return Host.follow(list);
            }
        }
        // fail throws an AssertionError, so the null return after it is never reached.
        fail(name + " not listed: " + Host.texts(lv));
        return null;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Searches from the decor view, so the same lookup serves whole screens and single rows.
     */
    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Answers the app's OK / Cancel dialog. */
    private static void answer(Activity a, boolean ok) {
        // A DialogFragment that was just shown is only findable by its tag once the pending
        // transactions have run. Without this step, the lookup can return null right after the
        // tap.
        a.getFragmentManager().executePendingTransactions();
        DialogFragment f = (DialogFragment) a.getFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) f.getDialog()).getButton(ok ? DialogInterface.BUTTON_POSITIVE
                : DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work the button posts, such as a delete, before the caller checks the outcome.
        Host.idle();
    }

    /** The file the share sheet the screen opened hands to the chosen app. */
    private static void assertShared(Activity a, File file) throws Exception {
        // getNextStartedActivity consumes the recorded intent, so each call checks the next screen
        // the activity started.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real ACTION_SEND intent in EXTRA_INTENT. Its stream is compared
        // as a file: URI, so a shared copy must sit at exactly the expected path.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** The viewer's picture is the 4:3 one, not the square placeholder. */
    private static void assertShowsPicture(Activity viewer) throws Exception {
        ImageView shown = viewer.findViewById(R.id.id_photoView);
        // Holds only for a 4:3 image: 640x480 gives 1920 == 1920, while a square 100x100 gives 300
        // != 400. The wait therefore ends only when the real picture replaces the placeholder.
        Host.waitFor(() -> shown.getDrawable().getIntrinsicWidth() * 3 == shown.getDrawable().getIntrinsicHeight() * 4);
    }

    @SuppressWarnings("unchecked")
    private static Set<String> favourites(String key) {
        Object map = IDataSharedUtil.readObject(Host.context(), key);
        // Nothing saved counts as no favourites. The keys are the stored paths or URL paths, so
        // tests compare them directly with Set.of values.
        return map == null ? Set.of() : ((HashMap<String, ?>) map).keySet();
    }

    // ---- media -----------------------------------------------------------------------------

    /** The URL under which the app streams a file of the device's root folder. */
    private static String deviceUrl(String name) {
        // The system property idataair.device holds the device's base URL, and files of its root
        // folder are served under /webdav/.
        return System.getProperty("idataair.device") + "/webdav/" + name;
    }

    /** What the stand-in serves at the URL. */
    private static String served(String url) throws Exception {
        // Reads the whole body, so a test can check that the URL returns exactly what deviceList
        // wrote, for example "device d.mp3".
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Robolectric's MediaPlayer plays only sources it was told about. */
    private static MediaInfo media(String source, int duration) {
        // The second MediaInfo argument is the preparation delay in ms, so prepare completes at
        // once and only the duration matters.
        MediaInfo info = new MediaInfo(duration, 0);
        // Keyed by DataSource, the same form assertSource compares, so a path and a URL are
        // separate entries.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), info);
        return info;
    }

    private static ShadowMediaPlayer lastPlayer() {
        // Throws if no player has been created yet, so callers use it only after playback was
        // requested.
        return shadowOf(players.get(players.size() - 1));
    }

    private static void assertSource(String source) {
        assertEquals(DataSource.toDataSource(source), lastPlayer().getDataSource());
    }

    /** Runs the start and stop requests the app made for PlayerService, as Android would. */
    private static void runService() {
        Application app = (Application) Host.context();
        Intent i;
        // Drains every start request in order. The first one builds and creates the service; later
        // ones reach the same instance with their own intent, as repeated startService calls do on
        // Android.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(PlayerService.class, i).create();
            }
            service.withIntent(i).startCommand(0, 1);
        }
        // The stop request is handled after all starts, and only one stop is read per call.
        // Destroying the service drops the controller, so the next start builds a fresh service.
        if (shadowOf(app).getNextStoppedService() != null && service != null) {
            service.destroy();
            service = null;
        }
        // Lets the broadcasts and posted updates from the service reach the open screens.
        Host.idle();
    }

    /** The player shows the time the service last broadcast: under a second behind, and not the start. */
    private static void assertShowsTime(PlayMusicActivity p) {
        int at = players.get(players.size() - 1).getCurrentPosition();
        int shown = ((SeekBar) p.findViewById(R.id.seekbar)).getProgress();
        // The shown value must be positive and within (at - 1000, at]. At 1500 ms, any value from
        // 501 to 1500 passes, while 0 (the start) and 500 (a full second old) fail.
        assertTrue(shown + " at " + at, shown > 0 && shown > at - 1000 && shown <= at);
        // The label must be formatTime of the bar's own progress, so the label and the bar come
        // from the same update.
        assertEquals(PlayMusicActivity.formatTime(shown), text(p, R.id.currentTime));
    }

    /** Drags the seek bar's thumb to the given share of its width. */
    private static int seek(SeekBar bar, float share) {
        // The down and up events share one time and one point, a tap with no drag. x is the given
        // share of the bar's full width, for example 0.7 of the width.
        long t = SystemClock.uptimeMillis();
        float x = bar.getWidth() * share;
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        // Returns the progress the bar computed itself, which the caller then compares with the
        // player's position.
        return bar.getProgress();
    }

    // ---- job 31: pictures --------------------------------------------------------------------

    @Test
    public void pictureViewerSwipesSharesFavouritesAndDeletes() throws Exception {
        FileListActivity list = phoneList("a.jpg", "b.jpg");
        ImgGalleryActivity viewer = (ImgGalleryActivity) open(list, "a.jpg");
        ViewPager pager = viewer.findViewById(R.id.imgViewPager);
        // The pager holds every picture of the listed folder, not only the one tapped.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem()); // listed b, a

        pager.setCurrentItem(0); // swipe back to b.jpg
        Host.idle();
        viewer.findViewById(R.id.tab_2).performClick();
        // Phone favourites are keyed by the file's absolute path under img_coll_key.
        assertEquals(Set.of(new File(phone, "b.jpg").getPath()), favourites("img_coll_key"));
        viewer.findViewById(R.id.tab_1).performClick();
        assertShared(viewer, new File(phone, "b.jpg"));

        // Deleting one of two pictures leaves the viewer open on the other. The test waits because
        // the adapter shrinks only after the confirmed delete has run.
        viewer.findViewById(R.id.tab_3).performClick();
        answer(viewer, true);
        Host.waitFor(() -> pager.getAdapter().getCount() == 1);
        assertFalse(new File(phone, "b.jpg").exists());
        assertFalse(viewer.isFinishing());
        // Deleting the last remaining picture closes the viewer.
        viewer.findViewById(R.id.tab_3).performClick();
        answer(viewer, true);
        Host.waitFor(viewer::isFinishing);
        assertFalse(new File(phone, "a.jpg").exists());

        // Host.jpeg overwrites c.jpg on the device with a real picture and returns its bytes,
        // which are later compared with the downloaded copy.
        byte[] photo = Host.jpeg(new File(Host.disk, "c.jpg"));
        ImgGalleryActivity dv = (ImgGalleryActivity) open(deviceList(), "c.jpg");
        assertShowsPicture(dv);
        dv.findViewById(R.id.tab_2).performClick();
        // Device favourites are keyed by the URL path. The key name ends with the MAC stored in
        // deviceList, so each device keeps its own set.
        assertEquals(Set.of("/webdav/c.jpg"), favourites("img_idata_coll_key02:00:00:00:d5:1a"));
        dv.findViewById(R.id.tab_1).performClick();
        // Sharing a device picture downloads it first, so the chooser starts only after the
        // download has finished.
        Host.waitFor(() -> shadowOf(dv).peekNextStartedActivity() != null);
        // The download lands in iDataAir/ under the external cache dir, and its bytes must equal
        // the device file's.
        File copy = new File(dv.getExternalCacheDir(), "iDataAir/c.jpg");
        assertShared(dv, copy);
        assertArrayEquals(photo, Files.readAllBytes(copy.toPath()));
        dv.findViewById(R.id.tab_3).performClick();
        answer(dv, true);
        Host.waitFor(dv::isFinishing);
        assertFalse(new File(Host.disk, "c.jpg").exists());
    }

    @Test
    public void pictureViewerShowsAPhonePictureKeepsItWhenDeleteIsCancelledAndUnfavouritesOnASecondTap() throws Exception {
        FileListActivity list = phoneList("a.jpg");
        // Replaces the listed text file with a real picture before the viewer opens it, so
        // assertShowsPicture has a 4:3 image to find.
        Host.jpeg(new File(phone, "a.jpg"));
        ImgGalleryActivity viewer = (ImgGalleryActivity) open(list, "a.jpg");
        assertShowsPicture(viewer);
        viewer.findViewById(R.id.tab_3).performClick();
        answer(viewer, false);
        // Gives a posted delete a second to run, if one was wrongly posted, before checking that
        // the file is still there.
        Host.pass(1000);
        assertTrue(new File(phone, "a.jpg").exists());
        assertFalse(viewer.isFinishing());

        viewer.findViewById(R.id.tab_2).performClick();
        assertEquals(Set.of(new File(phone, "a.jpg").getPath()), favourites("img_coll_key"));
        // A second tap removes the favourite, leaving an empty set rather than a null entry.
        viewer.findViewById(R.id.tab_2).performClick();
        assertEquals(Set.of(), favourites("img_coll_key"));
    }

    // ---- job 32: music -----------------------------------------------------------------------

    @Test
    public void musicPlaysPausesContinuesSkipsAndSeeks() throws Exception {
        Application app = (Application) Host.context();
        // Listed c, b, a: c is the first track and a the last.
        FileListActivity list = phoneList("a.mp3", "b.mp3", "c.mp3");
        PlayMusicActivity player = (PlayMusicActivity) open(list, "c.mp3");
        // The screen only requests the service; playback begins once runService delivers that
        // request.
        runService();
        // Two seconds of clock on the 5000 ms track show as 00:02 of 00:05.
        Host.pass(2000);
        assertSource(new File(phone, "c.mp3").getPath());
        assertEquals("c.mp3", text(player, R.id.music_name));
        assertEquals("00:02", text(player, R.id.currentTime));
        assertEquals("00:05", text(player, R.id.allTime));

        // Pausing freezes the time: two more seconds still show 00:02.
        player.findViewById(R.id.playBtn).performClick();
        runService();
        Host.pass(2000);
        assertEquals("00:02", text(player, R.id.currentTime));
        // Resuming from 2 s and playing one more second shows 00:03.
        player.findViewById(R.id.playBtn).performClick();
        runService();
        Host.pass(1000);
        assertEquals("00:03", text(player, R.id.currentTime));

        // Previous on the first track sends no request and keeps the name.
        player.findViewById(R.id.prevBtn).performClick();
        assertNull(shadowOf(app).peekNextStartedService());
        assertEquals("c.mp3", text(player, R.id.music_name));
        // Two taps on next go c to b to a, each change handled by the service.
        player.findViewById(R.id.nextBtn).performClick();
        runService();
        player.findViewById(R.id.nextBtn).performClick();
        runService();
        assertSource(new File(phone, "a.mp3").getPath());
        assertEquals("a.mp3", text(player, R.id.music_name));
        // Next on the last track does nothing, so the list does not wrap here.
        player.findViewById(R.id.nextBtn).performClick();
        assertNull(shadowOf(app).peekNextStartedService());
        assertEquals("a.mp3", text(player, R.id.music_name));
        player.findViewById(R.id.prevBtn).performClick();
        runService();
        assertSource(new File(phone, "b.mp3").getPath());
        assertEquals("b.mp3", text(player, R.id.music_name));

        // 0.7 of the bar on a 5000 ms track; a value above 3000 shows the tap landed past the
        // middle.
        int to = seek(player.findViewById(R.id.seekbar), 0.7f);
        assertTrue(to > 3000);
        runService();
        // Once the service has handled the seek, the player sits exactly at the bar's progress.
        assertEquals(to, players.get(players.size() - 1).getCurrentPosition());
        Host.pass(1000);
        // One more second of play adds 1000 ms to the shown time.
        assertEquals(PlayMusicActivity.formatTime(to + 1000), text(player, R.id.currentTime));

        FileListActivity device = deviceList("d.mp3");
        PlayMusicActivity dp = (PlayMusicActivity) open(device, "d.mp3");
        runService();
        Host.pass(1500);
        // The device track plays from its URL, and served confirms that the URL returns the device
        // file's body.
        assertSource(deviceUrl("d.mp3"));
        assertEquals("device d.mp3", served(deviceUrl("d.mp3")));
        assertEquals("d.mp3", text(dp, R.id.music_name));
        assertShowsTime(dp);
    }

    @Test
    public void eachPlayModeDecidesWhatFollowsTheEndOfATrack() throws Exception {
        // Listed c, b, a; the stored mode is none yet, which plays as "repeat all", so the first
        // tap moves on to "play in order".
        PlayMusicActivity player = (PlayMusicActivity) open(phoneList("a.mp3", "b.mp3", "c.mp3"), "a.mp3");
        runService();
        View mode = player.findViewById(R.id.playStyleBtn);

        // Each tap moves to the next mode and toasts its name. The asserted order is the cycle the
        // code steps through.
        mode.performClick();
        assertEquals(player.getString(R.string.sxbf), ShadowToast.getTextOfLatestToast());
        mode.performClick();
        assertEquals(player.getString(R.string.sjbf), ShadowToast.getTextOfLatestToast());
        mode.performClick();
        assertEquals(player.getString(R.string.dqxh), ShadowToast.getTextOfLatestToast());
        // After the third tap, 5.5 s runs past the 5 s end of a.mp3, and the same track is playing
        // again.
        Host.pass(5500);
        assertEquals("a.mp3", text(player, R.id.music_name));
        assertSource(new File(phone, "a.mp3").getPath());
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer().getState());

        // With the fourth mode, the end of a.mp3, the last track, is followed by c.mp3, the first.
        mode.performClick();
        assertEquals(player.getString(R.string.lbxh), ShadowToast.getTextOfLatestToast());
        Host.pass(5000);
        assertEquals("c.mp3", text(player, R.id.music_name));
        assertSource(new File(phone, "c.mp3").getPath());

        // With the fifth mode, c.mp3 is followed by b.mp3. After a skip to a.mp3, the last track,
        // playback ends in PLAYBACK_COMPLETED with nothing following.
        mode.performClick();
        assertEquals(player.getString(R.string.sxbf), ShadowToast.getTextOfLatestToast());
        Host.pass(5000);
        assertEquals("b.mp3", text(player, R.id.music_name));
        player.findViewById(R.id.nextBtn).performClick();
        runService();
        Host.pass(5500);
        assertEquals("a.mp3", text(player, R.id.music_name));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, lastPlayer().getState());

        mode.performClick();
        assertEquals(player.getString(R.string.sjbf), ShadowToast.getTextOfLatestToast());
        // The chosen mode is stored under play_style.
        assertEquals(4, IDataSharedUtil.getInt(player, "play_style"));
        // In this mode any of the three tracks may follow, so the test accepts any name but
        // requires playback to go on.
        player.findViewById(R.id.prevBtn).performClick();
        runService();
        Host.pass(5000);
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer().getState());
        assertTrue(Set.of("a.mp3", "b.mp3", "c.mp3").contains(text(player, R.id.music_name)));
    }

    @Test
    public void pausedSeekStaysPausedAndTheCurrentListRowDoesNotRestart() throws Exception {
        Application app = (Application) Host.context();
        PlayMusicActivity player = (PlayMusicActivity) open(phoneList("a.mp3", "b.mp3"), "b.mp3");
        runService();
        Host.pass(1000);
        // Pauses after one second, so the seek below happens while paused.
        player.findViewById(R.id.playBtn).performClick();
        runService();
        int to = seek(player.findViewById(R.id.seekbar), 0.6f);
        runService();
        Host.pass(2000);
        // Two seconds after the seek, the player is still paused at exactly the seek target:
        // seeking does not resume playback.
        assertEquals(ShadowMediaPlayer.State.PAUSED, lastPlayer().getState());
        assertEquals(to, players.get(players.size() - 1).getCurrentPosition());

        player.findViewById(R.id.playListBtn).performClick();
        ListView rows = player.findViewById(R.id.music_list);
        // Row 0 is b.mp3, the track already playing, because the list runs b, a. Tapping it sends
        // no request and only hides the playlist.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertNull(shadowOf(app).peekNextStartedService());
        assertEquals(View.GONE, player.findViewById(R.id.music_list_layout).getVisibility());
        player.findViewById(R.id.playListBtn).performClick();
        // Row 1 is a.mp3, a different track, so the service gets a start request.
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        runService();
        assertEquals("a.mp3", text(player, R.id.music_name));
        assertSource(new File(phone, "a.mp3").getPath());
    }

    // ---- job 33: the music bar ---------------------------------------------------------------

    @Test
    public void musicBarShowsTheTrackReopensThePlayerAndStopsIt() throws Exception {
        Application app = (Application) Host.context();
        PlayMusicActivity dp = (PlayMusicActivity) open(deviceList("remote.mp3"), "remote.mp3");
        runService();
        // Finishing the player screen leaves the service running, and the service is what the bar
        // reads.
        dp.finish();
        ExternalActivity external = Host.launch(ExternalActivity.class);
        Host.pass(1000);
        assertEquals(View.VISIBLE, external.findViewById(R.id.play_music_layout).getVisibility());
        // The bar shows the track name without its extension.
        assertEquals("remote", text(external, R.id.play_name));

        // The phone track replaces the device track in the same service.
        PlayMusicActivity pp = (PlayMusicActivity) open(phoneList("local.mp3"), "local.mp3");
        runService();
        pp.finish();
        InternalActivity internal = Host.launch(InternalActivity.class);
        Host.pass(1000);
        View bar = internal.findViewById(R.id.play_music_layout);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("local", text(internal, R.id.play_name));

        // Tapping the bar's name reopens the player without a new start request, so playback is
        // not restarted.
        internal.findViewById(R.id.play_name_layout).performClick();
        PlayMusicActivity again = (PlayMusicActivity) Host.follow(internal);
        assertNull(shadowOf(app).peekNextStartedService());
        Host.pass(1000);
        assertEquals("local.mp3", text(again, R.id.music_name));
        String time = text(again, R.id.currentTime);
        assertNotEquals("0:00", time);

        // Close stops the service. runService destroys it, and the bar hides and stays hidden; the
        // reopened player's time no longer moves.
        internal.findViewById(R.id.close_Btn_layout).performClick();
        runService();
        assertNull(service);
        assertEquals(View.GONE, bar.getVisibility());
        Host.pass(2000);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(time, text(again, R.id.currentTime));
    }

    // ---- job 34: video -----------------------------------------------------------------------

    @Test
    public void videoPlaysAPhoneFileAndStreamsADeviceFile() throws Exception {
        KsPlayerActivity video = (KsPlayerActivity) open(phoneList("clip.mp4"), "clip.mp4");
        Host.pass(1500);
        assertSource(new File(phone, "clip.mp4").getPath());
        // The controller shows position / duration: one second into the 5 s registered for the
        // file.
        assertTrue(Host.texts(video.getWindow().getDecorView()).contains("00:01 / 00:05"));

        // The first back press only toasts a warning.
        String warning = video.getString(R.string.config_exit_video);
        video.onBackPressed();
        assertEquals(warning, ShadowToast.getTextOfLatestToast());
        assertFalse(video.isFinishing());
        // 2.1 s later the next press warns again instead of closing.
        Host.pass(2100);
        ShadowToast.reset();
        video.onBackPressed();
        assertEquals(warning, ShadowToast.getTextOfLatestToast());
        assertFalse(video.isFinishing());
        // A second press soon after a warning finishes the screen.
        video.onBackPressed();
        assertTrue(video.isFinishing());

        FileListActivity device = deviceList("film.mp4");
        // An IO error is scheduled 2 s into the device stream.
        media(deviceUrl("film.mp4"), 5000).scheduleErrorAtOffset(2000, MediaPlayer.MEDIA_ERROR_UNKNOWN,
                MediaPlayer.MEDIA_ERROR_IO);
        KsPlayerActivity stream = (KsPlayerActivity) open(device, "film.mp4");
        // At 1.5 s the stream is still playing. One second later the error has fired, so the
        // screen toasts "play error" and closes.
        Host.pass(1500);
        assertSource(deviceUrl("film.mp4"));
        assertEquals("device film.mp4", served(deviceUrl("film.mp4")));
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer().getState());
        assertFalse(stream.isFinishing());
        Host.pass(1000);
        assertEquals("play error", ShadowToast.getTextOfLatestToast());
        assertTrue(stream.isFinishing());
    }
}
