package com.pritatec.idataair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Before
    public void setUp() throws Exception {
        Host.standIns();
    }

    @Test
    public void startScreenShowsTheVendorAdThenHome() throws Exception {
        Gg3Activity gg = Host.launch(Gg3Activity.class);
        Host.waitFor(() -> gg.findViewById(R.id.dan).getVisibility() == android.view.View.VISIBLE
                || shadowOf(gg).peekNextStartedActivity() != null);
        System.out.println(Host.texts(gg.getWindow().getDecorView()));
        Host.pass(5000);
        Activity home = Host.follow(gg);
        assertTrue(home instanceof MainActivity2);
    }
}
