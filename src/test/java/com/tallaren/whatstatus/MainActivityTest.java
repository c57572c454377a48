package com.tallaren.whatstatus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchSeedsCounters() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SharedPreferences prefs = activity.getSharedPreferences("sharedPreference", Context.MODE_PRIVATE);
        assertEquals(1, prefs.getInt("adCounter", 0));
        assertEquals(1, prefs.getInt("rateCounter", 0));
        assertNotNull(activity.findViewById(R.id.adView));
    }
}
