package bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.util.ArrayList;

/**
 * A device the adapter knows, with the profile services it can be connected through.
 */
public final class CachedDevice {
    public final BluetoothDevice device;
    public final ArrayList<ProfileHandler> profiles;
    public String name;
    public long connectAttemptTime;
    /**
     * The link state from the connection broadcasts.
     */
    public boolean aclConnected;

    public CachedDevice(BluetoothDevice device, ArrayList<ProfileHandler> profiles) {
        this.device = device;
        this.profiles = profiles;
        refreshName();
    }

    public void refreshName() {
        String deviceName;
        try {
            deviceName = device.getAlias();
            if (deviceName == null) deviceName = device.getName();
        } catch (SecurityException e) {
            deviceName = null;
        }
        name = deviceName != null ? deviceName : device.getAddress();
    }

    /**
     * 0 disconnected, 1 connecting, 2 connected.
     */
    public int getConnectionState() {
        int state = aclConnected ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED;
        for (ProfileHandler profile : profiles) {
            int profileState = profile.getConnectionState(device);
            if (profileState == BluetoothProfile.STATE_CONNECTED) {
                return 2;
            }
            if (profileState == BluetoothProfile.STATE_CONNECTING) {
                state = BluetoothProfile.STATE_CONNECTING;
            }
        }
        return state == BluetoothProfile.STATE_CONNECTED ? 2 : state == BluetoothProfile.STATE_CONNECTING ? 1 : 0;
    }

    public boolean isConnectable() {
        return getBondState() == BluetoothDevice.BOND_BONDED && !profiles.isEmpty();
    }

    /**
     * Connects every profile service, or the first that accepts when connectAll is false.
     */
    public boolean connect(boolean connectAll) {
        boolean connected = false;
        for (ProfileHandler profile : profiles) {
            connected |= profile.connect(device);
            if (connected && !connectAll) break;
        }
        return connected;
    }

    public int getBondState() {
        try {
            return device.getBondState();
        } catch (SecurityException e) {
            return BluetoothDevice.BOND_NONE;
        }
    }

    /**
     * -1 when unknown.
     */
    public int getBatteryLevel() {
        try {
            return device.getBatteryLevel();
        } catch (Throwable e) {
            return -1;
        }
    }
}
