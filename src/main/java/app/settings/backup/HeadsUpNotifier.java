package app.settings.backup;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.media.IRingtonePlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;

import com.welvelia.shades.R;
import com.welvelia.shades.stack.NotificationRecord;

/**
 * Reposts a captured notification on the HEADS_UP_HELPER channel and plays its sound or vibration
 * here, following the source channel's settings.
 */
@SuppressLint("NewApi")
public final class HeadsUpNotifier {
    public final Context context;
    public final NotificationManager notificationManager;
    public final AudioManager audioManager;
    public final Vibrator vibrator;
    /**
     * Tags ringtone playback from this instance; stopAlerts passes the same token, so it stops
     * only sounds started by this instance.
     */
    public final Binder token = new Binder();
    /**
     * Set when the system's copy is left in place: the repost then goes out on the panel's
     * handler without taking the notification over.
     */
    public static boolean isDirectMode;

    public HeadsUpNotifier(Context context) {
        this.context = context;
        this.notificationManager = context.getSystemService(NotificationManager.class);
        this.audioManager = context.getSystemService(AudioManager.class);
        this.vibrator = context.getSystemService(Vibrator.class);
    }

    /**
     * Tints a grey copy of the drawable. Copying through the constant state and mutate() keeps the
     * tint off the source drawable and off anything sharing its state. Null or zero-sized
     * drawables fall back to the bundled icon.
     */
    public static void applySmallIcon(Notification.Builder builder, Drawable drawable) {
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            Drawable copy = drawable.getConstantState().newDrawable().mutate();
            copy.setColorFilter(0xffa1a1a1, PorterDuff.Mode.SRC_IN);
            builder.setSmallIcon(Icon.createWithBitmap(AppUtils.drawableToBitmap(copy)));
        } else {
            builder.setSmallIcon(R.drawable.ic_headsup_notification_icon);
        }
    }

    /**
     * alertAsGroup also posts a group summary. A non-null channel is the source notification's
     * channel and decides the sound and vibration.
     */
    public final void postHeadsUp(NotificationRecord sbn,
                                  boolean alertAsGroup, NotificationChannel channel) {
        final Notification n = sbn.getNotification();
        Notification.Builder gather = new Notification.Builder(context, "HEADS_UP_HELPER");

        Drawable smallIcon = sbn.getNotification().getSmallIcon() != null
                ? sbn.getNotification().getSmallIcon().loadDrawable(context) : null;
        applySmallIcon(gather, smallIcon);
        gather.setLargeIcon(n.largeIcon).setContentIntent(n.contentIntent).setColor(n.color);

        Uri soundUri;
        long[] pattern;
        // Channel settings win over the notification's own fields, except in the legacy case
        // below.
        if (channel != null) {
            soundUri = channel.getSound();
            pattern = channel.shouldVibrate() ? channel.getVibrationPattern() : null;
            int targetSdk = sbn.getPackageContext(context)
                    .getApplicationInfo().targetSdkVersion;
            // Legacy apps posting to the default channel keep their own sound and vibration unless the user locked them
            if (NotificationChannel.DEFAULT_CHANNEL_ID.equals(channel.getId())
                    && targetSdk < Build.VERSION_CODES.O) {
                if ((channel.getUserLockedFields()
                        & NotificationChannel.USER_LOCKED_SOUND) == 0) {
                    soundUri = (n.defaults & Notification.DEFAULT_SOUND) != 0
                            ? Settings.System.DEFAULT_NOTIFICATION_URI
                            : n.sound;
                }
                if ((channel.getUserLockedFields()
                        & NotificationChannel.USER_LOCKED_VIBRATION) == 0) {
                    pattern = n.vibrate;
                }
            }
        } else {
            // Without a channel the notification's fields apply, and DEFAULT_SOUND picks the
            // system default sound over n.sound.
            soundUri = (n.defaults & Notification.DEFAULT_SOUND) != 0
                    ? Settings.System.DEFAULT_NOTIFICATION_URI
                    : n.sound;
            pattern = n.vibrate;
        }

        // Sound and vibration play only when no interruption filter is active. Silent ringer mode
        // plays nothing.
        int currentInterruptionFilter = notificationManager.getCurrentInterruptionFilter();
        if (currentInterruptionFilter == NotificationManager.INTERRUPTION_FILTER_ALL) {
            int ringerMode = audioManager.getRingerMode();
            if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                try {
                    int ringerVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                    IRingtonePlayer player = audioManager.getRingtonePlayer();
                    if (player != null) {
                        // soundUri can be null when neither the channel nor the notification has a
                        // sound; that exception is swallowed below, along with player failures.
                        player.play(token, soundUri.getCanonicalUri(), Notification.AUDIO_ATTRIBUTES_DEFAULT, ringerVolume, false);
                    }
                } catch (Throwable ignored) {
                }
            } else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE && pattern != null) {
                // Cancelling first stops a vibration left over from an earlier alert. -1 plays the
                // pattern once, without repeating.
                vibrator.cancel();
                vibrator.vibrate(pattern, -1);
            }
        }
        Bundle bundle = n.extras;
        // These defaults apply when the source notification has no title or text.
        CharSequence title = bundle.getCharSequence(Notification.EXTRA_TITLE, "HeadsUp");
        CharSequence text = bundle.getCharSequence(Notification.EXTRA_TEXT, "Used to show the status bar icon.");
        // Messaging templates become a single-message MessagingStyle with the title as sender. All
        // others get big text, with the source app's label as summary.
        if (bundle.getString(Notification.EXTRA_TEMPLATE, "").contains("Messaging")) {
            gather.setStyle(
                    new Notification.MessagingStyle("Me")
                            .setConversationTitle(context
                                    .getPackageManager().getApplicationLabel(sbn
                                            .getPackageContext(context).getApplicationInfo()))
                            .addMessage(text, 0, title));
        } else {
            gather.setStyle(new Notification.BigTextStyle()
                    .setSummaryText(context
                            .getPackageManager().getApplicationLabel(sbn
                                    .getPackageContext(context).getApplicationInfo())))
                    .setContentTitle(title)
                    .setContentText(text);
        }

        // Reposts from one source group share one group, so with alertAsGroup they collect under
        // the summary posted below.
        final String groupKey = "heads_up_group:" + sbn.getGroupKey();
        gather.setGroup(groupKey);

        // The tag is the source key and the id is always 0, so reposting the same source
        // notification replaces its earlier repost.
        notificationManager.notify(sbn.getKey(), 0, gather.build());
        if (alertAsGroup) {
            int color = n.color;
            Notification.Builder groupSummary = new Notification.Builder(context, "HEADS_UP_HELPER");
            applySmallIcon(groupSummary, smallIcon);
            groupSummary.setGroup(groupKey).setGroupSummary(true)
                    .setColor(color);
            // The summary's tag is the group key, so each group has at most one summary.
            notificationManager.notify(groupKey, 0, groupSummary.build());
        }
    }

    public final void post(Handler handler, NotificationRecord sbn) {
        handler.post(() -> postHeadsUp(sbn, false, null));
    }

    /**
     * Takes back the repost of the notification with this key.
     */
    public final void remove(String key) {
        notificationManager.cancel(key, 0);
    }

    /**
     * Takes back the group summaries posted for the package.
     */
    public final void removePackage(String pkg) {
        for (android.service.notification.StatusBarNotification posted : notificationManager.getActiveNotifications()) {
            String tag = posted.getTag();
            if (tag != null && tag.startsWith("heads_up_group:") && tag.contains("|" + pkg + "|")) {
                notificationManager.cancel(tag, 0);
            }
        }
    }

    /**
     * Stops sound started with this token, then any vibration. Player failures, including a null
     * player, are ignored, so vibration is still cancelled.
     */
    public final void stopAlerts() {
        try {
            IRingtonePlayer player = audioManager.getRingtonePlayer();
            player.stop(token);
        } catch (Throwable ignored) {
        }
        vibrator.cancel();
    }
}
