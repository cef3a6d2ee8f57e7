package com.pritatec.idataair;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command runs this: the host's part and no more. It puts the phone on the device's
 * Wi-Fi, launches the launcher screen as Android would, follows it to the home screen and prints what
 * each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.standIns();
        Host.wifi("MiLi-D51A");
        Gg3Activity start = Host.launch(Gg3Activity.class);
        Host.waitFor(() -> start.findViewById(R.id.dan).getVisibility() == View.VISIBLE
                || shadowOf(start).peekNextStartedActivity() != null);
        show(start);
        Host.waitFor(() -> {
            Host.pass(500);
            return shadowOf(start).peekNextStartedActivity() != null;
        });
        Activity home = Host.follow(start);
        Host.waitFor(() -> {
            Host.pass(500);
            return SelfDefineApplication.getInstance().fileUtils != null;
        });
        Host.pass(500);
        show(home);
    }

    static void show(Activity screen) {
        System.out.println("=== " + screen.getClass().getSimpleName() + " shows:");
        System.out.println(Host.texts(screen.getWindow().getDecorView()));
    }
}
