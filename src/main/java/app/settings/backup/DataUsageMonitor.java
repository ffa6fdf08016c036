package app.settings.backup;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.BidiFormatter;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

@SuppressLint("NewApi")
public final class DataUsageMonitor {
    // Cached id of the framework "fileSizeSuffix" string, -1 when it can't be used
    public static int fileSizeSuffixId;
    public UsageListener listener;
    public boolean showToday;
    public int cycleStartDay;
    public long warningBytes;
    public boolean active;
    public boolean needsRefresh = true;
    public final UsageThresholdCallback usageCallback = new UsageThresholdCallback();
    public final DateChangeReceiver dateChangeReceiver = new DateChangeReceiver();
    public final Context context;
    public final NetworkStatsManager networkStats;
    public final String subscriberId;

    public final void loadPreferences() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        this.showToday = preferences.getBoolean("usage_show_today", false);
        this.cycleStartDay = preferences.getInt("usage_cycle_start", 1);
        // The stored value is multiplied by 1048576000, so 2 becomes 2,097,152,000 bytes.
        this.warningBytes = preferences.getInt("usage_warning_bytes", 0) * 1048576000L;
    }

    public DataUsageMonitor(Context context) {
        this.context = context;
        this.networkStats = (NetworkStatsManager) context.getSystemService("netstats");
        this.loadPreferences();

        String subscriberId = null;
        try {
            subscriberId = ((TelephonyManager) context.getSystemService("phone")).getSubscriberId();
        } catch (Throwable e) {
        }
        this.subscriberId = subscriberId;

        try {
            this.context.registerReceiver(this.dateChangeReceiver, new IntentFilter("android.intent.action.DATE_CHANGED"));
        } catch (Throwable e) {
        }

        try {
            // Triggers the callback after roughly every 512 KiB of mobile traffic.
            this.networkStats.registerUsageCallback(0, this.subscriberId, 524288L, this.usageCallback);
        } catch (Throwable e) {
        }
    }

    public static boolean hasUsageAccess(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService("appops");
        String packageName = context.getPackageName();
        return appOps.checkOpNoThrow("android:get_usage_stats", android.os.Process.myUid(), packageName) == 0;
    }

    public static String formatDataSize(Context context, long bytes) {
        // The first call looks up the id and caches it; -1 makes every later call use
        // formatFileSize.
        if (fileSizeSuffixId == 0) {
            try {
                fileSizeSuffixId = context.getResources().getIdentifier("fileSizeSuffix", "string", "android");
                Formatter.BytesResult result = Formatter.formatBytes(context.getResources(), bytes, 8);
                return BidiFormatter.getInstance().unicodeWrap(context.getString(fileSizeSuffixId, result.value, result.units));
            } catch (Throwable e) {
                fileSizeSuffixId = -1;
            }
        }
        if (fileSizeSuffixId == -1) {
            return Formatter.formatFileSize(context, bytes);
        }
        Formatter.BytesResult result = Formatter.formatBytes(context.getResources(), bytes, 8);
        try {
            return BidiFormatter.getInstance().unicodeWrap(context.getString(fileSizeSuffixId, result.value, result.units));
        } catch (NoSuchFieldError e) {
            return Formatter.formatFileSize(context, bytes);
        }
    }

    /**
     * Recursively refreshes every UsageListener in the view tree; a listener's own children are
     * not visited.
     */
    public static void refreshViews(View view) {
        if (view instanceof UsageListener) {
            ((UsageListener) view).refresh();
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                refreshViews(group.getChildAt(i));
            }
        }
    }

    public final void setCallback(UsageListener listener) {
        this.listener = listener;
        if (listener == null) {
            try {
                this.context.unregisterReceiver(this.dateChangeReceiver);
            } catch (Exception e) {
            }
            try {
                this.networkStats.unregisterUsageCallback(this.usageCallback);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Queries usage from the start of the cycle up to now; any failure counts as 0 bytes.
     */
    public final void updateUsage(String subscriberId) {
        long startTime = System.currentTimeMillis();
        boolean overWarning = false;

        long used = 0L;
        try {
            NetworkStatsManager networkStatsManager = this.networkStats;
            int cycleStartDay = this.cycleStartDay;
            Calendar startCalendar = Calendar.getInstance();
            // The billing cycle started last month if its start day is still ahead
            if (cycleStartDay > startCalendar.get(Calendar.DAY_OF_MONTH)) {
                startCalendar.add(Calendar.MONTH, -1);
            }
            // With a start day of 31 in a shorter month, the lenient Calendar rolls the date into
            // the next month.
            startCalendar.set(Calendar.DAY_OF_MONTH, cycleStartDay);
            startCalendar.set(Calendar.HOUR_OF_DAY, 0);
            startCalendar.clear(Calendar.MINUTE);
            startCalendar.clear(Calendar.SECOND);
            startCalendar.clear(Calendar.MILLISECOND);

            NetworkStats.Bucket bucket = networkStatsManager.querySummaryForDevice(0, subscriberId, startCalendar.getTimeInMillis(), startTime);
            used = bucket != null ? bucket.getRxBytes() + bucket.getTxBytes() : 0L;
        } catch (Throwable usagePermException) {
        }

        long usedToday = 0L;
        if (this.showToday) {
            try {
                Calendar todayCalendar = Calendar.getInstance();
                todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
                todayCalendar.clear(Calendar.MINUTE);
                todayCalendar.clear(Calendar.SECOND);
                todayCalendar.clear(Calendar.MILLISECOND);
                NetworkStats.Bucket bucket = this.networkStats.querySummaryForDevice(0, subscriberId, todayCalendar.getTimeInMillis(), startTime);
                if (bucket != null) {
                    usedToday = bucket.getRxBytes() + bucket.getTxBytes();
                }
            } catch (Throwable e) {
            }
        }

        String todayText;
        if (this.showToday) {
            todayText = this.context.getString(2131951835, formatDataSize(this.context, usedToday));
        } else {
            todayText = null;
        }

        String usedText = this.context.getString(2131951834, formatDataSize(this.context, used));
        long warning = this.warningBytes;
        // A warning of 0 disables the over-warning flag.
        if (warning > 0L && used > warning) {
            overWarning = true;
        }

        UsageListener listener = this.listener;
        if (listener != null) {
            listener.showUsage(todayText, usedText, overWarning);
        } else {
            // With no listener, the receiver and the usage callback are unregistered.
            this.setCallback(null);
        }
    }

    public interface UsageListener {
        void setListening(boolean listening);

        void refresh();

        void showUsage(String todayText, String usedText, boolean overWarning);
    }

    private final class UsageThresholdCallback extends NetworkStatsManager.UsageCallback {
        @Override
        public final void onThresholdReached(int networkType, String subscriberId) {
            // When inactive, the update is deferred by setting needsRefresh.
            if (DataUsageMonitor.this.active) {
                DataUsageMonitor.this.updateUsage(subscriberId);
            } else {
                DataUsageMonitor.this.needsRefresh = true;
            }

        }
    }

    private final class DateChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if ("android.intent.action.DATE_CHANGED".equals(intent.getAction())) {
                DataUsageMonitor.this.needsRefresh = true;
            }
        }
    }
}
