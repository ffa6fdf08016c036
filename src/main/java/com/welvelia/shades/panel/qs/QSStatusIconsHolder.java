/*
 * Builds and updates the row of small status icons in the quick settings header: headset, alarm,
 * ringer mode, VPN, Wi-Fi, one or two mobile signal icons with network-type labels, and an
 * optional network speed readout. initialize must run first. It creates the child views in display
 * order, sets up one or two phone-state listeners from the active subscriptions, and builds the
 * Wi-Fi listener. setListening(true) registers the broadcast receivers, the airplane-mode
 * observer, the Wi-Fi tracker listener and the telephony listeners, and setListening(false) undoes
 * them and stops the speed updater. Broadcast, Wi-Fi and settings callbacks are handled on or
 * posted to the main thread. The signal icon swaps between two shared LayoutParams objects to gain
 * or drop its start margin, depending on what sits before it.
 */
package com.welvelia.shades.panel.qs;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.net.TrafficStats;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.telephony.CarrierConfigManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvelia.ons.R;
import com.welvelia.shades.settingslib.wifi.WifiStateTracker;

import app.widget.SpinnerDrawable;

import java.lang.reflect.Field;
import java.util.List;

public class QSStatusIconsHolder extends LinearLayout {

    public static final int DEFAULT_STATE = 0;
    public static int initMarker;
    /**
     * Main-thread handler used to post Wi-Fi updates and to schedule the network speed ticks.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    private TelephonyManager telephonyManager;
    private ImageView headsetIcon;
    public ConnectivityManager connectivityManager;
    public ImageView vpnIcon;
    private AlarmManager alarmManager;
    private ImageView alarmIcon;
    private ImageView ringerIcon;
    private boolean airplaneMode;
    /**
     * Maps a TelephonyManager network type to its label. updateNetworkTypeNames fills it and
     * onDataConnectionStateChanged reads it; types missing from it fall back to
     * defaultNetworkLabel.
     */
    private final SparseArray<String> networkTypeNames = new SparseArray<>();
    private ImageView wifiIcon;
    public ImageView signalIcon;
    public ImageView secondSignalIcon;
    private SignalListener primaryListener;
    private SignalListener secondaryListener;
    public TextView signalLabel;
    public TextView secondSignalLabel;
    public TextView netSpeedText;
    /**
     * Byte total from the previous speed tick. A value of -1 means there is no baseline yet, so
     * the next tick only records one.
     */
    private long lastTrafficBytes = -1;

    /**
     * Label used for network types that have no entry in networkTypeNames.
     */
    private String defaultNetworkLabel;

    public QSStatusIconsHolder(Context context) {
        super(context);
    }

    public QSStatusIconsHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QSStatusIconsHolder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Gives the signal icon the headset's marginless LayoutParams. The params are shared objects
     * (see initialize), so comparing references is enough to skip a redundant setLayoutParams and
     * the relayout it requests.
     */
    private void alignHeadsetLayout() {
        if (signalIcon.getLayoutParams() != headsetIcon.getLayoutParams())
            signalIcon.setLayoutParams(headsetIcon.getLayoutParams());
    }

    /**
     * Gives the signal icon the ringer's LayoutParams, which carry a start margin of a quarter of
     * the icon size.
     */
    private void alignRingerLayout() {
        if (signalIcon.getLayoutParams() != ringerIcon.getLayoutParams())
            signalIcon.setLayoutParams(ringerIcon.getLayoutParams());
    }

    public void setAlarmVisible(boolean visible) {
        if (visible) {
            alarmIcon.setImageResource(R.drawable.ic_alarm);
            alarmIcon.setVisibility(VISIBLE);
        } else {
            alarmIcon.setImageResource(0);
            alarmIcon.setVisibility(GONE);
        }
    }

    public void setRingerIcon(int resource) {
        ringerIcon.setImageResource(resource);
        // A resource of 0 is what ringerReceiver sends for normal mode, so the icon is removed
        // from layout.
        if (resource == 0)
            ringerIcon.setVisibility(GONE);
        else
            ringerIcon.setVisibility(VISIBLE);
    }

    /**
     * Rebuilds the network label table from the given resources, which are expected to be the
     * system UI package's. From Q on, carrier config is read as well.
     */
    public void updateNetworkTypeNames(Resources resources) {
        try {
            // Passing this view's own resources forces the fixed table in the catch block.
            if (resources == mContext.getResources())
                throw new Exception();

            boolean show4gForLte = false;
            boolean hideLtePlus = true;

            // Before Q, the 4G and LTE+ flags come from system UI booleans looked up by name, and
            // before O hideLtePlus stays true. A name that isn't found gives identifier 0, and
            // looking that up throws, which also lands in the fixed table.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                show4gForLte = resources.getBoolean(
                        resources.getIdentifier("config_show4GForLTE", "bool", "com.android.systemui"));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    hideLtePlus = resources.getBoolean(
                            resources.getIdentifier("config_hideLtePlus", "bool", "com.android.systemui"));
                }
            } else {
                // From Q on, the flags come from the carrier config of the default subscription.
                // With no config, both flags are false, so LTE shows as LTE and LTE_CA as LTE with
                // a superscript plus.
                CarrierConfigManager mgr = (CarrierConfigManager)
                        mContext.getSystemService(Context.CARRIER_CONFIG_SERVICE);
                PersistableBundle b = mgr.getConfigForSubId(SubscriptionManager.getDefaultSubscriptionId());
                if (b != null) {
                    show4gForLte = b.getBoolean(CarrierConfigManager.KEY_SHOW_4G_FOR_LTE_DATA_ICON_BOOL);
                    hideLtePlus = b.getBoolean(CarrierConfigManager.KEY_HIDE_LTE_PLUS_DATA_ICON_BOOL);
                } else {
                    show4gForLte = false;
                    hideLtePlus = false;
                }
            }
            boolean show3GForG = resources.getBoolean(
                    resources.getIdentifier("config_showMin3G", "bool", "com.android.systemui"));
            boolean distinQuishForHspa = resources.getBoolean(
                    resources.getIdentifier("config_hspa_data_distinguishable",
                            "bool", "com.android.systemui"));

            networkTypeNames.clear();
            //Always show 3G
            networkTypeNames.put(TelephonyManager.NETWORK_TYPE_UMTS, "3G");
            networkTypeNames.put(TelephonyManager.NETWORK_TYPE_EVDO_0, "3G");
            networkTypeNames.put(TelephonyManager.NETWORK_TYPE_EVDO_A, "3G");
            networkTypeNames.put(TelephonyManager.NETWORK_TYPE_EVDO_B, "3G");
            networkTypeNames.put(TelephonyManager.NETWORK_TYPE_EHRPD, "3G");
            //Show 2G types as 3G if configured
            if (show3GForG) {
                // With show3GForG set, the unknown and 2G types read 3G, and so does any unlisted
                // type, through defaultNetworkLabel.
                networkTypeNames.put(TelephonyManager.NETWORK_TYPE_UNKNOWN, "3G");
                networkTypeNames.put(TelephonyManager.NETWORK_TYPE_EDGE, "3G");
                networkTypeNames.put(TelephonyManager.NETWORK_TYPE_CDMA, "3G");
                networkTypeNames.put(TelephonyManager.NETWORK_TYPE_1xRTT, "3G");
                defaultNetworkLabel = "3G";
            } else {
                // Otherwise the unknown type gets an empty label, the 2G types get their own
                // letters, and unlisted types fall back to G.
                networkTypeNames.put(TelephonyManager.NETWORK_TYPE_UNKNOWN, "");
                networkTypeNames.put(TelephonyManager.NETWORK_TYPE_EDGE, "E");
                networkTypeNames.put(TelephonyManager.NETWORK_TYPE_CDMA, "1X");
                networkTypeNames.put(TelephonyManager.NETWORK_TYPE_1xRTT, "1X");
                defaultNetworkLabel = "G";
            }
            //Show 3G as H if settings say so
            String hPlus = distinQuishForHspa ? "H" : "3G";
            // The HSPA family shows H only when the system marks it as distinguishable; otherwise
            // it reads 3G.
            networkTypeNames.put(TelephonyManager.NETWORK_TYPE_HSDPA, hPlus);
            networkTypeNames.put(TelephonyManager.NETWORK_TYPE_HSUPA, hPlus);
            networkTypeNames.put(TelephonyManager.NETWORK_TYPE_HSPA, hPlus);
            networkTypeNames.put(TelephonyManager.NETWORK_TYPE_HSPAP, hPlus);
            //Show LTE power boost if it is available as LTE+
            if (show4gForLte) {
                // For example, show4gForLte true with hideLtePlus false gives LTE as 4G and LTE_CA
                // as 4G with a superscript plus.
                networkTypeNames.put(TelephonyManager.NETWORK_TYPE_LTE, "4G");
                if (hideLtePlus)
                    networkTypeNames.put(TelephonyManager.NETWORK_TYPE_LTE_CA, "4G");
                else
                    networkTypeNames.put(TelephonyManager.NETWORK_TYPE_LTE_CA, "4G\u207A");
            } else {
                networkTypeNames.put(TelephonyManager.NETWORK_TYPE_LTE, "LTE");
                if (hideLtePlus)
                    networkTypeNames.put(TelephonyManager.NETWORK_TYPE_LTE_CA, "LTE");
                else
                    networkTypeNames.put(TelephonyManager.NETWORK_TYPE_LTE_CA, "LTE\u207A");
            }

            // IWLAN maps to an empty label, which updateLabel treats as hidden.
            networkTypeNames.put(TelephonyManager.NETWORK_TYPE_IWLAN, "");
            networkTypeNames.put(TelephonyManager.NETWORK_TYPE_NR, "5G");
        } catch (Exception e) {
            // The fixed table matches show3GForG off and HSPA not distinguished, with LTE shown as
            // 4G and LTE_CA as 4G with a superscript plus.
            e.printStackTrace();
            networkTypeNames.clear();
            //Always show 3G
            networkTypeNames.put(TelephonyManager.NETWORK_TYPE_UMTS, "3G");
            networkTypeNames.put(TelephonyManager.NETWORK_TYPE_EVDO_0, "3G");
            networkTypeNames.put(TelephonyManager.NETWORK_TYPE_EVDO_A, "3G");
            networkTypeNames.put(TelephonyManager.NETWORK_TYPE_EVDO_B, "3G");
            networkTypeNames.put(TelephonyManager.NETWORK_TYPE_EHRPD, "3G");

            networkTypeNames.put(TelephonyManager.NETWORK_TYPE_UNKNOWN, "");
            networkTypeNames.put(TelephonyManager.NETWORK_TYPE_EDGE, "E");
            networkTypeNames.put(TelephonyManager.NETWORK_TYPE_CDMA, "1X");
            networkTypeNames.put(TelephonyManager.NETWORK_TYPE_1xRTT, "1X");
            defaultNetworkLabel = "G";
            String hPlus = "3G";
            networkTypeNames.put(TelephonyManager.NETWORK_TYPE_HSDPA, hPlus);
            networkTypeNames.put(TelephonyManager.NETWORK_TYPE_HSUPA, hPlus);
            networkTypeNames.put(TelephonyManager.NETWORK_TYPE_HSPA, hPlus);
            networkTypeNames.put(TelephonyManager.NETWORK_TYPE_HSPAP, hPlus);
            networkTypeNames.put(TelephonyManager.NETWORK_TYPE_LTE, "4G");
            networkTypeNames.put(TelephonyManager.NETWORK_TYPE_LTE_CA, "4G\u207A");

            networkTypeNames.put(TelephonyManager.NETWORK_TYPE_IWLAN, "");
            networkTypeNames.put(TelephonyManager.NETWORK_TYPE_NR, "5G");
        }
    }


    /**
     * Requires initialize to have run, because this method uses the listeners, views and Wi-Fi
     * listener created there. The off branch unregisters receivers, so it must follow an earlier
     * setListening(true): unregisterReceiver throws for a receiver that isn't registered.
     */
    public void setListening(boolean listening) {
        if (listening) {
            settingsObserver.register();
            mContext.registerReceiver(headsetReceiver, headsetFilter);
            mContext.registerReceiver(ringerReceiver, ringerFilter);
            WifiStateTracker.getInstance(mContext).addListener(wifiListener);
            // VPN and alarm state are sampled once here rather than tracked, so they refresh each
            // time listening starts.
            refreshListening();
            updateVpnIcon();
            if (alarmManager != null) {
                setAlarmVisible(alarmManager.getNextAlarmClock() != null);
            }
            // Re-applying the current visibility restarts the speed updater that the off branch
            // removed, with a fresh baseline.
            setNetSpeedVisible(netSpeedText.getVisibility() == VISIBLE);
        } else {
            settingsObserver.unregister();
            mContext.unregisterReceiver(headsetReceiver);
            mContext.unregisterReceiver(ringerReceiver);
            WifiStateTracker.getInstance(mContext).removeListener(wifiListener);
            handler.removeCallbacks(netSpeedUpdater);
            stopListening();
        }
    }

    /**
     * LISTEN_NONE removes all telephony callbacks for each listener.
     */
    private void stopListening() {
        telephonyManager.listen(primaryListener, PhoneStateListener.LISTEN_NONE);
        if (secondaryListener != null) {
            telephonyManager.listen(secondaryListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Called when listening starts and, through SettingsObserver, on every airplane mode change.
     */
    private void refreshListening() {
        ContentResolver contentResolver = mContext.getContentResolver();
        airplaneMode = Settings.Global.getInt(contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        // In airplane mode the telephony callbacks stop and the icons switch to the airplane
        // state. Otherwise both listeners subscribe to signal strength and data connection
        // changes, and the second signal icon is shown again after enterAirplaneMode hid it.
        if (airplaneMode) {
            enterAirplaneMode();
            stopListening();
        } else {
            telephonyManager.listen(primaryListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                    | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
            if (secondaryListener != null) {
                secondSignalIcon.setVisibility(VISIBLE);
                telephonyManager.listen(secondaryListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                        | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
            }
        }
    }

    @SuppressLint("MissingPermission")
    public void initialize() {
        // One device brand, checked by name, gets no alarm icon and no AlarmManager. setListening
        // skips the alarm check when alarmManager is null.
        boolean showAlarm = !Build.BRAND.equalsIgnoreCase("vivo");

        telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // The ConnectivityManager is kept only from M on, matching updateVpnIcon's use of
        // getActiveNetwork. Below M the VPN icon never shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        if (showAlarm) {
            alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            SubscriptionManager subscriptionManager = (SubscriptionManager)
                    mContext.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            List<SubscriptionInfo> subscriptionInfoList = null;
            // Reading the subscription list can throw, for example without phone permission. Any
            // failure leaves the list null, which falls back to one listener with no subscription
            // set.
            try {
                subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
            } catch (Throwable throwable) {
            }
            if (subscriptionInfoList == null || subscriptionInfoList.isEmpty()) {
                primaryListener = new SignalListener();
            } else {
                int primary = subscriptionInfoList.get(0).getSubscriptionId();
                primaryListener = new SignalListener(primary, false);
                // Only the first two active subscriptions are used. The second gets its own
                // listener, spinner icon and label, created here so the view-building code below
                // can add them.
                if (subscriptionInfoList.size() >= 2) {
                    int secondary = subscriptionInfoList.get(1).getSubscriptionId();
                    secondaryListener = new SignalListener(secondary, true);
                    secondSignalIcon = new ImageView(mContext);
                    secondSignalIcon.setImageDrawable(new SpinnerDrawable(mContext));
                    secondSignalLabel = new TextView(mContext);
                    secondSignalLabel.setTextSize(12);
                }
            }
        } else {
            primaryListener = new SignalListener();
        }

        headsetIcon = new ImageView(mContext);
        headsetIcon.setVisibility(GONE);
        if (showAlarm) {
            alarmIcon = new ImageView(mContext);
        }
        ringerIcon = new ImageView(mContext);
        ringerIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        vpnIcon = new ImageView(mContext);
        vpnIcon.setVisibility(GONE);
        vpnIcon.setImageResource(R.drawable.ic_vpn_outline);
        wifiIcon = new ImageView(mContext);
        wifiIcon.setVisibility(GONE);
        signalIcon = new ImageView(mContext);
        signalIcon.setImageDrawable(new SpinnerDrawable(mContext));

        // Two LayoutParams objects are shared among several icons. layoutParams has no margin and
        // is used by the headset and signal icons. layoutParams1 adds a start margin of size / 4,
        // for example 12 px for a 48 px icon. The signal icon later switches between the headset's
        // object and the ringer's.
        int size = getResources().getDimensionPixelSize(R.dimen.qs_header_alarm_icon_size);
        LayoutParams layoutParams = new LayoutParams(size, size);
        LayoutParams layoutParams1 = new LayoutParams(size, size);
        layoutParams1.setMarginStart(size / 4);
        ringerIcon.setLayoutParams(layoutParams1);
        headsetIcon.setLayoutParams(layoutParams);
        vpnIcon.setLayoutParams(layoutParams1);
        wifiIcon.setLayoutParams(layoutParams1);
        signalIcon.setLayoutParams(layoutParams);

        // Children are added in display order: headset, alarm, ringer, VPN, Wi-Fi, primary label,
        // primary signal, then the second label and signal. The speed text is inserted at index 0
        // below, ahead of them all.
        addView(headsetIcon);
        if (showAlarm) {
            alarmIcon.setLayoutParams(layoutParams1);
            alarmIcon.setVisibility(GONE);
            addView(alarmIcon);
        }
        addView(ringerIcon);
        addView(vpnIcon);
        addView(wifiIcon);

        signalLabel = new TextView(mContext);
        LayoutParams layoutParams3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams3.setMarginStart(size / 4);
        signalLabel.setTextSize(12);
        signalLabel.setVisibility(GONE);
        addView(signalLabel, layoutParams3);
        addView(signalIcon);
        if (secondSignalIcon != null) {
            secondSignalIcon.setLayoutParams(layoutParams1);
            secondSignalLabel.setVisibility(GONE);
            addView(secondSignalLabel, layoutParams3);
            addView(secondSignalIcon);
        }


        // Wi-Fi updates are posted to the main handler before they touch views. A disabled Wi-Fi
        // state passes wifiOff, which shows the mobile label instead of the Wi-Fi icon.
        wifiListener = state -> handler.post(() -> setWifiIcon(state.iconRes, !state.wifiEnabled));

        netSpeedText = new TextView(mContext);
        netSpeedText.setTextSize(10);
        netSpeedText.setVisibility(GONE);
        addView(netSpeedText, 0, layoutParams3);
        // The saved preference decides whether the speed readout starts running.
        setNetSpeedVisible(androidx.preference.PreferenceManager.getDefaultSharedPreferences(mContext)
                .getBoolean("show_net_speed", false));

        ContentResolver contentResolver = mContext.getContentResolver();
        // The value holds until refreshListening re-reads it on the next setListening(true).
        airplaneMode = Settings.Global.getInt(contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Same airplane-mode read as refreshListening, usable with only a Context.
     */
    public static boolean isAirplaneModeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Wi-Fi off shows the mobile type label instead of the Wi-Fi icon.
     */
    public void setWifiIcon(int iconRes, boolean wifiOff) {
        // -1 is the value updateDataIcon reads as "no Wi-Fi icon".
        updateDataIcon(wifiOff ? -1 : iconRes);
    }

    /**
     * Removing callbacks before posting keeps at most one update chain running. Resetting the
     * baseline means the first tick only records the byte count.
     */
    public void setNetSpeedVisible(boolean visible) {
        netSpeedText.setVisibility(visible ? VISIBLE : GONE);
        lastTrafficBytes = -1;
        handler.removeCallbacks(netSpeedUpdater);
        if (visible) handler.post(netSpeedUpdater);
    }

    /**
     * Shows the bytes moved per second, received and sent together, once a second while shown and
     * listening.
     */
    private final Runnable netSpeedUpdater = new Runnable() {
        @Override
        public void run() {
            // For example, totals of 10,000,000 and then 11,572,864 bytes give a delta of
            // 1,572,864, which is at least 1024·1024 and shows as 1.5 MB/s. A delta of 307,200
            // shows as 300 KB/s, by integer division.
            long bytes = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
            // A total lower than the baseline, as after a counter reset, skips the text update and
            // only sets a new baseline.
            if (lastTrafficBytes >= 0 && bytes >= lastTrafficBytes) {
                long perSecond = bytes - lastTrafficBytes;
                netSpeedText.setText(perSecond >= 1024 * 1024 ? String.format("%.1f MB/s", perSecond / (1024f * 1024f))
                        : perSecond / 1024 + " KB/s");
            }
            lastTrafficBytes = bytes;
            // The chain stops itself once the text is hidden.
            if (netSpeedText.getVisibility() == VISIBLE) handler.postDelayed(this, 1000);
        }
    };

    /**
     * Static route from the secondary listener to refreshSecondarySignal.
     */
    static void updateSecondarySignal(QSStatusIconsHolder holder) {
        holder.refreshSecondarySignal();
    }

    @SuppressLint("MissingPermission")
    public static String getCarrierLabel(Context context) {
        int subId = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            SubscriptionManager subscriptionManager = (SubscriptionManager)
                    context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            List<SubscriptionInfo> subscriptionInfoList = null;
            try {
                subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
            } catch (Throwable throwable) {
            }
            // subId stays -1, so no secondary part is added, when there are fewer than two
            // subscriptions or the list can't be read.
            if (subscriptionInfoList != null && !subscriptionInfoList.isEmpty() && subscriptionInfoList.size() >= 2) {
                subId = subscriptionInfoList.get(1).getSubscriptionId();
            }
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String primary = telephonyManager.getSimOperatorName();
        if (primary == null || primary.isEmpty()) {
            // Fall back to the system's default carrier label
            primary = "No service";
            // If the system string can't be found or read, the preset No service stays.
            try {
                primary = context.getResources().getText(Resources.getSystem().getIdentifier(
                        "android:string/lockscreen_carrier_default", null, null)).toString();
            } catch (Throwable throwable) {
                // ignore
            }
        }
        String secondary = null;
        if (subId != -1) {
            secondary = telephonyManager.getNetworkOperatorName(subId);
            if (secondary == null || secondary.isEmpty()) {
                secondary = "No service";
                try {
                    secondary = context.getResources().getText(Resources.getSystem().getIdentifier(
                            "android:string/lockscreen_carrier_default", null, null)).toString();
                } catch (Throwable throwable) {
                    // ignore
                }
            }
        }
        return secondary == null ? primary : primary + " | " + secondary;
    }

    private void updateDataIcon(int iconId) {
        // -1 means Wi-Fi is off: the Wi-Fi icon hides and the primary label is shown if it has
        // text. The secondary label is only considered when the primary label is empty, and in
        // that case the signal icon also takes the ringer's margin.
        if (iconId == -1) {
            wifiIcon.setVisibility(GONE);
            if (!signalLabel.getText().equals("")) {
                signalLabel.setVisibility(VISIBLE);
            } else {
                if (secondSignalLabel != null && !secondSignalLabel.getText().equals("")) {
                    secondSignalLabel.setVisibility(VISIBLE);
                }
                alignRingerLayout();
            }
        } else {
            // With Wi-Fi on, the signal icon takes the marginless params except in airplane mode.
            // Non-empty labels are hidden while the Wi-Fi icon shows.
            if (!airplaneMode) {
                alignHeadsetLayout();
            }
            wifiIcon.setVisibility(VISIBLE);
            wifiIcon.setImageResource(iconId);
            if (!signalLabel.getText().equals(""))
                signalLabel.setVisibility(GONE);
            if (secondSignalLabel != null && !secondSignalLabel.getText().equals("")) {
                secondSignalLabel.setVisibility(GONE);
            }
        }
    }

    private void enterAirplaneMode() {
        // Level 20 is set on the spinner drawable; this is above the cap of 5 that
        // onSignalStrengthsChanged applies.
        signalIcon.setImageLevel(20);
        // Resetting the stored levels to -99 makes the first reading after airplane mode differ
        // from them, so the icons redraw.
        primaryListener.signalLevel = -99;
        alignRingerLayout();
        signalIcon.invalidate();

        if (secondSignalIcon != null) {
            secondaryListener.signalLevel = -99;
            secondSignalIcon.setVisibility(GONE);
        }
    }

    private void refreshPrimarySignal() {
        // The marginless params apply while Wi-Fi is visible.
        if (wifiIcon.getVisibility() == VISIBLE) {
            alignHeadsetLayout();
        }
        signalIcon.setImageLevel(primaryListener.signalLevel);
        signalIcon.invalidate();
    }

    private void refreshSecondarySignal() {
        // Only reached from the secondary listener, which exists only together with
        // secondSignalIcon.
        secondSignalIcon.setImageLevel(secondaryListener.signalLevel);
        secondSignalIcon.invalidate();
    }

    @SuppressLint("NewApi")
    private void updateVpnIcon() {
        if (connectivityManager != null) {
            // The icon shows only when the active network has a VPN transport. No active network,
            // or no capabilities, hides it.
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
                vpnIcon.setVisibility(VISIBLE);
            else
                vpnIcon.setVisibility(GONE);
        }
    }

    private final IntentFilter headsetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
    private final IntentFilter ringerFilter = new IntentFilter("android.media.INTERNAL_RINGER_MODE_CHANGED_ACTION");
    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The plug broadcast reports state 1 when plugged in, and microphone 1 when the
            // headset has a mic, which picks the mic icon.
            boolean connected = intent.getIntExtra("state", 0) == 1;
            if (connected) {
                headsetIcon.setVisibility(VISIBLE);
                boolean mic = intent.getIntExtra("microphone", 0) == 1;
                headsetIcon.setImageResource(!mic ? R.drawable.ic_headset : R.drawable.ic_headset_mic);
            } else {
                headsetIcon.setVisibility(GONE);
            }
        }
    };

    private final BroadcastReceiver ringerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 stands in when the extra is missing. Normal mode and -1 both leave img at 0,
            // which hides the icon.
            int mode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1);

            int img = 0;

            if (mode == AudioManager.RINGER_MODE_VIBRATE) {
                img = R.drawable.ic_volume_ringer_vibrate;
            } else if (mode == AudioManager.RINGER_MODE_SILENT) {
                img = R.drawable.ic_volume_ringer_mute;
            }
            setRingerIcon(img);
        }
    };

    /**
     * Created with a null handler, so onChange runs off the main thread. It posts to the view
     * before refreshListening touches any views.
     */
    private final SettingsObserver settingsObserver = new SettingsObserver(null);
    private WifiStateTracker.WifiStateListener wifiListener;

    private class SettingsObserver extends ContentObserver {
        private final Uri airplaneModeUri = Settings.Global.getUriFor("airplane_mode_on");

        SettingsObserver(Handler handler) {
            super(handler);
        }

        void unregister() {
            ContentResolver resolver = mContext.getContentResolver();
            resolver.unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            post(QSStatusIconsHolder.this::refreshListening);
        }

        /**
         * Unregistering first makes repeated register calls leave a single registration.
         */
        void register() {
            ContentResolver resolver = mContext.getContentResolver();
            resolver.unregisterContentObserver(this);
            resolver.registerContentObserver(airplaneModeUri, false, this);
        }
    }

    /**
     * Tracks one subscription's signal level and data network type, and writes them into the
     * primary or secondary icon and label.
     */
    private class SignalListener extends PhoneStateListener {

        /**
         * Starts at -99, which differs from every level stored below, so the first reading always
         * redraws.
         */
        int signalLevel = -99;
        boolean isSecondary;

        public SignalListener() {
        }

        /**
         * Binds the listener to a subscription by writing the inherited mSubId: directly from O
         * on, and by reflection before O. A reflection failure is ignored, and the field keeps the
         * value it had after construction.
         */
        public SignalListener(int subId, boolean secondary) {
            isSecondary = secondary;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.mSubId = subId;
            } else {
                try {
                    Field mSubIdField = PhoneStateListener.class.getDeclaredField("mSubId");
                    mSubIdField.setAccessible(true);
                    mSubIdField.setInt(this, subId);
                } catch (Throwable e) {
                }
            }
        }

        /**
         * An empty label hides the text, and for the primary listener with Wi-Fi hidden, the
         * signal icon takes the ringer's margin. A non-empty label shows only while Wi-Fi is
         * hidden; otherwise it is stored, and updateDataIcon shows it when Wi-Fi goes off.
         */
        private void updateLabel(String label) {
            TextView toSet = isSecondary ? secondSignalLabel : signalLabel;
            toSet.setText(label);
            if (label.isEmpty()) {
                toSet.setVisibility(GONE);
                if (!isSecondary && wifiIcon.getVisibility() == GONE) {
                    alignRingerLayout();
                }
            } else {
                if (wifiIcon.getVisibility() == GONE) {
                    toSet.setVisibility(VISIBLE);
                    if (!isSecondary)
                        alignHeadsetLayout();
                }
            }
        }

        @Override
        public void onDataConnectionStateChanged(int state, int networkType) {
            // Connecting counts as connected. A roaming device shows R instead of the type, and a
            // disconnected state gives an empty label, which hides it. For example, LTE while not
            // roaming reads LTE or 4G, depending on the table.
            boolean connected = state == TelephonyManager.DATA_CONNECTING
                    || state == TelephonyManager.DATA_CONNECTED;
            updateLabel(connected ? telephonyManager.isNetworkRoaming() ? "R" :
                    networkTypeNames.get(networkType, defaultNetworkLabel) : "");
        }

        @SuppressLint("NewApi")
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            int level;
            // A getLevel call that throws counts as level 4.
            try {
                level = signalStrength.getLevel();
            } catch (Exception e) {
                level = 4;
            }
            // Levels above 5 are capped at 5, and the icons redraw only when the stored level
            // changes.
            level = level > 5 ? 5 : level;
            if (signalLevel != level) {
                signalLevel = level;
                if (isSecondary) {
                    updateSecondarySignal(QSStatusIconsHolder.this);
                } else {
                    refreshPrimarySignal();
                }
            }
        }
    }
}
