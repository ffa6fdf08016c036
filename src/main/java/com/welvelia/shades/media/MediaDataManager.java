package com.welvelia.shades.media;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.service.notification.StatusBarNotification;

import com.welvelia.shades.NLService1;

import app.settings.backup.MainThreadExecutor;

import java.util.Collections;
import java.util.Iterator;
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
        // The active sessions can only be read while the notification listener is enabled.
        try {
            MediaSessionManager sessionManager = context.getSystemService(MediaSessionManager.class);
            ComponentName listener = new ComponentName(context, NLService1.class);
            MediaSessionManager.OnActiveSessionsChangedListener sessionsListener = new MediaSessionManager.OnActiveSessionsChangedListener() {
                @Override
                public void onActiveSessionsChanged(List<MediaController> controllers) {
                    if (controllers != null) {
                        controllerCache.updateControllers(controllers);
                    }
                }
            };
            sessionManager.addOnActiveSessionsChangedListener(sessionsListener, listener);
            sessionsListener.onActiveSessionsChanged(sessionManager.getActiveSessions(listener));
        } catch (Exception e) {
        }
    }

    /**
     * A notification that carries a media session makes (or updates) a player. The key is tracked
     * at once, so the data loaded in the background is published under it.
     */
    public final void onNotificationAdded(String key, StatusBarNotification sbn, String oldKey) {
        MediaSession.Token token = sbn.getNotification().extras.getParcelable(Notification.EXTRA_MEDIA_SESSION);
        if (token == null) {
            return;
        }
        synchronized (controllerCache.controllersByPackage) {
            MediaController known = controllerCache.controllersByPackage.get(sbn.getPackageName());
            if (known == null || !token.equals(known.getSessionToken())) {
                controllerCache.controllersByPackage.put(sbn.getPackageName(), new MediaController(context, token));
            }
        }
        if (oldKey != null && !oldKey.equals(key) && mediaDataByKey.containsKey(oldKey)) {
            mediaDataByKey.put(key, mediaDataByKey.remove(oldKey));
        } else if (!mediaDataByKey.containsKey(key)) {
            mediaDataByKey.put(key, EMPTY);
        }
        backgroundExecutor.execute(new MediaDataLoadTask(this, key, sbn, oldKey));
    }

    public final void onNotificationRemoved(String key) {
        if (mediaDataByKey.remove(key) == null) {
            return;
        }
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            ((MediaDataListener) iterator.next()).onMediaDataRemoved(key);
        }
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
