package com.welvelia.shades.activities;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implements;

/**
 * Robolectric 4.18.1's own WallpaperManager shadow names an API 36 class and cannot load at SDK 35;
 * this empty shadow lets the real WallpaperManager code run instead (it then reports no wallpaper).
 */
@Implements(WallpaperManager.class)
public class PlainWallpaperManager {
}
