/*
 * Quick-settings tile that turns the Bluetooth adapter on or off and shows a detail list of bonded
 * devices that can be connected or disconnected. While the tile listens, handleSetListening gets
 * the shared BluetoothHelper and registers stateListener with its event dispatcher, so adapter and
 * device events reach refreshState and BluetoothDetail.refreshItems. When listening stops, the
 * listener is removed and the shared helper is released and cleared, so the next listen builds a
 * new one. The enabling flag from adapter callbacks and state.enabled together decide whether the
 * detail shows devices. handleUpdateState reads the bonded devices and labels the tile with the
 * first connected device's name and battery level.
 */
package app.tiles;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.os.UserManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bluetooth.AdapterWrapper;
import bluetooth.BluetoothCallback;
import bluetooth.BluetoothHelper;
import bluetooth.BluetoothIconFactory;
import bluetooth.CachedDevice;
import bluetooth.DeviceCache;
import bluetooth.EventDispatcher;
import bluetooth.PercentFormatter;
import bluetooth.ProfileHandler;
import com.welvelia.shades.MAccessibilityService;
import com.welvelia.shades.R;
import com.welvelia.shades.activities.ForegroundActivity;
import com.welvelia.shades.panel.NotificationPanel;
import com.welvelia.shades.panel.qs.QSDetailItems;
import com.welvelia.shades.panel.qs.QSHost;
import com.welvelia.shades.panel.qs.QSTile;
import com.welvelia.shades.panel.qs.QSTile.BooleanState;
import com.welvelia.shades.panel.qs.QSTile.TileHost;
import com.welvelia.shades.panel.qs.QSTile.TileIcon;
import com.welvelia.shades.panel.qs.QSTile.TileIcons;
import app.widget.QsTile;
import settings.BluetoothPermissions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public final class BluetoothTile extends QSTile<BooleanState> {
    /**
     * Static, so one instance is shared by the detail, the restricted-user path in
     * handleSecondaryClick and the long-click action.
     */
    public static final Intent BLUETOOTH_SETTINGS_INTENT = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
    /**
     * Null until the tile starts listening, and set back to null when it stops, so code that uses
     * it checks for null first.
     */
    public BluetoothHelper bluetoothManager;
    /**
     * True when the last adapter callback reported on or turning on, so the detail list can show
     * devices before state.enabled catches up.
     */
    public boolean enabling;
    public final TileIcon icon = TileIcons.get(R.drawable.ic_qs_bluetooth_new);
    /**
     * May be null on hardware without Bluetooth; isAvailable, setBluetoothEnabled and
     * handleSetListening each check for that.
     */
    public final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    public final UserManager userManager =
            (UserManager) context.getSystemService(Context.USER_SERVICE);
    public final BluetoothDetail detailAdapter = new BluetoothDetail();
    /**
     * Left null when there is no adapter; handleSetListening returns early in that case, so a null
     * listener is never registered.
     */
    public final BluetoothStateListener stateListener =
            bluetoothAdapter != null ? new BluetoothStateListener() : null;

    public BluetoothTile(TileHost host) {
        super(host);
    }

    @Override
    public final QsTile getDetailAdapter() {
        return detailAdapter;
    }

    @Override
    public final BooleanState newTileState() {
        return new BooleanState();
    }

    public final class BluetoothStateListener implements BluetoothCallback {

        @Override
        public final void onScanningStateChanged() {
            detailAdapter.refreshItems();
        }

        @Override
        public final void onBluetoothStateChanged(int state) {
            // Turning on counts as on, so the tile and the list react as soon as enabling starts
            // rather than only when it finishes.
            boolean nextEnabling =
                    state == BluetoothAdapter.STATE_ON
                            || state == BluetoothAdapter.STATE_TURNING_ON;
            enabling = nextEnabling;
            // The Boolean is passed as the arg, so handleUpdateState uses it instead of querying
            // the adapter.
            refreshState(enabling);
            // Posts message 8 to the inherited handler, with arg1 set to 1 while enabling and 0
            // otherwise.
            handler
                    .obtainMessage(
                            8, enabling ? 1 : 0, 0)
                    .sendToTarget();
            // The detail view may not have been created yet, which is why items can be null here.
            QSDetailItems items = detailAdapter.items;
            if (items != null) {
                items.setItemsVisible(enabling);
            }
            detailAdapter.refreshItems();
        }

        @Override
        public final void onConnectionStateChanged() {
            detailAdapter.refreshItems();
        }

        @Override
        public final void onDeviceAdded(CachedDevice device) {
            detailAdapter.refreshItems();
            // Besides rebuilding the list, this forces the tile to show as enabled by passing TRUE
            // as the update arg.
            refreshState(Boolean.TRUE);
        }

        @Override
        public final void onDeviceDeleted() {
            detailAdapter.refreshItems();
        }

        @Override
        public final void onDeviceBondStateChanged() {
            detailAdapter.refreshItems();
        }
    }

    /**
     * Drives the tile's expanded detail panel: it supplies the view and also receives item clicks
     * through the QSDetailItems callback.
     */
    public final class BluetoothDetail implements QsTile, QSDetailItems.Callback {
        /**
         * Assigned in createView and read by refreshItems and by the state listener; null until
         * the detail has been shown once.
         */
        public QSDetailItems items;

        @Override
        public final int getOrder() {
            return 1;
        }

        @Override
        public final View createView(Context context, View convertView, ViewGroup parent) {
            // Reuses convertView when it is already a QSDetailItems; otherwise it inflates a new
            // one without attaching it to parent.
            items =
                    convertView instanceof QSDetailItems
                            ? (QSDetailItems) convertView
                            : (QSDetailItems)
                                    LayoutInflater.from(context)
                                            .inflate(R.layout.qs_bluetooth_details, parent, false);
            items.setCallback(this);
            refreshItems();
            if (items != null) {
                // The items are visible while the adapter is on or turning on, or while the tile
                // already reports enabled.
                items.setItemsVisible(enabling || state.enabled);
            }
            return items;
        }

        @Override
        public final String getTitle() {
            return context.getString(R.string.quick_settings_bluetooth_label);
        }

        @Override
        public final Boolean getState() {
            return state.enabled;
        }

        @Override
        public final Intent getIntent() {
            return BLUETOOTH_SETTINGS_INTENT;
        }

        // The toggle can only be used while the adapter is fully off or fully on.
        @Override
        public final boolean isAvailable() {
            // Without a helper, which means the tile is not listening, the toggle is reported as
            // unavailable.
            BluetoothHelper bluetoothManager = BluetoothTile.this.bluetoothManager;
            if (bluetoothManager != null) {
                AdapterWrapper wrapper = (AdapterWrapper) bluetoothManager.adapterWrapper;
                return wrapper != null
                        && (wrapper.adapter.getState() == BluetoothAdapter.STATE_OFF
                                || wrapper.adapter.getState() == BluetoothAdapter.STATE_ON);
            } else {
                return false;
            }
        }

        @Override
        public final void setExpanded(boolean expanded) {
            // Expanding or collapsing the detail toggle goes through the same enable path that a
            // tile click uses.
            setBluetoothEnabled(expanded);
        }

        @Override
        public final void onDetailItemClick(QSDetailItems.Item item) {
            // Rows with no device tag are ignored.
            if (item == null || item.tag == null) {
                return;
            }
            CachedDevice device = (CachedDevice) item.tag;
            int state = device.getConnectionState();
            // A connection is started only when the device's connection state is 0 and it reports
            // itself connectable; any other click does nothing.
            if (state == 0 && device.isConnectable()) {
                // The attempt time is taken from the monotonic elapsedRealtime clock and recorded
                // on the device before the connect call.
                device.connectAttemptTime = SystemClock.elapsedRealtime();
                device.connect(true);
            }
        }

        @Override
        public final void onDetailItemDisconnect(QSDetailItems.Item item) {
            if (item == null || item.tag == null) {
                return;
            }
            CachedDevice device = (CachedDevice) item.tag;
            // The device is disconnected on each of its profiles in turn.
            for (ProfileHandler profile : (ArrayList<ProfileHandler>) device.profiles) {
                profile.disconnect(device.device);
            }
        }

        /**
         * Rebuilds the detail rows from a snapshot of the device cache. It runs from every
         * listener callback and from createView, and returns at once if no view exists yet.
         */
        public final void refreshItems() {
            if (items == null) {
                return;
            }
            // When the adapter is neither on nor turning on, the empty state is shown with a
            // different text resource and the list is cleared.
            if (!enabling && !state.enabled) {
                items.setEmptyState(R.drawable.ic_qs_bluetooth_new, 2131951775);
                items.setItems(null);
                return;
            }
            items.setEmptyState(
                    R.drawable.ic_qs_bluetooth_new, R.string.quick_settings_bluetooth_detail_title);

            // This local list shadows the items field, so the view is reached below as this.items.
            final List<QSDetailItems.Item> items = new ArrayList<>();
            Collection<CachedDevice> devices = null;
            if (bluetoothManager != null) {
                DeviceCache cache = (DeviceCache) bluetoothManager.deviceCache;
                // The cache is copied under its own lock so that the loop below never iterates the
                // live collection.
                synchronized (cache) {
                    devices = new ArrayList<>(cache.devices);
                }
            }
            if (devices != null) {
                int connectedDevices = 0;
                int count = 0;
                for (CachedDevice device : devices) {
                    // Unbonded devices are skipped and do not count toward the row limit.
                    if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                        continue;
                    }
                    QSDetailItems.Item item = new QSDetailItems.Item();
                    item.icon = R.drawable.ic_qs_bluetooth_new;
                    item.line1 = device.name;
                    item.tag = device;
                    int state = device.getConnectionState();
                    // Rows with state 2 are inserted at index connectedDevices, so they stay on
                    // top in cache order. Rows with state 1 go in at the same index without
                    // advancing it, and all other rows are appended. For cache order A(0), B(2),
                    // C(1), D(2): A gives [A], B gives [B,A], C gives [B,C,A], and D gives
                    // [B,D,C,A].
                    if (state == 2) {
                        item.icon = R.drawable.ic_qs_bluetooth_connected_new;
                        int batteryLevel = device.getBatteryLevel();
                        // A level of -1 means no battery level is known, so the row gets the plain
                        // connected text and no battery overlay.
                        if (batteryLevel != -1) {
                            item.iconOverlay = new BatteryIcon(batteryLevel);
                            item.line2 =
                                    context.getString(
                                            R.string.quick_settings_connected_battery_level,
                                            PercentFormatter.format(batteryLevel));
                        } else {
                            item.line2 =
                                    context.getString(R.string.quick_settings_connected);
                        }
                        item.canDisconnect = true;
                        items.add(connectedDevices, item);

                        connectedDevices++;
                    } else if (state == 1) {
                        item.icon = R.drawable.ic_bluetooth_connecting;
                        item.line2 =
                                context.getString(R.string.quick_settings_connecting);
                        items.add(connectedDevices, item);
                    } else {
                        items.add(item);
                    }

                    count++;
                    // The list stops at 20 rows; the count includes every bonded device added,
                    // whatever its state.
                    if (count == 20) break;
                }
            }

            QSDetailItems.Item[] itemsArray =
                    items.toArray(new QSDetailItems.Item[items.size()]);
            this.items.setItems(itemsArray);
        }
    }

    @Override
    public final void handleClick() {
        // The new state is the opposite of the tile's current enabled state.
        boolean turningOn = !state.enabled;
        setBluetoothEnabled(turningOn);
    }

    @Override
    public final void handleSecondaryClick() {
        // If either user restriction is set, Bluetooth settings are opened in place of the detail
        // panel.
        if (userManager.hasUserRestriction(UserManager.DISALLOW_CONFIG_BLUETOOTH)
                || userManager.hasUserRestriction(UserManager.DISALLOW_BLUETOOTH)) {
            ((QSHost) host).startActivity(BLUETOOTH_SETTINGS_INTENT);
        } else {
            showDetail(true);
            // Opening the detail also turns the adapter on when the tile reports it off.
            if (!state.enabled) setBluetoothEnabled(true);
        }
    }

    public final void setBluetoothEnabled(boolean enabled) {
        // Nothing happens without an adapter or while the host reports that it is locked.
        if (bluetoothAdapter == null || ((QSHost) host).isLocked()) {
            return;
        }
        // Below API 30, a restricted flag on the context, cast to the accessibility service,
        // blocks the change.
        if (Build.VERSION.SDK_INT < 30 && ((MAccessibilityService) context).restricted) {
            return;
        }
        if (BluetoothPermissions.hasBluetoothConnectPermission(context)) {
            // From API 33 on, the panels are collapsed and the system Bluetooth settings are
            // opened in a new task; the adapter is not switched and the enabled argument is not
            // used on this path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                NotificationPanel.collapsePanels();
                context.startActivity(intent);
                return;
            }
            if (enabled) {
                bluetoothAdapter.enable();
            } else {
                bluetoothAdapter.disable();
            }
            // The requested state is shown right away, without waiting for the adapter callback.
            refreshState(enabled);
        } else {
            // Without the connect permission, accessibility action 13 is performed, and on API 31
            // and above BLUETOOTH_CONNECT is requested through ForegroundActivity; any throwable
            // from that request is ignored.
            MAccessibilityService.performAction(context, 13);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                try {
                    ForegroundActivity.requestPermission(
                            context, android.Manifest.permission.BLUETOOTH_CONNECT);
                } catch (Throwable ignored) {
                }
            }
        }
    }

    @Override
    public final boolean isAvailable() {
        return bluetoothAdapter != null;
    }

    @Override
    public final void handleSetListening(boolean listening) {
        // With no adapter, nothing is registered or released.
        if (bluetoothAdapter == null) return;
        if (listening) {
            // An existing helper is kept; otherwise the shared instance is fetched.
            if (bluetoothManager == null) {
                bluetoothManager = BluetoothHelper.getInstance(context);
            }
            if (bluetoothManager != null) {
                EventDispatcher dispatcher = (EventDispatcher) bluetoothManager.eventDispatcher;
                // Adding and removing the listener both lock the dispatcher's callback list.
                synchronized (dispatcher.callbacks) {
                    dispatcher.callbacks.add(stateListener);
                }
            }
        } else {
            if (bluetoothManager != null) {
                EventDispatcher dispatcher = (EventDispatcher) bluetoothManager.eventDispatcher;
                synchronized (dispatcher.callbacks) {
                    dispatcher.callbacks.remove(stateListener);
                }
            }
            // Release the shared instance so it is recreated on the next listen.
            synchronized (BluetoothHelper.class) {
                // Under the class monitor, release runs before the static field is cleared.
                BluetoothHelper instance = BluetoothHelper.instance;
                if (instance != null) {
                    instance.release();
                    BluetoothHelper.instance = null;
                }
            }
            // Dropping the reference makes isAvailable in the detail report false and lets the
            // next listen fetch a new helper.
            bluetoothManager = null;
        }
    }

    @Override
    public final void handleUpdateState(BooleanState state, Object arg) {
        final boolean bluetoothEnabled;
        // A Boolean arg, as passed by refreshState from the toggle and the callbacks, takes the
        // place of the live adapter query.
        if (arg != null) {
            bluetoothEnabled = (Boolean) arg;
        } else {
            bluetoothEnabled = bluetoothAdapter != null
                                    && bluetoothAdapter.isEnabled();
        }

        String connectedDeviceName = null;
        int connectedDeviceBattery = -1;

        // Bonded devices are read only when Bluetooth is enabled and the connect permission is
        // held. Any throwable leaves the defaults in place, which gives the plain label and icon.
        if (bluetoothEnabled && BluetoothPermissions.hasBluetoothConnectPermission(context)) {
            try {
                Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                if (bondedDevices != null) {
                    for (BluetoothDevice device : bondedDevices) {
                        // The first connected bonded device with a non-null name wins, so the
                        // set's iteration order decides which one is used.
                        if (device != null && device.isConnected()) {
                            String name = device.getName();
                            if (name != null) {
                                connectedDeviceName = name;
                                connectedDeviceBattery = device.getBatteryLevel();
                                break;
                            }
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
        }

        if (bluetoothEnabled && connectedDeviceName != null) {
            // With a known level, the device name becomes the label, the formatted percentage the
            // secondary label, and the icon carries the level; for example, a level of 80 shows
            // the name, the formatted 80 and a battery icon. Without a level, the label stays
            // generic and the name moves to the secondary line.
            if (connectedDeviceBattery != -1) {
                state.label = connectedDeviceName;
                state.secondaryLabel = PercentFormatter.format(connectedDeviceBattery);
                state.icon = new BatteryIcon(connectedDeviceBattery);
            } else {
                state.label =
                        context.getResources().getString(R.string.quick_settings_bluetooth_label);
                state.secondaryLabel = connectedDeviceName;
                state.icon = TileIcons.get(R.drawable.ic_qs_bluetooth_connected_new);
            }
        } else {
            state.label =
                    context.getResources().getString(R.string.quick_settings_bluetooth_label);
            state.icon = icon;
            state.secondaryLabel = null;
        }
        // This method always marks the tile available, whatever the adapter state.
        state.available = true;
        state.enabled = bluetoothEnabled;
    }

    @Override
    public final Intent getLongClickIntent() {
        return BLUETOOTH_SETTINGS_INTENT;
    }

    /**
     * Tile icon whose drawable is built on request from the connected Bluetooth icon and a fixed
     * battery level.
     */
    public static final class BatteryIcon extends TileIcon {
        public final int batteryLevel;

        public BatteryIcon(int batteryLevel) {
            this.batteryLevel = batteryLevel;
        }

        @Override
        public final Drawable getIcon(Context context) {
            return BluetoothIconFactory.createBatteryIcon(
                    context, R.drawable.ic_qs_bluetooth_connected_new, batteryLevel);
        }
    }
}
