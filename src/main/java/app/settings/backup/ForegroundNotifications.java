package app.settings.backup;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.welvelia.shades.R;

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
}
