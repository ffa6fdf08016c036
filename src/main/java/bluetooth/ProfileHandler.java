package bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

/**
 * One connected profile service (audio, headset). Connecting and disconnecting a device are
 * platform calls only privileged apps may make; where they are refused nothing changes.
 */
public final class ProfileHandler {
    public final int profile;
    public final BluetoothProfile proxy;

    public ProfileHandler(int profile, BluetoothProfile proxy) {
        this.profile = profile;
        this.proxy = proxy;
    }

    public int getConnectionState(BluetoothDevice device) {
        try {
            return proxy.getConnectionState(device);
        } catch (Throwable e) {
            return BluetoothProfile.STATE_DISCONNECTED;
        }
    }

    public boolean connect(BluetoothDevice device) {
        return invoke("connect", device);
    }

    public boolean disconnect(BluetoothDevice device) {
        return invoke("disconnect", device);
    }

    public boolean invoke(String method, BluetoothDevice device) {
        try {
            Object result = proxy.getClass().getMethod(method, BluetoothDevice.class).invoke(proxy, device);
            return Boolean.TRUE.equals(result);
        } catch (Throwable e) {
            return false;
        }
    }
}
