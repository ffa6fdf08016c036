package com.welvelia.ons;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void appStarts() {
        Context c = RuntimeEnvironment.getApplication();
        assertEquals("com.welvelia.ons", c.getPackageName());
        assertEquals("Notification Shade", c.getString(R.string.app_name));
    }
}
