package com.welvelia.ons.util;

import android.content.SharedPreferences;

/**
 * The gift schedule: a gift becomes ready at the stored time "giftReadyAt".
 */
public final class GiftUtils {
    private static long giftReadyAt = -1;

    public static boolean isGiftActive() {
        return giftReadyAt > 0 && System.currentTimeMillis() >= giftReadyAt;
    }

    public static void scheduleGift(SharedPreferences prefs) {
        giftReadyAt = prefs.getLong("giftReadyAt", -1);
    }
}
