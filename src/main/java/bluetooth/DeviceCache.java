package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Set;

/**
 * The known devices; readers and writers lock the cache itself.
 */
public final class DeviceCache {
    public final ArrayList<CachedDevice> devices = new ArrayList<>();
    public final ArrayList<ProfileHandler> profiles;

    public DeviceCache(ArrayList<ProfileHandler> profiles) {
        this.profiles = profiles;
    }

    public synchronized CachedDevice find(BluetoothDevice device) {
        for (CachedDevice cached : devices) {
            if (cached.device.equals(device)) return cached;
        }
        return null;
    }

    public synchronized CachedDevice add(BluetoothDevice device) {
        CachedDevice cached = find(device);
        if (cached == null) {
            cached = new CachedDevice(device, profiles);
            devices.add(cached);
        }
        return cached;
    }

    public synchronized boolean remove(BluetoothDevice device) {
        CachedDevice cached = find(device);
        return cached != null && devices.remove(cached);
    }

    /**
     * Adds the paired devices the adapter reports; without the connect permission there are none.
     */
    public synchronized void readBonded(BluetoothAdapter adapter) {
        Set<BluetoothDevice> bonded;
        try {
            bonded = adapter.getBondedDevices();
        } catch (SecurityException e) {
            bonded = null;
        }
        if (bonded == null) return;
        for (BluetoothDevice device : bonded) {
            add(device);
        }
    }
}
