package com.welvelia.shades.widgets.wallpaper;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Live wallpaper that shows the wallpaper the user had before ("override wallpaper"). The image is
 * kept as savedWallpaper.jpg in the "img" folder, which the blur reads through
 * AppUtils.loadSavedWallpaper.
 */
public class PowerWallpaper extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        saveCurrentWallpaper();
        return new PowerEngine();
    }

    private void saveCurrentWallpaper() {
        File file = savedFile();
        if (file.exists()) {
            return;
        }
        try {
            Drawable drawable = WallpaperManager.getInstance(this).getDrawable();
            if (drawable == null) {
                return;
            }
            Bitmap bitmap;
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1),
                        Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
        } catch (Exception ignored) {
        }
    }

    private File savedFile() {
        return new File(getDir("img", 0), "savedWallpaper.jpg");
    }

    class PowerEngine extends Engine {
        private Bitmap bitmap;

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            draw(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                draw(getSurfaceHolder());
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            bitmap = null;
        }

        private void draw(SurfaceHolder holder) {
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeFile(savedFile().getPath());
            }
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();
                if (canvas == null) {
                    return;
                }
                if (bitmap == null) {
                    canvas.drawColor(Color.BLACK);
                } else {
                    Rect frame = holder.getSurfaceFrame();
                    // Centre-crop the image to the surface.
                    float scale = Math.max((float) frame.width() / bitmap.getWidth(), (float) frame.height() / bitmap.getHeight());
                    canvas.save();
                    canvas.translate((frame.width() - bitmap.getWidth() * scale) / 2, (frame.height() - bitmap.getHeight() * scale) / 2);
                    canvas.scale(scale, scale);
                    canvas.drawBitmap(bitmap, 0, 0, null);
                    canvas.restore();
                }
            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }
}
