/*
 * Immutable snapshot of one media player: its texts, icons, artwork, actions, compact action
 * indices, click intent, output device, resume action and notification key. The long constructor
 * stores every field as given. The shorter one leaves the device null, sets hasCheckedForResume to
 * false and may swap the notification key, depending on a flag mask. copy rebuilds a snapshot from
 * another one, taking packageName and device either from its arguments or from the source, as two
 * other mask bits decide.
 */
package com.welvelia.shades.media;

import android.app.PendingIntent;
import android.graphics.drawable.Drawable;

import android.graphics.drawable.Icon;

import java.util.List;
import java.util.Objects;

public final class MediaData {
    public final boolean initialized;
    public final String app;
    public final String notificationKey;
    public final boolean hasCheckedForResume;
    public final int backgroundColor;
    public final Drawable appIcon;
    public final CharSequence artist;
    public final CharSequence song;
    public final Icon artwork;
    public final List<MediaAction> actions;
    /**
     * Indices into actions for the compact view; MediaDataLoadTask keeps them in step with actions
     * when it skips an action.
     */
    public final List<Integer> actionsToShowInCompact;
    public final String packageName;

    /**
     * Null from the shorter constructor; a device is attached later through copy, as
     * MediaDataFilter does.
     */
    public final MediaStatus device;

    /**
     * MediaDataLoadTask carries this over from the entry already stored under the same key, so
     * reloading a notification keeps it.
     */
    public final Runnable resumeAction;
    public final PendingIntent clickIntent;

    public MediaData(
            boolean initialized,
            int backgroundColor,
            String app,
            Drawable appIcon,
            CharSequence artist,
            CharSequence song,
            Icon artwork,
            List<MediaAction> actions,
            List<Integer> actionsToShowInCompact,
            String packageName,
            PendingIntent clickIntent,
            MediaStatus device,
            Runnable resumeAction,
            String notificationKey,
            boolean hasCheckedForResume
    ) {
        this.initialized = initialized;
        this.backgroundColor = backgroundColor;
        this.app = app;
        this.appIcon = appIcon;
        this.artist = artist;
        this.song = song;
        this.artwork = artwork;
        this.actions = actions;
        this.actionsToShowInCompact = actionsToShowInCompact;
        this.packageName = packageName;
        this.clickIntent = clickIntent;
        this.device = device;
        this.resumeAction = resumeAction;
        this.notificationKey = notificationKey;
        this.hasCheckedForResume = hasCheckedForResume;
    }

    public MediaData(boolean initialized,
                     int backgroundColor,
                     String app,
                     Drawable appIcon,
                     CharSequence artist,
                     CharSequence song,
                     Icon artwork,
                     List<MediaAction> actions,
                     List<Integer> actionsToShowInCompact,
                     String packageName,
                     PendingIntent clickIntent,
                     Runnable resumeAction,
                     String notificationKey,
                     int defaultFallbackPriority) {
        // Bit 0x4000 of the mask replaces the given key with the string INVALID. For example,
        // 49152 (0xC000) has that bit set, so MediaDataManager.EMPTY ends up with notificationKey
        // INVALID whatever key is passed.
        this(initialized,
                backgroundColor,
                app,
                appIcon,
                artist,
                song,
                artwork,
                actions,
                actionsToShowInCompact,
                packageName,
                clickIntent,
                null,
                resumeAction,
                (defaultFallbackPriority & 0x4000) != 0 ? "INVALID" : notificationKey,
                false
        );

    }


    /**
     * Every field except packageName and device comes from $this. When bit 0x200 is set, the
     * source packageName is kept and the argument is ignored. When bit 0x1000 is set, the source
     * device is kept. With 61439 (0xEFFF), the mask MediaDataFilter passes, 0x200 is set and
     * 0x1000 is clear. The result therefore keeps its own package name, even though null is passed
     * for it, and takes the given device, even a null one.
     */
    public static MediaData copy(MediaData $this, String packageName, MediaStatus device, int defaultFallbackPriority) {
        boolean initialized = $this.initialized;
        int backgroundColor = $this.backgroundColor;
        String app = $this.app;
        Drawable appIcon = $this.appIcon;
        CharSequence artist = $this.artist;
        CharSequence song = $this.song;
        Icon artwork = $this.artwork;
        List<MediaAction> actions = $this.actions;
        List<Integer> actionsToShowInCompact = $this.actionsToShowInCompact;
        String packageName1 = ((defaultFallbackPriority & 0x200) != 0) ? $this.packageName : packageName;
        PendingIntent clickIntent = $this.clickIntent;

        MediaStatus device1 = ((defaultFallbackPriority & 0x1000) != 0) ? $this.device : device;

        Runnable resumeAction = $this.resumeAction;
        String notificationKey = $this.notificationKey;
        boolean hasCheckedForResume = $this.hasCheckedForResume;

        return new MediaData(
                initialized,
                backgroundColor,
                app,
                appIcon,
                artist,
                song,
                artwork,
                actions,
                actionsToShowInCompact,
                packageName1,
                clickIntent,
                device1,
                resumeAction,
                notificationKey,
                hasCheckedForResume
        );
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof MediaData)) return false;

        MediaData that = (MediaData) other;

        // Objects.equals lets null fields match each other. List fields compare element by
        // element, and every other field uses its own type's equals.
        return initialized == that.initialized
                && backgroundColor == that.backgroundColor
                && Objects.equals(app, that.app)
                && Objects.equals(appIcon, that.appIcon)
                && Objects.equals(artist, that.artist)
                && Objects.equals(song, that.song)
                && Objects.equals(artwork, that.artwork)
                && Objects.equals(actions, that.actions)
                && Objects.equals(actionsToShowInCompact, that.actionsToShowInCompact)
                && Objects.equals(packageName, that.packageName)
                && Objects.equals(clickIntent, that.clickIntent)
                && Objects.equals(device, that.device)
                && Objects.equals(resumeAction, that.resumeAction)
                && Objects.equals(notificationKey, that.notificationKey)
                && hasCheckedForResume == that.hasCheckedForResume;
    }

    @Override
    public final String toString() {
        return "MediaData(" +
                "initialized=" + initialized +
                ", backgroundColor=" + backgroundColor +
                ", app=" + app +
                ", appIcon=" + appIcon +
                ", artist=" + artist +
                ", song=" + song +
                ", artwork=" + artwork +
                ", actions=" + actions +
                ", actionsToShowInCompact=" + actionsToShowInCompact +
                ", packageName=" + packageName +
                ", clickIntent=" + clickIntent +
                ", device=" + device +
                ", resumeAction=" + resumeAction +
                ", notificationKey=" + notificationKey +
                ", hasCheckedForResume=" + hasCheckedForResume +
                ")";
    }
}
