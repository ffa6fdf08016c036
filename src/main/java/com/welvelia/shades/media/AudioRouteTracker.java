/*
 * Tracks the audio output that media plays through and reports it for each media key.
 * MediaDataManager drives it through onMediaDataLoaded and onMediaDataRemoved, and the set of
 * subscribed keys decides when the receiver for headset and Bluetooth active-device broadcasts is
 * registered and unregistered. Each broadcast, and the first subscription, runs updateDevice.
 * updateDevice throttles itself on a main-thread handler, then picks a connected bonded Bluetooth
 * device, a wired headset or a default entry, stores it in device and pushes it to deviceListener
 * for every key. deviceListener is called without a null check, so it must be set before the first
 * media load.
 */
package com.welvelia.shades.media;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import java.util.LinkedHashSet;
import java.util.Set;

import org.lsposed.hiddenapibypass.HiddenApiBypass;

import settings.BluetoothPermissions;

public final class AudioRouteTracker implements MediaDataManager.MediaDataListener {
    public final AudioManager audioManager;
    /**
     * Last computed route; null until updateDevice first gets past the throttle.
     */
    public MediaStatus device;
    /**
     * Wall-clock time of the last update that was not deferred. It starts at 0, so the first call
     * always runs at once.
     */
    public long lastUpdate;
    public DeviceListener deviceListener;
    /**
     * Keys of loaded media in insertion order. The receiver is registered while the set is
     * non-empty.
     */
    public final LinkedHashSet subscriptions = new LinkedHashSet();
    public final Context context;
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
         @Override
         public final void onReceive(Context context, Intent intent) {
             AudioRouteTracker.this.updateDevice();
         }
    };
    public final IntentFilter filter = new IntentFilter();
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single shared Runnable, so removeCallbacks can drop an earlier deferred update before a
     * new one is posted.
     */
    public final Runnable deferredUpdate = this::updateDevice;
    public interface DeviceListener {
        void onDeviceChanged(String key, MediaStatus device);
    }

    public AudioRouteTracker(Context context, MediaDataManager manager) {
        this.context = context;
        // Registers with the manager so that the load and remove callbacks below are delivered.
        manager.listeners.add(this);
        this.audioManager = ContextCompat.getSystemService(context, AudioManager.class);

        this.filter.addAction("android.intent.action.HEADSET_PLUG");
        this.filter.addAction("android.bluetooth.a2dp.profile.action.ACTIVE_DEVICE_CHANGED");
        this.filter.addAction("android.bluetooth.headset.profile.action.ACTIVE_DEVICE_CHANGED");
    }

    @Override
    public final void onMediaDataRemoved(String key) {
        // Removing an unknown key leaves the set as it was, but the unregister still runs whenever
        // the set is empty. The empty catch swallows the IllegalArgumentException that Context
        // throws when the receiver is not registered.
        this.subscriptions.remove(key);
        if (this.subscriptions.size() == 0) {

            try {
                this.context.unregisterReceiver(this.receiver);
            } catch (Throwable th) {
            }
        }
    }

    @Override
    public final void onMediaDataLoaded(String key, String oldKey, MediaData data) {
        boolean added = this.subscriptions.add(key);
        // The first subscriber registers the receiver and computes the device, which notifies
        // every key. Later subscribers, and updates of a key, get the current device right away.
        if (added && this.subscriptions.size() == 1) {
            IntentFilter intentFilter = this.filter;
            this.context.registerReceiver(this.receiver, intentFilter);
            updateDevice();
        } else {
            // This branch covers both a new key joining a set that is already active and a reload
            // of a known key. Both get the stored device without a new lookup.
            this.deviceListener.onDeviceChanged(key, this.device);
        }
    }

    public final void updateDevice() {
        long currentTimeMillis = System.currentTimeMillis();
        // Throttle updates that arrive in quick succession: the last of them runs once the 470 ms
        // are up.
        if (currentTimeMillis - this.lastUpdate < 470) {
            handler.removeCallbacks(deferredUpdate);
            // Example: with the last update at 1000 and a call at 1300, the runnable is posted 170
            // ms later, at 1470, when the difference is no longer under 470.
            handler.postDelayed(deferredUpdate, this.lastUpdate + 470 - currentTimeMillis);
            return;
        }
        this.lastUpdate = currentTimeMillis;

        AudioManager audioManager = this.audioManager;
        MediaStatus mediaStatus = null;
        // Bluetooth devices are looked up only when the stream's device mask has one of the tested
        // bits set; otherwise the wired or default fallback below decides.
        if ((audioManager.getDevicesForStream(3) & 896) != 0) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // With no adapter, Bluetooth off or no connect permission, the search is skipped and
            // the fallback decides.
            if (adapter != null && adapter.isEnabled() && BluetoothPermissions.hasBluetoothConnectPermission(this.context)) {
                try {
                    Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
                    if (bondedDevices != null) {
                        // The first connected, named device whose class passes either check wins
                        // and the loop breaks on it, so the set's iteration order decides between
                        // several such devices.
                        for (BluetoothDevice btDevice : bondedDevices) {
                            if (btDevice != null && btDevice.isConnected()) {
                                String name = btDevice.getName();
                                if (name != null) {
                                    BluetoothClass bluetoothClass = btDevice.getBluetoothClass();
                                    if (bluetoothClass != null) {

                                        final int sdkInt = Build.VERSION.SDK_INT;

                                        // From SDK 33 doesClassMatch is called directly through
                                        // the matcher classes; below that it is called
                                        // reflectively through HiddenApiBypass. Argument 0 is
                                        // tested before argument 1, so a class that passes both
                                        // gets the first icon.
                                        if ((sdkInt >= 33 ? HeadphoneClassMatcher.matches(bluetoothClass) : ((Boolean) HiddenApiBypass.invoke(BluetoothClass.class, bluetoothClass, "doesClassMatch",
                                                0)).booleanValue())) {
                                            mediaStatus = new MediaStatus(name, 2131231051);
                                            break;
                                        }
                                        if ((sdkInt >= 33 ? SpeakerClassMatcher.matches(bluetoothClass) : ((Boolean) HiddenApiBypass.invoke(BluetoothClass.class, bluetoothClass, "doesClassMatch",
                                                1)).booleanValue())) {
                                            mediaStatus = new MediaStatus(name, 2131231050);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Throwable th) {
                }
            }
        }
        // With no Bluetooth match, a wired headset gets one label and icon and every other case
        // gets the other.
        if (mediaStatus == null) {
            if (audioManager.isWiredHeadsetOn()) {
                int resId = 2131952076;
                String string = this.context.getString(resId);
                mediaStatus = new MediaStatus(string, 2131231080);
            } else {
                String string2 = this.context.getString(2131952077);
                mediaStatus = new MediaStatus(string2, 2131231197);
            }
        }
        this.device = mediaStatus;
        // Every subscribed key is sent the same device.
        for (String key : (LinkedHashSet<String>) this.subscriptions) {
            this.deviceListener.onDeviceChanged(key, this.device);
        }
    }
}
