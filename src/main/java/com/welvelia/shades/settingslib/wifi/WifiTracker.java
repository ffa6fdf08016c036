package com.welvelia.shades.settingslib.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.widget.DeferredViewTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Scans for networks while tracking: a scan every 10 seconds, and the access point list rebuilt
 * from the scan results, the saved networks and the current connection whenever one of them
 * changes.
 */
public final class WifiTracker {
    public static final int SCAN_INTERVAL = 10000;
    public static final int MAX_SCAN_RETRIES = 3;

    public final Context context;
    public final WifiController controller;
    public final WifiManager wifiManager;
    public final ConnectivityManager connectivityManager;
    public final Handler workHandler = new Handler(Looper.getMainLooper());
    public final Worker worker = new Worker();
    public final ArrayList<AccessPoint> accessPoints = new ArrayList<>();
    public final NetworkRequest networkRequest = new NetworkRequest.Builder()
            .clearCapabilities()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .build();
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                staleScanResults = false;
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                if (wifiManager.isWifiEnabled()) {
                    resumeScanning();
                } else {
                    pauseScanning();
                    staleScanResults = true;
                }
            }
            requestUpdate();
        }
    };
    public final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
            requestUpdate();
        }

        @Override
        public void onLost(Network network) {
            requestUpdate();
        }
    };
    public boolean registered;
    /**
     * Set while the last results may be from an earlier tracking session; they are not shown until
     * a new scan has come in.
     */
    public boolean staleScanResults = true;
    public Scanner scanner;

    public WifiTracker(Context context, WifiController controller) {
        this.context = context;
        this.controller = controller;
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connectivityManager = context.getSystemService(ConnectivityManager.class);
    }

    public void startTracking() {
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
            context.registerReceiver(receiver, filter);
            connectivityManager.registerNetworkCallback(networkRequest, networkCallback, workHandler);
            registered = true;
        }
        if (wifiManager.isWifiEnabled()) {
            resumeScanning();
        }
        requestUpdate();
    }

    public void resumeScanning() {
        if (scanner == null) {
            scanner = new Scanner();
        }
        if (!scanner.hasMessages(0)) {
            scanner.sendEmptyMessage(0);
        }
    }

    public void pauseScanning() {
        if (scanner != null) {
            scanner.retry = 0;
            scanner.removeMessages(0);
        }
    }

    public void requestUpdate() {
        workHandler.post(new DeferredViewTask(worker, 1));
    }

    public List<AccessPoint> getAccessPoints() {
        synchronized (accessPoints) {
            return new ArrayList<>(accessPoints);
        }
    }

    /**
     * One entry per SSID, the strongest; hidden networks (no SSID) are left out.
     */
    public void updateAccessPoints() {
        ArrayList<AccessPoint> list = new ArrayList<>();
        if (wifiManager.isWifiEnabled() && !staleScanResults) {
            HashMap<String, WifiConfiguration> configs = new HashMap<>();
            try {
                List<WifiConfiguration> configured = wifiManager.getConfiguredNetworks();
                if (configured != null) {
                    for (WifiConfiguration config : configured) {
                        if (config.SSID != null) configs.put(removeQuotes(config.SSID), config);
                    }
                }
            } catch (SecurityException ignored) {
            }
            WifiInfo info = wifiManager.getConnectionInfo();
            String connectedSsid = info != null && info.getNetworkId() != -1 ? removeQuotes(info.getSSID()) : null;
            HashMap<String, AccessPoint> bySsid = new HashMap<>();
            List<ScanResult> results = wifiManager.getScanResults();
            if (results != null) {
                for (ScanResult result : results) {
                    if (result.SSID == null || result.SSID.isEmpty()) continue;
                    AccessPoint known = bySsid.get(result.SSID);
                    if (known == null) {
                        AccessPoint accessPoint = new AccessPoint(context, result);
                        accessPoint.config = configs.get(result.SSID);
                        accessPoint.connected = result.SSID.equals(connectedSsid);
                        bySsid.put(result.SSID, accessPoint);
                        list.add(accessPoint);
                    } else if (result.level > known.rssi) {
                        known.rssi = result.level;
                    }
                }
            }
            Collections.sort(list);
        }
        synchronized (accessPoints) {
            accessPoints.clear();
            accessPoints.addAll(list);
        }
        controller.setAccessPoints(list);
    }

    public static String removeQuotes(String ssid) {
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public final class Worker {
        public void update() {
            updateAccessPoints();
        }
    }

    /**
     * Starts a scan now and every SCAN_INTERVAL; after MAX_SCAN_RETRIES refused scans in a row it
     * stops until scanning is resumed.
     */
    public final class Scanner extends Handler {
        public int retry;

        public Scanner() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 0) return;
            if (wifiManager.startScan()) {
                retry = 0;
            } else if (++retry >= MAX_SCAN_RETRIES) {
                retry = 0;
                return;
            }
            sendEmptyMessageDelayed(0, SCAN_INTERVAL);
        }
    }
}
