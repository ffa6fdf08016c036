package bluetooth;

import android.bluetooth.BluetoothAdapter;

public final class AdapterWrapper {
    public final BluetoothAdapter adapter;

    public AdapterWrapper(BluetoothAdapter adapter) {
        this.adapter = adapter;
    }
}
