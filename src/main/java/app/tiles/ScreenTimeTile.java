/*
 * Quick-settings tile that shows today's foreground screen time, summed from usage events since
 * local midnight. A tap opens a usage dashboard or a permission request. The constructor resolves
 * the dashboard intent once. handleUpdateState queries at most every three minutes and sets
 * permissionPending when no events come back; handleClick reads that flag to choose between asking
 * for access and launching the intent. Events are gathered in a shared list that is cleared after
 * each count.
 */
package app.tiles;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.icu.text.MeasureFormat;
import android.icu.util.Measure;
import android.icu.util.MeasureUnit;
import android.os.Build;
import android.provider.Settings;

import com.welvelia.shades.R;
import com.welvelia.shades.activities.PermissionsActivity;
import com.welvelia.shades.panel.qs.QSHost;
import com.welvelia.shades.panel.qs.QSTile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public final class ScreenTimeTile extends QSTile<QSTile.BaseTileState> {
    public final QSTile.TileIcon icon = QSTile.TileIcons.get(R.drawable.qs_screen_time);
    /**
     * Built once in the constructor and returned for both tap and long press.
     */
    public final Intent intent;
    /**
     * Scratch buffer for one query's foreground and background events; it is cleared after each
     * total so events never carry into the next refresh.
     */
    public final ArrayList<UsageEvents.Event> usageEvents;

    public final UsageStatsManager usageStatsManager;
    /**
     * Set when the last query returned no events, which the tile reads as missing usage access.
     */
    public boolean permissionPending;
    /**
     * Epoch milliseconds of the last usage query; 0 forces the next update to query.
     */
    public long lastUpdateTime;

    public ScreenTimeTile(QSTile.TileHost host) {
        super(host);
        intent = new Intent();
        usageEvents = new ArrayList<>();
        usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);

        // A dashboard component is chosen by manufacturer, then checked with the package manager.
        if (Build.MANUFACTURER.equals("samsung")) {
            intent.setComponent(new ComponentName("com.samsung.android.forest",
                    "com.samsung.android.forest.home.DefaultActivity"));
        } else {
            intent.setComponent(new ComponentName("com.google.android.apps.wellbeing",
                    "com.google.android.apps.wellbeing.settings.LauncherActivity"));
        }
        // If the chosen component does not resolve, the intent falls back to the display settings
        // action.
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            intent.setComponent(null);
            intent.setAction(Settings.ACTION_DISPLAY_SETTINGS);
        }
    }

    @Override
    public final BaseTileState newTileState() {
        return new BaseTileState();
    }

    @Override
    public final void handleClick() {
        if (permissionPending) {
            // Resetting the timestamp lets the first update after access is granted query at once,
            // instead of waiting out the three-minute window.
            lastUpdateTime = 0;
            try {
                // Any failure to start the permission screen is swallowed, and the panels still
                // collapse.
                PermissionsActivity.startPermissionRequest(context);
            } catch (Exception ignored) {
            }
            ((QSHost) host).collapsePanels();
        } else
            ((QSHost) host).startActivity(intent);
    }

    @Override
    public final void handleUpdateState(BaseTileState state, Object arg) {
        long endTime = System.currentTimeMillis();
        // The query runs only when more than 180,000 ms have passed since the last one; otherwise
        // secondaryLabel is not touched.
        if ((endTime - lastUpdateTime) > (3 * 60 * 1000L)) {
            lastUpdateTime = endTime;

            UsageEvents usageEventsquery;
            try {
                // The window starts at 00:00 of the current local day: the hour is set to 0 and
                // minute, second and millisecond are cleared.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.clear(Calendar.MINUTE);
                calendar.clear(Calendar.SECOND);
                calendar.clear(Calendar.MILLISECOND);
                long fromTime = calendar.getTimeInMillis();
                usageEventsquery = usageStatsManager.queryEvents(fromTime, endTime);
            } catch (Throwable e) {
                // Any throwable from the query is treated like an empty result.
                usageEventsquery = null;
            }
            // An empty result is read as missing usage access, not as zero screen time.
            boolean result = usageEventsquery != null && usageEventsquery.hasNextEvent();
            if (!result) {
                state.secondaryLabel = context.getString(2131952222);
                permissionPending = true;
            } else {
                permissionPending = false;
                while (usageEventsquery.hasNextEvent()) {
                    UsageEvents.Event event = new UsageEvents.Event();
                    // Only foreground and background transitions are kept, in the order the query
                    // returns them.
                    if (usageEventsquery.getNextEvent(event) && (event.getEventType()
                            == UsageEvents.Event.MOVE_TO_FOREGROUND
                            || event.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND))
                        usageEvents.add(event);
                }

                long diff = 0;
                // Only adjacent pairs count: a foreground event directly followed by a background
                // event of the same package adds the gap between them. For example, 10:00:00 to
                // 10:12:30 adds 750,000 ms, while an app still in the foreground at the end adds
                // nothing.
                for (int i = 0; i < usageEvents.size() - 1; i++) {
                    UsageEvents.Event currentEvent = usageEvents.get(i);
                    UsageEvents.Event nextEvent = usageEvents.get(i + 1);
                    if (currentEvent.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND
                            && nextEvent.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND
                            && currentEvent.getPackageName().equals(nextEvent.getPackageName())) {
                        diff += (nextEvent.getTimeStamp() - currentEvent.getTimeStamp());
                    }
                }
                usageEvents.clear();
                // Example: diff 5,430,000 ms gives 5,430 s, which is 1 hour with 1,830 s left, so
                // min is 30. Leftover seconds under a minute are dropped.
                int diffInSecond = (int) (diff / 1000);
                int hour = 0;
                int min;
                if (diffInSecond >= 3600) {
                    hour = diffInSecond / 3600;
                    diffInSecond -= (hour * 3600);
                }
                if (diffInSecond >= 60) {
                    min = diffInSecond / 60;
                } else
                    min = 0;
                String usageText;
                // With at least one hour, hours and minutes are formatted together; otherwise only
                // minutes. Both use the default locale's short width.
                if (hour > 0)
                    usageText = MeasureFormat.getInstance(Locale.getDefault(), MeasureFormat.FormatWidth.SHORT)
                            .formatMeasures(new Measure(hour, MeasureUnit.HOUR), new Measure(min, MeasureUnit.MINUTE));
                else
                    usageText = MeasureFormat.getInstance(Locale.getDefault(), MeasureFormat.FormatWidth.SHORT)
                            .format(new Measure(min, MeasureUnit.MINUTE));
                // Commas the formatter places between units are removed.
                state.secondaryLabel = usageText.replace(",", "");
            }
        }
        // Label and icon are set on every update, even when the query is skipped.
        state.label = context.getString(R.string.screen_time);
        state.icon = icon;
    }

    @Override
    public final Intent getLongClickIntent() {
        return intent;
    }

    @Override
    public final void handleSetListening(boolean listening) {
    }
}
