/*
 * Robolectric tests of the two start-up screens GgActivity and Gg2Activity. Each test starts from
 * Host.standIns and launches a screen. It waits until the screen shows an image or its skip view,
 * then advances fake time until the screen starts MainActivity2, and checks that the screen is
 * finishing. shownBitmap and nextScreen are shared by the tests. gg2OpensHomeOnlyOnce also lets
 * time run on after home has opened, to show that no second start follows.
 */
package com.pritatec.idataair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.pritatec.idataair.utils.IDataSharedUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/** The two start-up screens nothing opens, GgActivity and Gg2Activity (job 1's other screens). */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsStartScreensTest {

    @Before
    public void setUp() throws Exception {
        Host.standIns();
    }

    /**
     * Returns null while the image view holds no drawable or a drawable that is not a
     * BitmapDrawable, so waitFor keeps polling until a decoded bitmap is set.
     */
    static Bitmap shownBitmap(Activity a) {
        ImageView img = a.findViewById(R.id.gg_img);
        return img.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) img.getDrawable()).getBitmap() : null;
    }

    /** Lets fake time pass until the screen starts another one, and returns that. */
    static Intent nextScreen(Activity a) throws Exception {
        // Each poll moves the fake clock on by 500 ms, so delayed posts in the screen come due.
        // peek leaves the recorded start in place, and the get below consumes it.
        Host.waitFor(() -> {
            Host.pass(500);
            return shadowOf(a).peekNextStartedActivity() != null;
        });
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void ggShowsTheDeviceAdThenHome() throws Exception {
        // Writes a 40 by 30 PNG bitmap to Host.disk at ad/ad.jpg. The size assertions then show
        // that this file, and not some other image, is what the screen displays.
        new File(Host.disk, "ad").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(Host.disk, "ad/ad.jpg"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Host.wifi("MiLi-D51A");

        GgActivity gg = Host.launch(GgActivity.class);
        // Waits until a bitmap is shown before its size is checked, because the image may be set
        // after launch returns.
        Host.waitFor(() -> shownBitmap(gg) != null);
        assertEquals(40, shownBitmap(gg).getWidth());
        assertEquals(30, shownBitmap(gg).getHeight());

        Intent home = nextScreen(gg);
        assertEquals(MainActivity2.class.getName(), home.getComponent().getClassName());
        assertTrue(gg.isFinishing());
    }

    @Test
    public void gg2ShowsTheVendorAdThenHome() throws Exception {
        Gg2Activity gg = Host.launch(Gg2Activity.class);
        Host.waitFor(() -> gg.findViewById(R.id.dan).getVisibility() == View.VISIBLE);
        assertEquals(96, shownBitmap(gg).getWidth());
        // Matches the countdown text exactly, two spaces included.
        assertTrue(Host.texts(gg.getWindow().getDecorView()).contains("3s  Skip"));

        Intent home = nextScreen(gg);
        assertEquals(MainActivity2.class.getName(), home.getComponent().getClassName());
        assertTrue(gg.isFinishing());
    }

    /** Home opens once: after a skip, and after ad type 0 while the vendor's ad still comes in behind it. */
    @Test
    public void gg2OpensHomeOnlyOnce() throws Exception {
        // Built with a controller instead of Host.launch so the test can drive the activity
        // through pause, stop and destroy after the skip.
        ActivityController<Gg2Activity> skipped = Robolectric.buildActivity(Gg2Activity.class).setup();
        Gg2Activity gg = skipped.get();
        Host.waitFor(() -> gg.findViewById(R.id.dan).getVisibility() == View.VISIBLE);
        gg.findViewById(R.id.t_text).performClick();
        assertEquals(MainActivity2.class.getName(), shadowOf(gg).getNextStartedActivity().getComponent().getClassName());
        skipped.pause().stop().destroy();
        // Four seconds of fake time after destroy; a null next start shows that no pending timer
        // opens home a second time.
        Host.pass(4000);
        assertNull(shadowOf(gg).getNextStartedActivity());

        Host.device.adType = "0";
        // Clears the saved pref so the wait below ends only once this launch has stored a fresh
        // value. By then home has already started, and the 4000 ms pass checks that the late
        // result does not start it again.
        IDataSharedUtil.putString(Host.context(), "gg_type", "");
        Gg2Activity zero = Host.launch(Gg2Activity.class);
        Host.waitFor(() -> !IDataSharedUtil.getString(Host.context(), "gg_type").isEmpty());
        assertEquals(MainActivity2.class.getName(), shadowOf(zero).getNextStartedActivity().getComponent().getClassName());
        Host.pass(4000);
        assertNull(shadowOf(zero).getNextStartedActivity());
    }

    @Test
    public void adTypeZeroGoesStraightHome() throws Exception {
        Host.device.adType = "0";
        Host.wifi("MiLi-D51A");
        // Each class is launched fresh with adType "0". The wait requires both a started screen
        // and finishing, so a start that comes before finish still passes only once both hold.
        for (Class<? extends Activity> type : new Class[]{GgActivity.class, Gg2Activity.class}) {
            Activity gg = Host.launch(type);
            Host.waitFor(() -> shadowOf(gg).peekNextStartedActivity() != null && gg.isFinishing());
            assertEquals(MainActivity2.class.getName(),
                    shadowOf(gg).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
