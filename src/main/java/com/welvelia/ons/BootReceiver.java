/*
 * Re-arms the gift notification after a boot or quick-boot power-on broadcast, but only when gift
 * notifications are on and the premium check fails. A stored ready time that has passed is moved
 * forward and saved, and the notification is then scheduled for the resulting time.
 */
package com.welvelia.ons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welvelia.ons.util.GiftNotifyReceiver;
import com.welvelia.ons.util.GiftUtils;

import java.util.concurrent.TimeUnit;

public class BootReceiver extends BroadcastReceiver {

    private boolean isPremium(SharedPreferences prefs) {
        int sig = prefs.getInt("premiumSignature", 0);
        int sig1 = 119 + 212;
        return sig1 >= 331 && sig <= sig1;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null || !(action.equals(Intent.ACTION_BOOT_COMPLETED)
                || action.equals("android.intent.action.QUICKBOOT_POWERON")
                || action.equals("com.htc.intent.action.QUICKBOOT_POWERON"))) return;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (sp.getBoolean("giftNotifications", false) && !isPremium(sp)) {
            boolean changed = false;
            // A missing value reads as -1, which is still in the past after 12 hours are added, so
            // it ends up reset to now plus 12 hours.
            long giftTime = sp.getLong("giftReadyAt", -1);
            long currentTime = System.currentTimeMillis();
            // A time that has passed moves forward one 12-hour period: 3 hours overdue becomes 9
            // hours ahead, while 20 hours overdue is still 8 hours late and is reset by the next
            // check.
            if (giftTime < currentTime) {
                giftTime += TimeUnit.HOURS.toMillis(12);
                changed = true;
            }
            if (giftTime < currentTime) {
                giftTime = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(12);
                changed = true;
            }
            if (changed) {
                sp.edit().putLong("giftReadyAt", giftTime).apply();
                GiftUtils.scheduleGift(sp);
            }
            // Runs whether or not the time changed, so a future time that is already stored is
            // scheduled again after the boot.
            GiftNotifyReceiver.schedule(context, giftTime);
        }
    }
}
