/*
 * Tracks Wi-Fi on/off, connection, SSID, signal icon and a status text in one mutable WifiState
 * owned by a lazily created singleton, and pushes that state to registered listeners. The
 * constructor takes a first snapshot from WifiManager and ConnectivityManager. The first
 * addListener registers a network callback and a broadcast receiver, and removing the last
 * listener unregisters both and drops the singleton. Every broadcast or capability change updates
 * fields of the same WifiState object and then passes that same object to each non-null listener,
 * so listeners hold the live state rather than a copy.
 */
package com.welvelia.shades.settingslib.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.collection.ArraySet;
import androidx.core.content.ContextCompat;

import com.welvelia.shades.R;

public final class WifiStateTracker {

    /**
     * Set by getInstance and reset to null by removeListener once the last listener is gone.
     */
    public static WifiStateTracker instance;
    @NonNull
    public static WifiStateTracker getInstance(Context context) {
        // Double-checked creation: only calls made while no tracker exists enter the lock.
        if (instance == null) {
            synchronized (WifiStateTracker.class) {
                if (instance == null) instance = new WifiStateTracker(context);
            }
        }
        return instance;
    }

    /**
     * Levels 1 to 4 map to their own icons, and any other level (0, negative, or above 4) gets the
     * level-0 icon. When not connected, the level is ignored and the no-network icon is returned.
     */
    public static int getWifiIconRes(int level, boolean connected) {
        if (!connected) return R.drawable.ic_qs_wifi_no_network;

        return switch (level) {
            case 1 -> R.drawable.ic_qs_wifi_1;
            case 2 -> R.drawable.ic_qs_wifi_2;
            case 3 -> R.drawable.ic_qs_wifi_3;
            case 4 -> R.drawable.ic_qs_wifi_4;
            default -> R.drawable.ic_qs_wifi_0;
        };
    }

    public final Context context;

    public final ConnectivityManager connectivityManager;
    public final WifiManager wifiManager;

    public final NetworkRequest networkRequest;

    public final BroadcastReceiver stateReceiver;
    /**
     * Recomputes only statusText and then notifies every listener. It runs on the main-looper
     * handler passed at registration.
     */
    public final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onCapabilitiesChanged(@NonNull Network network,
                                          @NonNull NetworkCapabilities networkCapabilities) {
            updateNetworkStatus();
            for (WifiStateListener listener : listeners) {
                if (listener == null) continue;

                listener.onStateChanged(state);
            }
        }
    };

    /**
     * As a set, adding the same listener twice keeps one entry, so the size checks in add and
     * remove count distinct listeners.
     */
    public final ArraySet<WifiStateListener> listeners = new ArraySet<>();

    /**
     * The new listener gets the current state at once. System registrations start only when
     * listeners.size() becomes 1, so later adds never register twice.
     */
    public final void addListener(WifiStateListener listener) {
        listeners.add(listener);
        listener.onStateChanged(state);
        if (listeners.size() == 1) {
            setListening(true);
        }
    }

    /**
     * When listeners.size() reaches 0, listening stops and the singleton is dropped, so the next
     * getInstance builds a fresh tracker.
     */
    public final void removeListener(WifiStateListener listener) {
        listeners.remove(listener);
        if (listeners.size() == 0) {
            setListening(false);
            instance = null;
        }
    }

    /**
     * Callers pair true and false through the listener count. The false branch swallows any error
     * from unregistering, so it can run even if nothing was registered.
     */
    public final void setListening(boolean listening) {
        if (listening) {
            // Both the callback (through this handler) and the receiver (registered without a
            // handler) run on the main thread, so updates to state do not interleave.
            Handler handler = new Handler(Looper.getMainLooper());
            connectivityManager.registerNetworkCallback(networkRequest, networkCallback, handler);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
            context.registerReceiver(stateReceiver, intentFilter);
        } else {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (Throwable ignored) { }
            try {
                context.unregisterReceiver(stateReceiver);
            } catch (Throwable ignored) { }

        }
    }

    /**
     * The single state instance, mutated in place by the receiver, the callback and the
     * constructor.
     */
    public final WifiState state = new WifiState();

    /**
     * ssid is null when disconnected or not yet read, iconRes is a drawable resource, and
     * statusText is null when there is nothing to report.
     */
    public static final class WifiState {
        public boolean wifiEnabled;
        public boolean connected;
        public String ssid;
        public int iconRes;
        public String statusText;
    }

    public WifiStateTracker(Context context) {
        this.context = context;
        this.wifiManager = ContextCompat.getSystemService(context, WifiManager.class);
        this.connectivityManager = ContextCompat.getSystemService(context, ConnectivityManager.class);
        // clearCapabilities drops the builder's default capabilities, so Wi-Fi networks without
        // internet access also match. Only VPN networks are excluded.
        networkRequest = new NetworkRequest.Builder()
                .clearCapabilities()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();

        stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Without a WifiManager no fields change, but listeners are still notified below.
                if (wifiManager != null) {
                    switch (intent.getAction()) {
                        case WifiManager.WIFI_STATE_CHANGED_ACTION -> {
                            state.wifiEnabled = wifiManager.isWifiEnabled();
                        }
                        case WifiManager.NETWORK_STATE_CHANGED_ACTION -> {
                            state.wifiEnabled = wifiManager.isWifiEnabled();

                            NetworkInfo networkInfo =
                                    intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                            boolean connected = (networkInfo != null) && networkInfo.isConnected();
                            state.connected = connected;

                            // Cleared first so a disconnected state never keeps an old SSID.
                            state.ssid = null;
                            if (connected) {
                                WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                                if (connectionInfo != null) {
                                    state.ssid = connectionInfo.getSSID();

                                    // state.connected is already set above, so updateRssiLevel
                                    // picks a signal icon rather than the no-network one.
                                    updateRssiLevel(connectionInfo.getRssi());
                                }
                            } else {
                                state.iconRes = getWifiIconRes(0, false);
                            }

                            updateNetworkStatus();
                        }
                        case WifiManager.RSSI_CHANGED_ACTION -> {
                            // When the extra is missing, -200 dBm maps to the lowest signal level
                            // and so to the level-0 icon while connected.
                            updateRssiLevel(intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, -200));

                            updateNetworkStatus();
                        }
                    }
                }
                // Runs after every received broadcast, including actions none of the cases match.
                for (WifiStateListener listener : listeners) {
                    if (listener == null) continue;

                    listener.onStateChanged(state);
                }
            }
        };

        // Initial snapshot: connected when the active network is Wi-Fi.
        state.wifiEnabled = wifiManager.isWifiEnabled();

        // Only an active connected network of Wi-Fi type counts as connected here. A Wi-Fi link
        // that is not the active network reads as disconnected.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean connected = (activeNetworkInfo != null) && activeNetworkInfo.isConnected()
                && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        state.connected = connected;
        if (connected) {
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null) {
                state.ssid = connectionInfo.getSSID();

                updateRssiLevel(connectionInfo.getRssi());
            }
        }
        // Still 0 when updateRssiLevel did not run, either because the device is disconnected or
        // because connectionInfo was null. Real resource IDs are non-zero, so this picks the
        // no-network or level-0 icon.
        if (state.iconRes == 0) {
            state.iconRes = getWifiIconRes(0, state.connected);
        }

        updateNetworkStatus();
    }

    /**
     * Reads state.connected, so callers must set connection status first. On API 30 and later the
     * platform chooses the level range. Before that, levels are 0 to 4, and all of them map to
     * icons.
     */
    public final void updateRssiLevel(int rssi) {
        int level;
        if (Build.VERSION.SDK_INT >= 30) {
            level = wifiManager.calculateSignalLevel(rssi);
        } else {
            // Five signal levels on older platforms
            level = WifiManager.calculateSignalLevel(rssi, 5);
        }
        state.iconRes = getWifiIconRes(level, state.connected);
    }

    /**
     * Any failure to read capabilities leaves statusText null. Captive portal is checked before
     * validation because a portal network is also unvalidated; in the other order it would show as
     * a limited connection.
     */
    public final void updateNetworkStatus() {
        NetworkCapabilities networkCapabilities;
        try {
            networkCapabilities = connectivityManager.getNetworkCapabilities(wifiManager
                    .getCurrentNetwork());
        } catch (Throwable ignored) {
            networkCapabilities = null;
        }
        if (networkCapabilities == null) {
            state.statusText = null;
            return;
        }

        if (networkCapabilities.hasCapability(
                NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL)) {
            state.statusText = context.getString(R.string.wifi_status_sign_in_required);
            return;
        }

        if (!networkCapabilities.hasCapability(
                NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            state.statusText = context.getString(R.string.wifi_limited_connection);
            return;
        }

        state.statusText = null;
    }

    /**
     * Receives the tracker's shared WifiState object itself, both on add and on every change.
     */
    public interface WifiStateListener {
        void onStateChanged(@NonNull WifiState state);
    }
}
