package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.ArrayList;

/**
 * The shared Bluetooth state of the tile: the adapter, the known devices and the event
 * receiver. getInstance returns null on a device without Bluetooth.
 */
public final class BluetoothHelper {
    public static BluetoothHelper instance;

    public final Context context;
    public final AdapterWrapper adapterWrapper;
    public final DeviceCache deviceCache;
    public final EventDispatcher eventDispatcher;
    public final ArrayList<ProfileHandler> profiles = new ArrayList<>();
    public final BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            synchronized (deviceCache) {
                profiles.add(new ProfileHandler(profile, proxy));
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            synchronized (deviceCache) {
                profiles.removeIf(handler -> handler.profile == profile);
            }
        }
    };

    public BluetoothHelper(Context context, BluetoothAdapter adapter) {
        this.context = context;
        adapterWrapper = new AdapterWrapper(adapter);
        deviceCache = new DeviceCache(profiles);
        eventDispatcher = new EventDispatcher(context, adapter, deviceCache);
        eventDispatcher.register();
        try {
            adapter.getProfileProxy(context, profileListener, BluetoothProfile.A2DP);
            adapter.getProfileProxy(context, profileListener, BluetoothProfile.HEADSET);
        } catch (Throwable ignored) {
        }
        if (adapter.isEnabled()) {
            deviceCache.readBonded(adapter);
        }
    }

    public static synchronized BluetoothHelper getInstance(Context context) {
        if (instance == null) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                return null;
            }
            instance = new BluetoothHelper(context, adapter);
        }
        return instance;
    }

    /**
     * Stops the receiver and closes the profile services. Closing one can call
     * onServiceDisconnected at once, which removes it from profiles, so a copy is walked.
     */
    public void release() {
        eventDispatcher.unregister();
        synchronized (deviceCache) {
            for (ProfileHandler handler : new ArrayList<>(profiles)) {
                try {
                    adapterWrapper.adapter.closeProfileProxy(handler.profile, handler.proxy);
                } catch (Throwable ignored) {
                }
            }
            profiles.clear();
        }
    }
}
