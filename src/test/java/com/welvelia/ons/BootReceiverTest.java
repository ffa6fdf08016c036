package com.welvelia.ons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.TimeUnit;

/**
 * The boot broadcast re-arms the gift reminder only where the premium check (as written) says
 * the user is not premium.
 */
@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    private ShadowAlarmManager.ScheduledAlarm bootAndGetAlarm() {
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    @Test
    public void unsetSignatureCountsAsPremiumAndArmsNothing() {
        prefs.edit().putBoolean("giftNotifications", true).putLong("giftReadyAt", 5L).commit();
        assertNull(bootAndGetAlarm());
    }

    @Test
    public void signatureAboveBoundReArmsAPastGiftTwelveHoursOn() {
        long now = System.currentTimeMillis();
        long past = now - TimeUnit.HOURS.toMillis(1);
        prefs.edit().putBoolean("giftNotifications", true).putInt("premiumSignature", 400)
                .putLong("giftReadyAt", past).commit();
        ShadowAlarmManager.ScheduledAlarm alarm = bootAndGetAlarm();
        long expected = past + TimeUnit.HOURS.toMillis(12);
        assertEquals(expected, alarm.triggerAtTime);
        assertEquals(expected, prefs.getLong("giftReadyAt", -1));
    }

    @Test
    public void otherActionsAndGiftsOffAreIgnored() {
        prefs.edit().putBoolean("giftNotifications", false).putInt("premiumSignature", 400).commit();
        assertNull(bootAndGetAlarm());
        prefs.edit().putBoolean("giftNotifications", true).commit();
        new BootReceiver().onReceive(context, new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms().isEmpty());
    }
}
