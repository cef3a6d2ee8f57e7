package com.pritatec.idataair;

import android.app.Activity;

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
        Activity screen = Host.launch(Gg3Activity.class);
        while (screen != null) {
            Host.pass(1000);
            Thread.sleep(500);
            Host.pass(1000);
            System.out.println("=== " + screen.getClass().getSimpleName() + " shows:");
            System.out.println(Host.texts(screen.getWindow().getDecorView()));
            Activity next = Host.follow(screen);
            if (next == null && !screen.isFinishing()) {
                Host.pass(5000);
                next = Host.follow(screen);
            }
            screen = next;
        }
    }
}
