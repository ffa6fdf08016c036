/*
 * Quick settings Wi-Fi tile driven by WifiStateTracker. onStateChanged stores the latest WifiState
 * and refreshes, and handleUpdateState turns it into label, status text and icon. A primary click
 * goes through setWifiEnabled, which depending on API level opens a settings panel or calls
 * WifiManager directly. A secondary click opens a detail list backed by DetailAdapter.
 * handleSetListening installs that adapter as the callback of the shared WifiController while the
 * tile listens, and starts or tears down the tracker. The sentinel argument together with
 * awaitingConnect keeps a searching state shown below API 29 until Wi-Fi reports enabled.
 */
package app.tiles;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.location.LocationManagerCompat;

import com.welvelia.shades.MAccessibilityService;
import com.welvelia.shades.R;
import com.welvelia.shades.panel.NotificationPanel;
import com.welvelia.shades.panel.qs.QSDetailItems;
import com.welvelia.shades.panel.qs.QSHost;
import com.welvelia.shades.panel.qs.QSTile;
import com.welvelia.shades.settingslib.wifi.AccessPoint;
import com.welvelia.shades.settingslib.wifi.WifiController;
import com.welvelia.shades.settingslib.wifi.WifiDetailCallback;
import com.welvelia.shades.settingslib.wifi.WifiStateTracker;
import com.welvelia.shades.settingslib.wifi.WifiTracker;
import app.settings.backup.LocationPermissions;
import app.shades.listeners.DeferredTask;
import app.startup.MultiActionClickListener;
import app.widget.QsTile;
import core.Controllers;
import settings.ActivityLauncher;

public final class WifiTile extends QSTile implements WifiStateTracker.WifiStateListener {

    /**
     * Compared by identity in handleUpdateState; passing it to refreshState marks that enabling
     * was just requested.
     */
    public static final Object sentinel = new Object();

    public final DetailAdapter detailAdapter;
    public final WifiController controller;
    public final WifiManager wifiManager;
    /**
     * While set, updates reporting Wi-Fi disabled are skipped, so the searching state from the
     * sentinel path stays visible. The first update with Wi-Fi enabled clears it.
     */
    public boolean awaitingConnect;
    /**
     * Null until the first tracker callback; handleUpdateState returns early until then and leaves
     * the tile state untouched.
     */
    public WifiStateTracker.WifiState wifiState;
    public final Intent settingsIntent;

    public WifiTile(TileHost host) {
        super(host);

        if (Build.VERSION.SDK_INT >= 29)
            settingsIntent = new Intent(Settings.Panel.ACTION_WIFI);
        else
            settingsIntent = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);

        // One controller is created lazily and shared through Controllers, so every tile instance
        // works on the same callback and tracker.
        if (Controllers.wifiController == null) {
            Controllers.wifiController = new WifiController(context);
        }
        controller = Controllers.wifiController;
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        detailAdapter = new DetailAdapter();

        // Paired with removeListener in onDestroy.
        WifiStateTracker.getInstance(context).addListener(this);
    }

    /**
     * Removes one pair of surrounding double quotes. Example: "\"Home\"" becomes "Home", while
     * "Home" and a lone quote character are returned unchanged.
     */
    public static String stripQuotes(String value) {
        if (value == null) {
            return null;
        }

        int length = value.length();
        return (length > 1 && value.charAt(0) == '\"' && value.charAt(length - 1) == '\"')
                ? value.substring(1, length - 1)
                : value;
    }

    @Override
    public void onStateChanged(WifiStateTracker.WifiState wifiState) {
        this.wifiState = wifiState;
        refreshState(null);
    }

    @Override
    public QsTile getDetailAdapter() {
        return detailAdapter;
    }

    @Override
    public Intent getLongClickIntent() {
        return settingsIntent;
    }

    @Override
    public void handleRefresh(boolean manual) {
    }

    @Override
    public void handleClick() {
        // The displayed state has not changed yet, so this requests the opposite of what is shown.
        if (setWifiEnabled(!((TileState) state).enabled)) {
            // When the tile showed disabled, the request was to enable, so the sentinel is passed.
            // When it showed enabled, null makes the update read wifiState.
            refreshState(((TileState) state).enabled ? null : sentinel);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WifiStateTracker.getInstance(context).removeListener(this);
    }

    @Override
    public void handleSecondaryClick() {
        // With the no_config_wifi restriction the network list is not offered; only the settings
        // screen opens.
        if (controller.userManager.hasUserRestriction("no_config_wifi")) {
            ((QSHost) host).startActivity(settingsIntent);
        } else {
            showDetail(true);
        }
    }

    @Override
    public BaseTileState newTileState() {
        return new TileState();
    }

    @Override
    public void handleUpdateState(BaseTileState state, Object arg) {
        final TileState tileState = (TileState) state;
        final WifiStateTracker.WifiState wifi = wifiState;
        if (wifi == null) {
            return;
        }

        boolean wifiConnected = wifi.wifiEnabled && wifi.connected;
        boolean wifiEnabled = wifi.wifiEnabled;
        // Returning here keeps the whole previous tile state, including the searching label and
        // icon.
        if (awaitingConnect) {
            if (!wifiEnabled) {
                return;
            } else {
                awaitingConnect = false;
            }
        }
        if (wifiEnabled && wifiConnected) {
            String ssid = stripQuotes(wifi.ssid);
            // WifiManager reports this placeholder when the SSID cannot be read; the generic Wi-Fi
            // label is shown instead.
            if ("<unknown ssid>".equals(ssid)) {
                tileState.label = context.getResources().getString(R.string.quick_settings_wifi_label);
            } else {
                tileState.label = ssid;
            }

        } else {
            tileState.label = context.getResources().getString(R.string.quick_settings_wifi_label);
        }
        // Compares the previously displayed state with the tracker's. Only a change shows or hides
        // the detail items and posts message 8 with arg1 set to 1 or 0.
        final boolean enabledChanging = tileState.enabled != wifiEnabled;
        if (enabledChanging) {
            QSDetailItems items = detailAdapter.detailView;
            if (items != null) {
                items.setItemsVisible(wifiEnabled);
            }
            handler.obtainMessage(8, wifiEnabled ? 1 : 0, 0).sendToTarget();
        }
        // Below API 29 the sentinel forces enabled=true and arms awaitingConnect, regardless of
        // what wifiState currently says.
        if (arg == sentinel && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            tileState.secondaryLabel = context.getString(R.string.quick_settings_wifi_detail_ssid);
            tileState.icon = TileIcons.get(R.drawable.ic_qs_wifi_search);
            tileState.enabled = true;
            awaitingConnect = true;
        } else {
            if (wifiEnabled && !wifi.connected) {
                // The ninth entry of the wifi_status array replaces the tracker's status text when
                // Wi-Fi is enabled but not connected.
                tileState.secondaryLabel = context.getResources().getStringArray(R.array.wifi_status)[8];
            } else {
                tileState.secondaryLabel = wifi.statusText;
            }
            tileState.icon = TileIcons.get(wifiEnabled ? wifi.iconRes : R.drawable.ic_qs_wifi_disable);
            tileState.enabled = wifiEnabled;
        }
        tileState.dualTarget = true;
    }

    @Override
    public void handleSetListening(boolean listening) {
        DetailAdapter adapter = listening ? detailAdapter : null;
        // Acts only on a change, so repeated calls with the same listening value do nothing.
        if (adapter != controller.callback) {
            controller.callback = adapter;
            WifiTracker tracker = controller.tracker;
            if (adapter != null) {
                tracker.startTracking();
            } else {
                // nobody listens anymore: stop receiving updates and drop pending scans
                if (tracker.registered) {
                    // The registered flag makes teardown run once; unregisterReceiver throws for a
                    // receiver that is not registered.
                    tracker.context.unregisterReceiver(tracker.receiver);
                    tracker.connectivityManager.unregisterNetworkCallback(tracker.networkCallback);
                    tracker.registered = false;
                }
                WifiTracker.Scanner scanner = tracker.scanner;
                if (scanner != null) {
                    // Resets the scanner's retry count and drops its queued scan message before
                    // the scanner is discarded.
                    scanner.retry = 0;
                    scanner.removeMessages(0);
                    tracker.scanner = null;
                }
                tracker.staleScanResults = true;
                // Clears everything queued on the tracker's work handler.
                tracker.workHandler.removeCallbacksAndMessages(null);
            }
        }
    }


    /**
     * Returns whether the caller should refresh the tile. It returns false when the host is
     * locked, and below API 30 when the service is restricted. On API 31 and above it only opens
     * the Wi-Fi panel. On API 29 and 30 it launches the panel through ActivityLauncher. Only below
     * API 29 is the enabled argument used, to switch Wi-Fi directly.
     */
    public boolean setWifiEnabled(boolean enabled) {
        QSHost qsHost = (QSHost) host;
        if (qsHost.isLocked()) return false;
        int sdk = Build.VERSION.SDK_INT;
        // The tile's context is cast to MAccessibilityService here and below, so the tile must run
        // inside that service.
        if (sdk < Build.VERSION_CODES.R && ((MAccessibilityService) context).restricted) return false;
        if (sdk >= Build.VERSION_CODES.S) {
            qsHost.startActivity(settingsIntent);
            return true;
        } else if (sdk >= Build.VERSION_CODES.Q) {
            MAccessibilityService service = (MAccessibilityService) context;
            if (settingsIntent != null) {
                // setFlags replaces any flags already on the shared intent with this fixed value.
                settingsIntent.setFlags(1082228736);
                if (ActivityLauncher.start(service, settingsIntent)) {
                    // Runs only when the launch succeeds, so the service's activityStarted flag
                    // reflects an actual start.
                    service.onActivityStarted(true);
                    service.activityStarted = true;
                }
            }
            return true;
        } else {
            boolean success = wifiManager.setWifiEnabled(enabled);
            if (!success) {
                // On failure the user gets a toast and the network picker or panel, and false
                // suppresses the refresh.
                Toast.makeText(context, R.string.wifi_toast, Toast.LENGTH_LONG).show();
                qsHost.startActivity(settingsIntent);
                return false;
            } else
                return true;
        }
    }

    /**
     * Serves the tile's detail panel in three roles: it builds the item list view, it receives
     * access-point updates as the controller's callback, and it handles item clicks.
     */
    public final class DetailAdapter implements QsTile, WifiDetailCallback, QSDetailItems.Callback {

        public final WifiTile tile = WifiTile.this;
        public AccessPoint[] accessPoints;
        public QSDetailItems detailView;

        @Override
        public int getOrder() {
            return 0;
        }

        @Override
        public String getTitle() {
            return context.getResources().getString(R.string.quick_settings_wifi_label);
        }

        @Override
        public Boolean getState() {
            return ((TileState) state).enabled;
        }

        @Override
        public void setExpanded(boolean state) {
            // Only a successful enable refreshes with the sentinel; after a disable the tile waits
            // for the tracker's next state callback.
            if (setWifiEnabled(state) && state) {
                refreshState(sentinel);
            }
        }

        @Override
        public View createView(Context context, View convertView, final ViewGroup parent) {
            // Clears the cached list and feeds the tracker's current access points to the
            // controller, so the new view starts from fresh data.
            accessPoints = null;
            detailView = (QSDetailItems) (convertView instanceof QSDetailItems ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.qs_detail_items, parent, false));
            detailView.setCallback(this);
            controller.setAccessPoints(controller.tracker.getAccessPoints());
            boolean enabled = ((TileState) state).enabled;
            if (detailView != null) {
                detailView.setItemsVisible(enabled);
            }
            return detailView;
        }

        @Override
        public Intent getIntent() {
            return settingsIntent;
        }

        @Override
        public void onDetailItemClick(QSDetailItems.Item item) {
            // Items without a tag carry no access point and are ignored.
            if (item == null) return;
            if (item.tag == null) return;
            AccessPoint ap = (AccessPoint) item.tag;
            // Tapping the connected network only closes the detail view.
            if (!ap.isConnected()) {
                WifiTracker tracker = controller.tracker;
                // A saved network is reused by its stored networkId; enableNetwork with true
                // disables the others before reconnecting.
                if (ap.isSaved()) {
                    tracker.wifiManager.disconnect();
                    int networkId = ap.config.networkId;
                    WifiManager manager = tracker.wifiManager;
                    manager.enableNetwork(networkId, true);
                    manager.reconnect();
                } else if (ap.security != 0) {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    intent.putExtra("wifi_start_connect_ssid", ap.ssid);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    WifiDetailCallback callback = controller.callback;
                    if (callback != null) {
                        WifiTile tile = ((DetailAdapter) callback).tile;
                        tile.context.startActivity(intent);
                        NotificationPanel.collapsePanels();
                    }
                    NotificationPanel.collapsePanels();
                } else {
                    // Builds an open-network config when none exists. Example: ssid Cafe becomes
                    // SSID "\"Cafe\"" with key management NONE.
                    if (ap.config == null) {
                        ap.config = new WifiConfiguration();
                        ap.config.SSID = "\"" + ap.ssid + "\"";
                        ap.config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    }
                    int networkId = tracker.wifiManager.addNetwork(ap.config);
                    WifiManager manager = tracker.wifiManager;
                    manager.disconnect();
                    manager.enableNetwork(networkId, true);
                    manager.reconnect();
                }
            }
            // Reached for every tagged item, whatever branch ran above.
            showDetail(false);
        }

        @Override
        public void onDetailItemDisconnect(QSDetailItems.Item item) {
        }

        @Override
        public void onAccessPointsChanged(AccessPoint[] accessPoints) {
            // The list is always stored, but the view update is posted to the handler only when a
            // detail view exists.
            this.accessPoints = accessPoints;
            if (detailView != null) {
                handler.post(new DeferredTask(this, 1));
            }
        }

        // Shows an empty state when the list can't be filled; returns true if it was shown.
        public boolean showEmptyState() {
            WifiTile tile = WifiTile.this;
            // Without location permission the list cannot be filled, so an empty state is shown
            // with a click action.
            if (!LocationPermissions.hasLocationPermissions(tile.context)) {
                detailView.setEmptyState(R.drawable.ic_qs_wifi_empty, R.string.wifi_empty_location);
                detailView.setEmptyClickListener(new MultiActionClickListener(this, 1));
                return true;
            }
            // With permission granted but location services off, the same empty state is shown;
            // its click opens location settings and shows a toast.
            if (!LocationManagerCompat.isLocationEnabled(tile.context.getSystemService(LocationManager.class))) {
                detailView.setEmptyState(R.drawable.ic_qs_wifi_empty, R.string.wifi_empty_location);
                detailView.setEmptyClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WifiTile owner = tile;
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        ((QSHost) owner.host).startActivity(intent);
                        Toast.makeText(tile.context, R.string.location_toast, Toast.LENGTH_LONG).show();
                    }
                });
                return true;
            }
            // Removes any earlier empty-state click action once the list can be shown.
            detailView.setEmptyClickListener(null);
            return false;
        }

    }
}
