/*
 * Blurs either a user-chosen image or the system wallpaper and hands the result to the scrim.
 * loadWallpaper decodes the source, cropToScreen trims it against the screen size, and blurBitmap
 * shrinks and blurs it with a RenderScript context made for that call. The result is cached in
 * blurredBitmap and pushed to the scrim when it differs. The starting sampleScale of 1.1 marks
 * that no radius has been set yet; until setBlurRadius changes it, size and URI updates load
 * nothing. While no custom URI is set, a receiver reloads on wallpaper changes.
 */
package blur;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.preference.PreferenceManager;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSInvalidStateException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.welvelia.shades.activities.ForegroundActivity;
import com.welvelia.shades.stack.ScrimView;

import app.settings.backup.AppUtils;
import app.settings.backup.AppActions;

public final class WallpaperBlur implements BlurController {

    public final Context context;
    // downscale factor used before blurring (1.1 until a radius is set)
    public float sampleScale = 1.1f;
    /**
     * A failed load leaves this bitmap in place, so the previous blur stays visible.
     */
    public Bitmap blurredBitmap;
    public final WallpaperChangeReceiver wallpaperReceiver;

    public ScrimView scrimView;
    /**
     * Custom image location from the image_blur_uri preference; null means the system wallpaper is
     * used.
     */
    public String wallpaperUri;

    public int screenWidth;
    public int screenHeight;

    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads on wallpaper change broadcasts; the receiver is registered only while no
            // custom URI is set.
            loadWallpaper();
        }
    }

    public WallpaperBlur(Context context) {
        wallpaperReceiver = new WallpaperChangeReceiver();
        this.context = context;

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // init screen size
        updateWindowSize(windowManager);

        // Besides storing the URI, this registers or removes the wallpaper receiver depending on
        // whether the stored value is null.
        setWallpaperUri(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("image_blur_uri", null));
    }

    @Override
    public void setAlpha(float alpha) {
        scrimView.setBlurAlpha((int) (alpha * 255));
    }

    @Override
    public void setBlurRadius(float radius) {
        // Uses the same mapping as the screenshot blur: a radius of 0.2 gives a divisor of 2. Once
        // this is set, sampleScale usually no longer equals 1.1, so updateWindowSize and
        // setWallpaperUri start reloading too.
        this.sampleScale = 10 * radius;

        // reload wallpaper
        loadWallpaper();
    }

    @Override
    public void attachScrim(ScrimView scrimView) {
        if (this.scrimView != scrimView) {
            if (this.scrimView != null) {
                this.scrimView.setBlurBitmap(null, -1, -1, false);
            }

            this.scrimView = scrimView;
            if (scrimView != null) scrimView.setHasBlur(true);

            // pass blurred bitmap if available
            if (this.scrimView != null && this.scrimView.blurBitmap != blurredBitmap) {
                this.scrimView.setBlurBitmap(blurredBitmap, screenWidth, screenHeight, true);
            }
        }
    }

    @Override
    public void updateWindowSize(WindowManager windowManager) {
        final Display display = windowManager.getDefaultDisplay();
        display.getRealMetrics(new DisplayMetrics());

        Point size = new Point();
        display.getRealSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // reload wallpaper (if not default sample scale)
        if (sampleScale != 1.1f) {
            // Skips the reload until a blur radius has been set.
            loadWallpaper();
        }
    }

    @Override
    public void destroy() {
        if (scrimView != null) {
            scrimView.setBlurBitmap(null, -1, -1, true);
            scrimView.setHasBlur(false);
        }
        try {
            // unregisterReceiver throws when the receiver is not registered, as when a custom URI
            // is set, and that exception is ignored.
            context.unregisterReceiver(wallpaperReceiver);
        } catch (Throwable ignored) { }
    }

    @Override
    public void reset() {
        // reload wallpaper if there is no blurred bitmap
        if (blurredBitmap == null) {
            // Reloads only when nothing is cached, so a reset after a successful load costs
            // nothing.
            loadWallpaper();
        }
    }

    /**
     * Returns null for an empty bitmap. It returns the input unchanged when sampleScale is 0 or
     * when blurring fails with out-of-memory or an invalid RenderScript state. Otherwise it
     * returns a new, smaller, blurred bitmap after recycling the input.
     */
    public Bitmap blurBitmap(Bitmap bitmap) {
        if (bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return null;
        }

        // no blur with a zero sample scale
        if (sampleScale != 0) {
            final RenderScript renderScript = RenderScript.create(context);
            final ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript,
                    Element.U8_4(renderScript));

            try {
                // reduce image size to speed up blur
                // make sure dimensions are multiples of 64 (at least 64)
                Bitmap outBitmap = null;

                // A 1440-wide bitmap at 1.1 gives 1309, which rounds down to 1280; at 10 it gives
                // 144, which becomes 128.
                int targetWidth = (int) ((float) bitmap.getWidth() / sampleScale);
                targetWidth = Math.max(64, targetWidth - targetWidth % 64);


                int targetHeight = (int) ((float) bitmap.getHeight() / sampleScale);
                targetHeight = Math.max(64, targetHeight - targetHeight % 64);

                outBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight,
                        false);


                blurScript.setRadius(14);

                Allocation tmpIn = Allocation.createFromBitmap(renderScript, outBitmap);
                Allocation tmpOut = Allocation.createTyped(renderScript, tmpIn.getType());

                blurScript.setInput(tmpIn);
                blurScript.forEach(tmpOut);
                tmpOut.copyTo(outBitmap);
                bitmap.recycle();

                tmpIn.destroy();
                tmpOut.destroy();
                return outBitmap;
            } catch (OutOfMemoryError | RSInvalidStateException ignored) {
            } finally {
                // The finally block frees the per-call RenderScript objects on every path, the
                // successful return included.
                renderScript.destroy();
                blurScript.destroy();
            }
        }
        return bitmap;
    }

    /**
     * Returns null for empty input, and the input itself when it already matches the screen size.
     * Otherwise it returns a new bitmap cut from the left edge.
     */
    public Bitmap cropToScreen(Bitmap bitmap) {
        if (bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return null;
        }

        if (screenWidth != bitmap.getWidth() || screenHeight != bitmap.getHeight()) {
            // take the larger of screen and bitmap dimensions
            final int sWidth = Math.max(screenWidth, bitmap.getWidth());
            final int sHeight = Math.max(screenHeight, bitmap.getHeight());
            // crop out the part of the bitmap used by the screen
            // find out scaling
            final float fullScreenScale = Math.max((float) sWidth / bitmap.getWidth(),
                    (float) sHeight / bitmap.getHeight());
            // scale is at least 1
            final float scale = Math.max(1, fullScreenScale);
            // calculated used region of the bitmap
            final int usedHeight = (int) ((float) sHeight / scale);
            // On a 1080 x 2400 screen, a 2160 x 1920 bitmap gives sWidth 2160, sHeight 2400 and
            // scale max(1, 1.25) = 1.25, so usedWidth is 1728 and usedHeight is 1920. Since 1920 *
            // 1.5 is not below 1920, y is 0, and the result is 1728 x 1920.
            final int usedWidth = (int) ((float) sWidth / scale);
            // left aligned
            int x = 0;
            // top crop, but start lower if the bitmap is clearly taller than the used region
            int y = usedHeight * 1.5f < bitmap.getHeight() ? (usedHeight / 2) : 0;
            // width capped at the bitmap width
            int width = Math.min(usedWidth, bitmap.getWidth());
            // When y is usedHeight / 2, the condition above guarantees that the bitmap height is
            // at least 1.5 * usedHeight, so y + height stays inside the bitmap.
            int height = usedHeight;
            return Bitmap.createBitmap(bitmap, x, y, width, height);
        }
        return bitmap;
    }

    /**
     * When decoding or reading fails, blurredBitmap stays as it was, and whatever is cached is
     * then pushed to the scrim.
     */
    public void loadWallpaper() {
        // custom file set in settings
        Bitmap cropped;
        if (wallpaperUri != null) {
            Bitmap source = AppUtils.decodeSampledBitmap(context, screenWidth, screenHeight, wallpaperUri);
            if (source != null) {
                cropped = cropToScreen(source);
                if (cropped != null) {
                    final Bitmap temp = blurBitmap(cropped);
                    // blurBitmap already recycles its input on success, and a second recycle does
                    // nothing. When blurring was skipped, cropped itself becomes the cache and is
                    // kept.
                    if (temp != cropped) {
                        cropped.recycle();
                    }
                    blurredBitmap = temp;
                }
                // Frees source unless it became the cache. The isRecycled check covers the case
                // where source was also the crop and blurBitmap already recycled it.
                if (!source.isRecycled() && source != blurredBitmap) source.recycle();
            }
        } else if (Build.VERSION.SDK_INT < 33 && !AppActions.hasStoragePermission(context)) {
            // Below API 33, without storage permission, the user is shown a message and a
            // permission request is started; nothing is loaded on this call.
            Toast.makeText(context, 2131952458, Toast.LENGTH_LONG).show();
            ForegroundActivity.requestPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            final WallpaperManager wallpaperManager = (WallpaperManager) context.getSystemService(Context.WALLPAPER_SERVICE);
            Bitmap source = null;
            boolean read = false;
            try {
                source = wallpaperManager.getBitmap();
                // A live wallpaper has no bitmap; it counts as a failed read.
                read = source != null;
            } catch (Throwable ignored) {
            }

            if (read) {
                cropped = cropToScreen(source);
                if (cropped != null) {
                    final Bitmap temp = blurBitmap(cropped);
                    if (temp != cropped) {
                        cropped.recycle();
                    }
                    blurredBitmap = temp;
                }
                if (!source.isRecycled() && source != blurredBitmap) {
                    source.recycle();
                }
                // WallpaperManager can drop its own cached copy, since the blurred version is kept
                // here.
                wallpaperManager.forgetLoadedWallpaper();
            }
        }

        if (scrimView != null && scrimView.blurBitmap != blurredBitmap) {
            scrimView.setBlurBitmap(blurredBitmap, screenWidth, screenHeight, true);
        }
    }

    public void setWallpaperUri(String uri) {
        wallpaperUri = uri;

        // set blurred wallpaper (if not default sample scale)
        if (sampleScale != 1.1f) {
            loadWallpaper();
        }

        // we must know when wallpaper changes
        // if wallpaper uri is null
        if (wallpaperUri == null) {
            // While the system wallpaper is in use, each change to it runs loadWallpaper through
            // the receiver.
            IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
            context.registerReceiver(wallpaperReceiver, filter);
        } else {
            // remove receiver
            try {
                context.unregisterReceiver(wallpaperReceiver);
            } catch (Throwable ignored) { }
        }
    }
}
