package com.welvelia.shades.media;

import android.content.Context;
import android.media.MediaMetadata;

import app.settings.backup.MainThreadExecutor;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Holds the loaded {@link MediaData} by key and the listeners that are told about it.
 */

public final class MediaDataManager {



    /**
     * URI metadata keys tried in this order when the metadata has no artwork bitmap.
     */
    public static final String[] artUriKeys = new String[]{
            MediaMetadata.METADATA_KEY_ALBUM_ART_URI,
            MediaMetadata.METADATA_KEY_ART_URI,
            MediaMetadata.METADATA_KEY_DISPLAY_ICON_URI};

    public final LinkedHashSet listeners = new LinkedHashSet();
    /**
     * Insertion-ordered map of media data by key; MediaDataLoadTask reads it to carry over an
     * existing entry's resume action.
     */
    public final LinkedHashMap<String, MediaData> mediaDataByKey = new LinkedHashMap();

    public final Executor backgroundExecutor;
    public final Executor foregroundExecutor;
    public final Context context;
    public final MediaControllerCache controllerCache;


    /**
     * Placeholder entry. Flags 49152 (0xC000) include 0x4000, so the notification key is "INVALID"
     * and not the null passed in.
     */
    public static final MediaData EMPTY = new MediaData(
            /* initialized = */ false,
            /* backgroundColor = */ 0,
            /* app = */ null,
            /* appIcon */ null,
            /* artist = */ null,
            /* song = */ null,
            /* artwork = */ null,
            /* actions = */ (List<MediaAction>) Collections.EMPTY_LIST,
            /* actionsToShowInCompact = */ (List<Integer>) Collections.EMPTY_LIST,
            /* packageName = */ "INVALID",
            /* clickIntent = */ null,
            /* resumeAction = */ null,
            /* notificationKey = */ null,
            49152
    );

    /**
     * @param context            {@link Context} used to load artwork and icons
     * @param mediaControllers   cache of the active media controllers by package name
     * @param backgroundExecutor background executor
     * @param foregroundExecutor executor that runs the updates built from loaded media data
     */
    public MediaDataManager(
            Context context,
            MediaControllerCache mediaControllers,
            MainThreadExecutor backgroundExecutor,
            Executor foregroundExecutor) {
        this.context = context;


        this.controllerCache = mediaControllers;

        this.backgroundExecutor = backgroundExecutor;
        this.foregroundExecutor = foregroundExecutor;
    }



    /**
     * Listener interface that MediaDataManager clients should implement in order to receive events
     */
    public interface MediaDataListener {

        /**
         * Called with new or updated media data
         *
         * @param key             media data key
         * @param oldKey          previous key, only different if changed
         * @param data            updated data
         */
        void onMediaDataLoaded(String key, String oldKey, MediaData data);

        /**
         * Called when the media data of a key is removed
         *
         * @param key media data key
         */
        void onMediaDataRemoved(String key);
    }

}
