package com.welvelia.shades.panel.qs;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.welvelia.shades.MAccessibilityService;
import com.welvelia.shades.R;

import app.shades.listeners.AbstractQsHeader;
import app.widget.IndicatorView;
import settings.AppSettings;

/**
 * The collapsed header: the status row (clock, carrier, status icons, battery), the next alarm
 * and the quick tiles.
 */
public class QuickStatusBarHeader extends AbstractQsHeader {
    public View headerRow;
    public View clock;
    public CarrierText carrierText;
    public QSStatusIconsHolder iconsHolder;
    public ImageView batteryView;
    public TextView batteryLevel;
    public IndicatorView batteryMeter;
    public TextView alarmText;
    public QuickQSPanel quickQsPanel;
    public QSPanel qsPanel;
    public QSFooter footer;
    public QSDetail.Callback callback;
    public int maxTiles = AppSettings.numQqs;
    public float expansion;
    public boolean expanded;
    public boolean listening;

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                updateBattery(intent);
            } else if (PowerManager.ACTION_POWER_SAVE_MODE_CHANGED.equals(intent.getAction())) {
                updatePowerSave();
            } else {
                updateAlarm();
            }
        }
    };

    public QuickStatusBarHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headerRow = findViewById(R.id.qs_panel_header);
        // The row stands in for the status bar, so it takes the status bar's height once the
        // service knows it; the settings header and the tiles start below it.
        int statusBarHeight = ((MAccessibilityService) getContext()).getStatusBarHeight();
        if (statusBarHeight > 0) {
            headerRow.getLayoutParams().height = statusBarHeight;
        }
        clock = findViewById(R.id.clock);
        carrierText = findViewById(R.id.carrier_text);
        iconsHolder = findViewById(R.id.status_icons);
        iconsHolder.initialize();
        // The data type labels follow SystemUI's settings; without SystemUI the holder's own.
        try {
            iconsHolder.updateNetworkTypeNames(getContext().getPackageManager()
                    .getResourcesForApplication("com.android.systemui"));
        } catch (PackageManager.NameNotFoundException e) {
            iconsHolder.updateNetworkTypeNames(getResources());
        }
        batteryView = findViewById(R.id.battery);
        batteryLevel = findViewById(R.id.battery_level);
        batteryMeter = IndicatorView.create(getContext());
        batteryView.setImageDrawable((Drawable) batteryMeter);
        batteryMeter.applyMargins((LinearLayout.LayoutParams) batteryView.getLayoutParams(), getContext());
        alarmText = findViewById(R.id.alerm_text);
        quickQsPanel = findViewById(R.id.quick_qs_panel);
    }

    /**
     * A header that leaves the window, as the old one does when the panel is built again, stops
     * its receivers.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setListening(false);
    }

    public QSStatusIconsHolder getIconsHolder() {
        return iconsHolder;
    }

    @Override
    public QuickQSPanel getQuickHeader() {
        return quickQsPanel;
    }

    @Override
    public void setQSPanel(QSPanel qsPanel) {
        this.qsPanel = qsPanel;
        quickQsPanel.maxTiles = maxTiles;
        quickQsPanel.setHost(qsPanel.getHost());
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * The small clock gives way to the big clock as the panel expands.
     */
    @Override
    public void setExpansion(float expansion) {
        this.expansion = expansion;
        clock.setAlpha(1 - expansion);
    }

    @Override
    public void setListening(boolean listening) {
        if (this.listening == listening) return;
        this.listening = listening;
        iconsHolder.setListening(listening);
        quickQsPanel.setListening(listening);
        if (listening) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
            filter.addAction(AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED);
            Intent battery = getContext().registerReceiver(receiver, filter);
            if (battery != null) updateBattery(battery);
            updatePowerSave();
            updateAlarm();
        } else {
            getContext().unregisterReceiver(receiver);
        }
    }

    @Override
    public void setCallback(QSDetail.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void setFooter(QSFooter footer) {
        this.footer = footer;
    }

    @Override
    public void setHeaderTextVisibility(int visibility) {
        carrierText.setVisibility(visibility);
        if (alarmText.getText().length() > 0) alarmText.setVisibility(visibility);
    }

    /**
     * Reads again what the row took from the settings when it was built: the battery style and
     * the custom carrier name.
     */
    public void reload() {
        batteryMeter = IndicatorView.create(getContext());
        batteryView.setImageDrawable((Drawable) batteryMeter);
        Intent battery = getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) updateBattery(battery);
        updatePowerSave();
        String custom = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("custom_carrier_name", "");
        if (!custom.isEmpty()) {
            carrierText.setListening(false);
            carrierText.setText(custom);
        }
    }

    /**
     * A custom carrier name (pref custom_carrier_name) replaces the live text; without one the
     * text follows the SIMs again.
     */
    public void setCarrierText(String text) {
        boolean custom = !PreferenceManager.getDefaultSharedPreferences(getContext())
                .getString("custom_carrier_name", "").isEmpty();
        carrierText.setListening(!custom);
        if (custom || !text.isEmpty()) {
            carrierText.setText(text);
        }
    }

    /**
     * Level in percent; plugged in shows as charging.
     */
    public void updateBattery(Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int percent = scale > 0 ? level * 100 / scale : level;
        batteryMeter.setProgress(percent);
        batteryMeter.setIndeterminate(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0);
        batteryLevel.setText(percent + "%");
        batteryView.invalidate();
    }

    public void updatePowerSave() {
        PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        batteryMeter.setHighlighted(powerManager != null && powerManager.isPowerSaveMode());
        batteryView.invalidate();
    }

    public void updateAlarm() {
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        AlarmManager.AlarmClockInfo next = alarmManager != null ? alarmManager.getNextAlarmClock() : null;
        if (next == null) {
            alarmText.setText("");
            alarmText.setVisibility(GONE);
        } else {
            String pattern = DateFormat.is24HourFormat(getContext()) ? "EEE H:mm" : "EEE h:mm a";
            alarmText.setText(DateFormat.format(pattern, next.getTriggerTime()));
            alarmText.setVisibility(VISIBLE);
        }
    }
}
