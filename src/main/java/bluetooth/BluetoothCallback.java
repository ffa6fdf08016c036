package bluetooth;

/**
 * Adapter and device events, on the main thread.
 */
public interface BluetoothCallback {
    void onScanningStateChanged();

    void onBluetoothStateChanged(int state);

    void onConnectionStateChanged();

    void onDeviceAdded(CachedDevice device);

    void onDeviceDeleted();

    void onDeviceBondStateChanged();
}
