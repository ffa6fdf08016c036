/*
 * Keeps one Pair per key, in insertion order, of the latest MediaData and MediaStatus. The pairs
 * are fed by two callbacks that the constructor registers: one added to the manager's listener set
 * and one set as the AudioRouteTracker's device listener. Either kind of update replaces the key's
 * pair and calls dispatchUpdate. dispatchUpdate sends each listener a copy of the data carrying
 * the stored device, but only once MediaData for that key exists.
 */
package com.welvelia.shades.media;

import android.util.Pair;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/**
 * Pairs the {@link MediaData} of each key from {@link MediaDataManager} with its device and
 * forwards the combined data to the registered listeners.
 */
public final class MediaDataFilter {

    public final LinkedHashMap mediaDataByKey = new LinkedHashMap();
    public final LinkedHashSet listeners = new LinkedHashSet();

    public MediaDataFilter(final MediaDataManager mediaDataManager,
                           AudioRouteTracker deviceStateProvider) {

        MediaDataManager.MediaDataListener listener = new MediaDataManager.MediaDataListener() {
            @Override
            public final void onMediaDataRemoved(String str) {
                // A removal is forwarded only for a key that was tracked, so listeners never hear
                // of keys they were never sent.
                if (mediaDataByKey.remove(str) != null) {
                    Iterator<MediaDataManager.MediaDataListener> it = listeners.iterator();
                    while (it.hasNext()) {
                        it.next().onMediaDataRemoved(str);
                    }
                }
            }

            @Override
            public final void onMediaDataLoaded(String str, String str2, MediaData mediaData) {
                MediaStatus device = null;
                // When the key changed, the pair is moved to the new key with its device, the old
                // key is dropped, and listeners receive both keys so they can replace the old
                // entry.
                if (str2 != null && !str2.equals(str)) {
                    // The entry moved to a new key; keep its device
                    Pair pair = (Pair) mediaDataByKey.get(str2);
                    if (pair != null) {
                        device = (MediaStatus) pair.second;
                    }
                    mediaDataByKey.put(str, new Pair(mediaData, device));
                    mediaDataByKey.remove(str2);
                } else {
                    Pair pair = (Pair) mediaDataByKey.get(str);
                    if (pair != null) {
                        device = (MediaStatus) pair.second;
                    }
                    mediaDataByKey.put(str, new Pair(mediaData, device));
                }
                dispatchUpdate(str, str2);
            }
        };
        mediaDataManager.listeners.add(listener);

        deviceStateProvider.deviceListener = new AudioRouteTracker.DeviceListener() {
            @Override
            public final void onDeviceChanged(String str, MediaStatus deviceData) {
                Pair pair = (Pair) mediaDataByKey.get(str);
                // A device can arrive before any data; it is then stored with null data, and
                // dispatchUpdate stays silent until data loads for that key.
                mediaDataByKey.put(str, new Pair(pair == null ? null : (MediaData) pair.first, deviceData));
                dispatchUpdate(str, str);
            }
        };
    }

    public final void dispatchUpdate(String str, String str2) {
        Pair pair = (Pair) mediaDataByKey.get(str);
        if (pair == null) {
            pair = new Pair(null, null);
        }
        MediaData mediaData = (MediaData) pair.first;
        MediaStatus device = (MediaStatus) pair.second;
        if (mediaData != null) {
            // Under this mask, the null package name argument is ignored, so the copy keeps the
            // data's own package name and takes the stored device.
            MediaData data = MediaData.copy(mediaData, null, device, 61439);
            Iterator<MediaDataManager.MediaDataListener> it = listeners.iterator();
            while (it.hasNext()) {
                it.next().onMediaDataLoaded(str, str2, data);
            }
        }
    }
}
