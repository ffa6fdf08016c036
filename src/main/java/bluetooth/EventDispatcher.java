package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;

/**
 * Turns the adapter and device broadcasts into cache updates and BluetoothCallback events.
 */
public final class EventDispatcher extends BroadcastReceiver {
    public static final String ACTION_BATTERY_LEVEL_CHANGED = "android.bluetooth.device.action.BATTERY_LEVEL_CHANGED";
    public static final String ACTION_A2DP_CONNECTION_STATE_CHANGED = "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED";
    public static final String ACTION_HEADSET_CONNECTION_STATE_CHANGED = "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED";

    public final ArrayList<BluetoothCallback> callbacks = new ArrayList<>();
    public final Context context;
    public final BluetoothAdapter adapter;
    public final DeviceCache cache;

    public EventDispatcher(Context context, BluetoothAdapter adapter, DeviceCache cache) {
        this.context = context;
        this.adapter = adapter;
        this.cache = cache;
    }

    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ALIAS_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(ACTION_A2DP_CONNECTION_STATE_CHANGED);
        filter.addAction(ACTION_HEADSET_CONNECTION_STATE_CHANGED);
        filter.addAction(ACTION_BATTERY_LEVEL_CHANGED);
        context.registerReceiver(this, filter);
    }

    public void unregister() {
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException ignored) {
        }
    }

    public ArrayList<BluetoothCallback> copyCallbacks() {
        synchronized (callbacks) {
            return new ArrayList<>(callbacks);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) return;
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        switch (action) {
            case BluetoothAdapter.ACTION_STATE_CHANGED: {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    cache.readBonded(adapter);
                }
                for (BluetoothCallback callback : copyCallbacks()) {
                    callback.onBluetoothStateChanged(state);
                }
                break;
            }
            case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
            case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                for (BluetoothCallback callback : copyCallbacks()) {
                    callback.onScanningStateChanged();
                }
                break;
            case BluetoothDevice.ACTION_FOUND:
                if (device != null && cache.find(device) == null) {
                    CachedDevice cached = cache.add(device);
                    for (BluetoothCallback callback : copyCallbacks()) {
                        callback.onDeviceAdded(cached);
                    }
                }
                break;
            case BluetoothDevice.ACTION_BOND_STATE_CHANGED: {
                if (device == null) break;
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                if (bondState == BluetoothDevice.BOND_NONE) {
                    if (cache.remove(device)) {
                        for (BluetoothCallback callback : copyCallbacks()) {
                            callback.onDeviceDeleted();
                        }
                    }
                } else {
                    cache.add(device);
                }
                for (BluetoothCallback callback : copyCallbacks()) {
                    callback.onDeviceBondStateChanged();
                }
                break;
            }
            case BluetoothDevice.ACTION_NAME_CHANGED:
            case BluetoothDevice.ACTION_ALIAS_CHANGED:
            case ACTION_BATTERY_LEVEL_CHANGED:
                if (device != null) {
                    CachedDevice cached = cache.find(device);
                    if (cached != null) cached.refreshName();
                }
                for (BluetoothCallback callback : copyCallbacks()) {
                    callback.onConnectionStateChanged();
                }
                break;
            default: {
                if (device != null) {
                    CachedDevice cached = cache.add(device);
                    if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                        cached.aclConnected = true;
                    } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                        cached.aclConnected = false;
                    } else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                        cached.aclConnected = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE,
                                BluetoothProfile.STATE_DISCONNECTED) == BluetoothProfile.STATE_CONNECTED;
                    }
                }
                for (BluetoothCallback callback : copyCallbacks()) {
                    callback.onConnectionStateChanged();
                }
                break;
            }
        }
    }
}
