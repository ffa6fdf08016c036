package com.welvelia.shades.stack;

import android.app.NotificationChannel;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvelia.ons.R;

/**
 * The long-press guts: app and channel, a button to the app's notification settings, one to
 * snooze and one to close.
 */
public class NotificationInfo extends LinearLayout {
    public interface SettingsListener {
        void onSettingsRequested(View view, String packageName, NotificationChannel channel, int uid);
    }

    public String packageName;
    public NotificationChannel channel;
    public SettingsListener settingsListener;
    public NotificationRecord sbn;

    public NotificationInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindNotification(PackageManager pm, String packageName, NotificationChannel channel,
                                 SettingsListener listener, int uniqueChannels, NotificationRecord sbn,
                                 int backgroundColor, boolean isGroupSummary, boolean nonBlockable) {
        this.packageName = packageName;
        this.channel = channel;
        this.settingsListener = listener;
        this.sbn = sbn;
        setBackgroundColor(backgroundColor);
        CharSequence label = packageName;
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            label = pm.getApplicationLabel(info);
            ((ImageView) findViewById(R.id.info_icon)).setImageDrawable(pm.getApplicationIcon(info));
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        ((TextView) findViewById(R.id.info_app_name)).setText(label);
        TextView channelName = findViewById(R.id.info_channel_name);
        // A single channel is named; a group spanning channels is not.
        channelName.setText(channel != null && uniqueChannels == 1 && !isGroupSummary ? channel.getName() : "");
        findViewById(R.id.info_settings).setOnClickListener(v -> settingsListener.onSettingsRequested(v,
                packageName, uniqueChannels == 1 ? channel : null, sbn.getUid()));
        findViewById(R.id.info_snooze).setVisibility(sbn.isClearable() ? VISIBLE : GONE);
        findViewById(R.id.info_snooze).setOnClickListener(v -> {
            ExpandableNotificationRow row = findRow();
            if (row != null && row.getParent() instanceof DismissibleStackView) {
                ((DismissibleStackView) row.getParent()).showSnooze(row);
            }
        });
        findViewById(R.id.info_done).setOnClickListener(v -> {
            ExpandableNotificationRow row = findRow();
            if (row != null && row.getGuts() != null) {
                row.getGuts().closeControls(false, false, -1, -1, true);
            }
        });
    }

    private ExpandableNotificationRow findRow() {
        ViewParent p = getParent();
        while (p != null && !(p instanceof ExpandableNotificationRow)) p = p.getParent();
        return (ExpandableNotificationRow) p;
    }
}
