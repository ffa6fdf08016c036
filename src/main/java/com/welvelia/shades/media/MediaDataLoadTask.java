/*
 * Builds the player content for one notification, then hands it to the manager's foreground
 * executor. run first looks up the app's MediaController in the shared cache by package name. It
 * takes the artwork from session metadata bitmaps, then from the art URIs, then from the
 * notification's large icon, and derives a dark background tint from the artwork's palette. It
 * reads the title, artist and app name. It collects the buttons either from media style actions or
 * by walking the notification's inflated layout. The result, together with any resume action of
 * the existing entry, goes to a MediaDataPublishTask.
 */
package com.welvelia.shades.media;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;

import android.app.Notification;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.service.notification.StatusBarNotification;

import androidx.core.graphics.ColorUtils;
import androidx.palette.graphics.Palette;

import com.welvelia.shades.config.ViewHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;


public final class MediaDataLoadTask implements Runnable {
    public final MediaDataManager manager;
    /**
     * The key the result is published under; the existing entry's resume action is also looked up
     * by this key.
     */
    public final String key;
    public final StatusBarNotification statusBarNotification;
    /**
     * Passed through unchanged to MediaDataPublishTask as the previous key.
     */
    public final String fallbackKey;


    public MediaDataLoadTask(MediaDataManager manager, String key, StatusBarNotification statusBarNotification, String fallbackKey) {
        this.manager = manager;
        this.key = key;
        this.statusBarNotification = statusBarNotification;
        this.fallbackKey = fallbackKey;
    }


    @Override  // java.lang.Runnable
    public final void run() {
        Bitmap artworkBitmap;
        MediaDataManager mediaDataManager = this.manager;
        StatusBarNotification statusBarNotificationCompatX = this.statusBarNotification;

        MediaControllerCache controllerCache = mediaDataManager.controllerCache;
        MediaController controller;
        // Takes the same lock as updateControllers, so the lookup never sees the map half rebuilt.
        synchronized (controllerCache.controllersByPackage) {
            controller = controllerCache.controllersByPackage.get(statusBarNotificationCompatX.getPackageName());
        }
        // With no cached controller for the package, nothing is loaded or published.
        if (controller != null) {
            MediaMetadata metadata = controller.getMetadata();
            Context context = mediaDataManager.context;
            Bitmap bitmap = null;
            if (metadata != null) {
                artworkBitmap = metadata.getBitmap("android.media.metadata.ART");
                if (artworkBitmap == null) {
                    artworkBitmap = metadata.getBitmap("android.media.metadata.ALBUM_ART");
                }
                if (artworkBitmap == null) {
                    // The keys are tried in artUriKeys order: album art URI, art URI, display icon
                    // URI. The first one that decodes wins.
                    for (String str : MediaDataManager.artUriKeys) {
                        String string = metadata.getString(str);
                        if (!TextUtils.isEmpty(string)) {
                            Uri parse = Uri.parse(string);
                            // Only content, android.resource and file URIs are decoded. Other
                            // schemes, and decode failures, fall through to the next key.
                            if (parse.getScheme() != null && (parse.getScheme().equals("content") || parse.getScheme().equals("android.resource") || parse.getScheme().equals("file"))) {
                                try {
                                    bitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(context.getContentResolver(), parse), MutableImageListener.INSTANCE);
                                } catch (Exception unused) {
                                }
                            }
                            artworkBitmap = bitmap;
                            if (artworkBitmap != null) {
                                Log.d("MediaDataManager", "loaded art from " + str);
                                break;
                            }
                        }
                    }
                }
            } else {
                artworkBitmap = null;
            }
            // The local Icon here shadows the field key. Later code uses this.key for the data
            // key.
            Icon key = artworkBitmap == null ? this.statusBarNotification.getNotification().getLargeIcon() : Icon.createWithBitmap(artworkBitmap);
            // -1 is opaque white when no artwork exists. Its lightness of 1 is above 0.95, so the
            // tint below becomes a neutral gray at 25% lightness.
            int accentColor = -1;
            if (key != null) {
                if (artworkBitmap == null) {
                    int i = key.getType();
                    // Icon.TYPE_BITMAP (1) and TYPE_ADAPTIVE_BITMAP (5) already hold a bitmap.
                    // Every other icon type has to be drawn.
                    if (i == 1 || i == 5) {
                        artworkBitmap = key.getBitmap();
                    } else {
                        // Draw the icon into a bitmap to pick its colors
                        Drawable keyParcelableDrawable = key.loadDrawable(context);
                        Bitmap createBitmap = Bitmap.createBitmap(keyParcelableDrawable.getIntrinsicWidth(), keyParcelableDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(createBitmap);
                        keyParcelableDrawable.setBounds(0, 0, keyParcelableDrawable.getIntrinsicWidth(), keyParcelableDrawable.getIntrinsicHeight());
                        keyParcelableDrawable.draw(canvas);
                        artworkBitmap = createBitmap;
                    }
                }
                accentColor = findBackgroundColor(Palette.from(artworkBitmap).generate());
            }
            float[] fArr = {0.0f, 0.0f, 0.0f};
            ColorUtils.colorToHSL(accentColor, fArr);
            float f = fArr[2];
            // Near-black and near-white colors lose their hue entirely. Every color then has its
            // saturation cut by a fifth and its lightness fixed at 0.25. For example, HSL (200,
            // 0.9, 0.6) becomes (200, 0.72, 0.25).
            if (f < 0.05f || f > 0.95f) {
                fArr[1] = 0.0f;
            }
            fArr[1] = fArr[1] * 0.8f;
            fArr[2] = 0.25f;
            int backgroundColor = ColorUtils.HSLToColor(fArr);
            Notification notification2 = this.statusBarNotification.getNotification();

            Context packageContext = getPackageContext(context, this.statusBarNotification.getPackageName());
            String appName = loadHeaderAppName(context, notification2, this.statusBarNotification.getPackageName());

            // The small icon is loaded with the app's package context so the app's own resources
            // resolve, and its color filter is cleared.
            Drawable keyParcelableDrawable2 = notification2.getSmallIcon() != null ? notification2.getSmallIcon().loadDrawable(packageContext) : null;
            if (keyParcelableDrawable2 != null) {
                keyParcelableDrawable2.setColorFilter(null);
            }
            // The title is taken in this order: DISPLAY_TITLE, then TITLE, then the notification
            // extras android.title and android.title.big. The artist is taken from ARTIST, then
            // android.text, then android.bigText.
            CharSequence string2 = metadata != null ? metadata.getString("android.media.metadata.DISPLAY_TITLE") : null;
            if (string2 == null && metadata != null) {
                string2 = metadata.getString("android.media.metadata.TITLE");
            }
            if (string2 == null) {
                Bundle bundle = notification2.extras;
                string2 = bundle.getCharSequence("android.title");
                if (string2 == null) {
                    string2 = bundle.getCharSequence("android.title.big");
                }
            }
            CharSequence string3 = metadata != null ? metadata.getString("android.media.metadata.ARTIST") : null;
            if (string3 == null) {
                Bundle bundle2 = notification2.extras;
                string3 = bundle2.getCharSequence("android.text");
                if (string3 == null) {
                    string3 = bundle2.getCharSequence("android.bigText");
                }
            }
            ArrayList arrayList = new ArrayList();
            ArrayList arrayList2 = new ArrayList();

            Notification.Action[] actionArr = notification2.actions;

            collectActions:
            {
                if (actionArr != null && actionArr.length != 0) {
                    String styleClass = notification2.extras.getString(Notification.EXTRA_TEMPLATE);
                    // Only MediaStyle and DecoratedMediaCustomViewStyle notifications take this
                    // path. Other notifications, and notifications without actions, fall through
                    // to the layout scan.
                    if (Notification.MediaStyle.class.getName().equals(styleClass) || Notification.DecoratedMediaCustomViewStyle.class.getName().equals(styleClass)) {
                        int[] intArray = notification2.extras.getIntArray("android.compactActions");
                        Notification.Action[] actionArr2 = notification2.actions;
                        if (intArray != null) {
                            for (int i3 : intArray) {
                                arrayList2.add(Integer.valueOf(i3));
                            }
                        }
                        if (actionArr2 != null) {
                            int length = actionArr2.length;
                            for (int i4 = 0; i4 < length; i4++) {
                                Notification.Action conventionalNotificationAction = actionArr2[i4];
                                Icon icon = conventionalNotificationAction.getIcon();
                                CharSequence charSequence = conventionalNotificationAction.title;
                                if (icon == null) {
                                    Log.i("MediaDataManager", "No icon for action " + i4 + " " + charSequence);
                                    // The icon-less action is skipped, so the compact list drops
                                    // the entry pointing at it and later entries move down by one.
                                    int skipped = arrayList.size();
                                    // remove(Integer) removes by value, not by position. Example:
                                    // compact [0, 2, 3] with action 1 lacking an icon gives
                                    // skipped 1; no entry equals 1, and 2 and 3 shift down to give
                                    // [0, 1, 2].
                                    arrayList2.remove(Integer.valueOf(skipped));
                                    for (int j = 0; j < arrayList2.size(); j++) {
                                        int v = (Integer) arrayList2.get(j);
                                        if (v > skipped) {
                                            arrayList2.set(j, Integer.valueOf(v - 1));
                                        }
                                    }
                                } else {
                                    arrayList.add(new MediaAction(icon.loadDrawable(packageContext), new ActionIntentRunnable(conventionalNotificationAction), charSequence));
                                }
                            }
                        }
                        // The media style path skips both the layout scan and the fallback compact
                        // list below, so its compact indices are exactly the ones the notification
                        // gave, minus the skipped actions.
                        break collectActions;
                    }
                }
                // Without media style actions, take the buttons from the notification's layout
                RemoteViews remoteViews = notification2.bigContentView;
                // The expanded layout is preferred because it usually holds more buttons.
                if (remoteViews == null) {
                    remoteViews = notification2.contentView;
                }
                if (remoteViews != null) {
                    // The host is the parent for inflation and is also handed to each
                    // RemoteClickRunnable along with the button's click listener.
                    RemoteViewsHost remoteViewsHost = new RemoteViewsHost(context);
                    ArrayList arrayList3 = new ArrayList();
                    try {
                        // If inflating fails, the block is left with no actions and no compact
                        // list, and the placeholder action below is used.
                        arrayList3.add(remoteViews.apply(packageContext, remoteViewsHost));
                    } catch (Exception unused2) {
                        break collectActions;
                    }
                    // Depth-first walk using a stack. Children are pushed in reverse, so they are
                    // popped in layout order and the actions keep the layout's order.
                    while (!arrayList3.isEmpty()) {
                        View view = (View) arrayList3.remove(arrayList3.size() - 1);
                        if (view instanceof ViewGroup) {
                            ViewGroup viewGroup = (ViewGroup) view;
                            for (int childCount = viewGroup.getChildCount() - 1; childCount >= 0; childCount--) {
                                arrayList3.add(viewGroup.getChildAt(childCount));
                            }
                        } else if (view instanceof ImageView) {
                            // Hidden images are not taken as buttons.
                            if (view.getVisibility() != View.VISIBLE) {

                            } else {
                                Drawable drawable = ((ImageView) view).getDrawable();
                                if (drawable != null) {

                                    // Only drawables that the isGrayscale check accepts become
                                    // actions. Colored images are skipped.
                                    if (settings.ColorUtils.getInstance(context.getResources()).isGrayscale(drawable)) {
                                        int id = view.getId();
                                        Resources resources = view.getResources();
                                        String lowerCase = "";
                                        // Only ids whose top byte, the package part of a resource
                                        // id, is nonzero are looked up by name. Other ids keep an
                                        // empty name.
                                        if (id > 0 && (id >>> 24) != 0 && resources != null) {
                                            String resourceEntryName = resources.getResourceEntryName(id);
                                            if (resourceEntryName != null) {
                                                lowerCase = resourceEntryName.toLowerCase();
                                            }
                                        }
                                        // Images named like artwork are not buttons.
                                        if (lowerCase.contains("cover") || lowerCase.contains("artwork")) {

                                        } else {
                                            // At most three views named like transport controls go
                                            // into the compact list, numbered by their position in
                                            // the action list.
                                            if (arrayList2.size() < 3 && (lowerCase.contains("prev") || lowerCase.contains("next") || lowerCase.contains("last") || lowerCase.contains("play") || lowerCase.contains("pause") || lowerCase.contains("toggle"))) {
                                                arrayList2.add(Integer.valueOf(arrayList.size()));
                                            }
                                            // Auto-mirroring flips the icon in right-to-left
                                            // layouts.
                                            drawable.setAutoMirrored(true);
                                            drawable.setColorFilter(null);
                                            arrayList.add(new MediaAction(drawable, new RemoteClickRunnable(ViewHelper.getOnClickListener(view), remoteViewsHost), null));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Reached only after the layout scan. With fewer than two named controls, the
                // compact view shows the first actions instead. For example, 5 actions give [0, 1,
                // 2], 2 actions give [0, 1], and none give an empty list.
                if (arrayList2.size() < 2) {
                    arrayList2.clear();
                    int min = Math.min(arrayList.size(), 3);
                    for (int i5 = 0; i5 < min; i5++) {
                        arrayList2.add(Integer.valueOf(i5));
                    }
                }
            }
            if (arrayList.isEmpty()) {
                // Keeps the action list non-empty. The placeholder has no Runnable, so clicking it
                // does nothing.
                arrayList.add(new MediaAction(null, null, null));
            }
            LinkedHashMap<String, MediaData> linkedHashMap = mediaDataManager.mediaDataByKey;
            String str = this.key;
            MediaData mediaData = linkedHashMap.get(str);
            // Read from the manager's map on this background thread, before publishing on the
            // foreground executor.
            Runnable runnable = mediaData != null ? mediaData.resumeAction : null;

            mediaDataManager.foregroundExecutor.execute(new MediaDataPublishTask(mediaDataManager, str, this.fallbackKey, backgroundColor, appName, keyParcelableDrawable2, string3, string2, key, arrayList, arrayList2, this.statusBarNotification, notification2, runnable));
        }
    }

    /**
     * The colour the player is tinted from: the artwork's most common colour, unless that is
     * nearly white or black and another swatch is at least a fifth as common.
     */
    public static int findBackgroundColor(Palette palette) {
        Palette.Swatch dominant = palette.getDominantSwatch();
        if (dominant == null) {
            // Without any swatch, run falls back to its gray tint.
            return -1;
        }
        float[] hsl = dominant.getHsl();
        if (hsl[2] > 0.05f && hsl[2] < 0.95f) {
            return dominant.getRgb();
        }
        Palette.Swatch second = null;
        for (Palette.Swatch swatch : palette.getSwatches()) {
            float lightness = swatch.getHsl()[2];
            // Finds the most populous swatch of middle lightness, other than the dominant one.
            if (swatch != dominant && lightness > 0.05f && lightness < 0.95f && (second == null || swatch.getPopulation() > second.getPopulation())) {
                second = swatch;
            }
        }
        // Example: a dominant near-white swatch of 1000 pixels and a mid-tone swatch of 250 pixels
        // give 250 × 5 = 1250 ≥ 1000, so the mid-tone is used. At 150 pixels it would be 750, and
        // the dominant swatch would be kept.
        if (second != null && second.getPopulation() * 5 >= dominant.getPopulation()) {
            return second.getRgb();
        }
        return dominant.getRgb();
    }

    public static Context getPackageContext(Context context, String packageName) {
        try {
            // When the app's context cannot be created, the caller's own context is used, and the
            // app's icons may then not resolve.
            return context.createPackageContext(packageName, Context.CONTEXT_RESTRICTED);
        } catch (Exception e) {
            return context;
        }
    }

    /**
     * The app name a notification shows in its header: the substitute name it asks for, else the
     * app's label.
     */
    public static String loadHeaderAppName(Context context, Notification notification, String packageName) {
        CharSequence name = notification.extras.getCharSequence("android.substName");
        if (name == null) {
            PackageManager pm = context.getPackageManager();
            try {
                name = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0));
            } catch (PackageManager.NameNotFoundException e) {
                // An app that is not installed shows its package name.
                name = packageName;
            }
        }
        return String.valueOf(name);
    }
}
