package app.settings.backup;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.UserHandle;

import com.welvelia.shades.MAccessibilityService;
import com.welvelia.shades.R;
import com.welvelia.shades.stack.StatusBarNotificationCompatX;

/**
 * Builds notifications that this app shows about itself.
 */
public final class ForegroundNotifications {

    /**
     * Creates the low-importance FOREGROUND_INFO channel only if it is missing, so an existing
     * channel keeps any changes the user made to it. Returns a notification for that channel.
     */
    public static Notification createForegroundNotification(Context context){
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        String notificationChannelId = "FOREGROUND_INFO";

        if (notificationManager.getNotificationChannel(notificationChannelId) == null) {
            NotificationChannel channel = new NotificationChannel(
                    notificationChannelId, "Keep Alive", NotificationManager.IMPORTANCE_LOW);
            // Sound, vibration and badge are cleared so the channel itself never alerts.
            channel.setSound(null, null);
            channel.setVibrationPattern(null);
            channel.setShowBadge(false);
            channel.setDescription("Useful to keep the app running in the background");
            notificationManager.createNotificationChannel(channel);
        }
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle()
                .setSummaryText("Keep Alive");
        Notification.Builder notificationBuilder = new Notification.Builder(context, notificationChannelId)
                .setSmallIcon(R.drawable.ic_headsup_notification_icon)
                .setColor(context.getResources().getColor(
                        R.color.ons_icon_background, null))
                .setStyle(bigTextStyle)
                .setContentTitle("Running")
                .setContentText("This notification helps to keep the app running");
        notificationBuilder.setPriority(Notification.PRIORITY_LOW);
        return notificationBuilder.build();
    }
    /**
     * Builds a notification asking the user to restart the service or check notification access.
     * It uses the app's own notification classes and is wrapped as if posted by this package, uid
     * and pid, with id 0 and a fixed tag. Nothing is posted to NotificationManager here.
     */
    public static StatusBarNotificationCompatX createRestartNotification(Context context) {
        int pid = android.os.Process.myPid();
        // Both the content tap and Restart send message 12 to the accessibility service.
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0.
        PendingIntent restartIntent = PendingIntent.getService(context, 0,
                new Intent(context, MAccessibilityService.class)
                        .putExtra("com.welvelia.ons.intent.MESSAGE", 12),
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Opens the system notification-listener settings screen.
        PendingIntent verifyIntent = PendingIntent.getActivity(context, 0,
                new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"),
                PendingIntent.FLAG_IMMUTABLE);
        Resources resources = context.getResources();
        com.welvelia.shades.config.Notification.NotificationTextBuilder text = new com.welvelia.shades.config.Notification.NotificationTextBuilder();
        text.setText(context.getString(R.string.notification_permission_description));
        int color = resources.getColor(R.color.ons_icon_background, null);
        com.welvelia.shades.config.Notification.NotificationBuilder builder1 = new com.welvelia.shades.config.Notification.NotificationBuilder(context,
                context, null);
        builder1.initDefaults();
        builder1.setColor(color);
        builder1.setSecondaryColor(color);
        builder1.setContentTitle(context.getString(R.string.notification_permission_title));
        builder1.setStyle(text);
        builder1.addAction(new com.welvelia.shades.config.Notification.Action("Restart", restartIntent));
        builder1.addAction(new com.welvelia.shades.config.Notification.Action("Verify access", verifyIntent));
        builder1.setContentIntent(restartIntent);
        builder1.finishSetup();
        com.welvelia.shades.config.Notification newWrappedNotification = builder1.build();
        return new StatusBarNotificationCompatX(context.getPackageName(), 0, null,
                "com.welvelia.shades.NL_INACTIVE", android.os.Process.myUid(), pid,
                newWrappedNotification, UserHandle.CURRENT_OR_SELF);
    }

}
