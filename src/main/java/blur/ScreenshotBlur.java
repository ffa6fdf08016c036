/*
 * Produces a blurred screenshot for the scrim using MediaProjection and RenderScript. capture
 * needs a permission result first; without one it launches the capture activity and returns, and
 * ProjectionResultHolder later fills resultCode and resultData. With a result, capture creates a
 * projection, an ImageReader and a mirroring virtual display. The first image triggers the
 * listener, which stops the projection, copies the frame into a bitmap, trims the row padding,
 * blurs it and hands it to the scrim. Stopping the projection runs the callback that releases the
 * display and reader and clears capturing, the flag that blocks overlapping captures.
 */
package blur;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.graphics.Point;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.welvelia.shades.stack.ScrimView;
import com.welvelia.shades.util.blur.ScreenshotCaptureActivity;

import java.nio.ByteBuffer;

public final class ScreenshotBlur implements BlurController {

    /**
     * Static slot shared by all instances. The constructor and capture fill it only when it is
     * empty, so it keeps pointing at whichever instance registered first until handleResult or
     * destroy clears it.
     */
    public static ProjectionResultHolder pendingResult;

    public final ScriptIntrinsicBlur blurScript;
    public ScrimView scrimView;

    /**
     * Permission result copied in by ProjectionResultHolder. resultData stays null until a result
     * arrives, and null makes capture ask again.
     */
    public int resultCode;
    public Intent resultData;

    /**
     * Set at the start of capture and cleared by the stop callback, the result holder, reset or a
     * failed start; while it is true, capture returns at once.
     */
    public boolean capturing;

    // downscale factor of the blur
    public float scale = 1;

    public int screenDensity;
    public int screenWidth;
    public int screenHeight;

    /**
     * Reused blur output, sized from the first scaled input. It is dropped whenever the radius or
     * the window size changes, so the next blur recreates it with matching dimensions.
     */
    public Allocation outputAllocation;
    public ImageReader imageReader;
    public VirtualDisplay virtualDisplay;

    public final ScreenshotImageListener imageListener;

    public final ProjectionStopCallback projectionCallback;
    public final RenderScript renderScript;
    public final MediaProjectionManager projectionManager;
    public MediaProjection projection;

    /**
     * Creates the RenderScript context and blur script once for the life of the object; destroy
     * frees them.
     */
    public ScreenshotBlur(Context context) {
        // callbacks
        imageListener = new ScreenshotImageListener();
        projectionCallback = new ProjectionStopCallback();

        // blur
        projectionManager = (MediaProjectionManager)
                context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        renderScript = RenderScript.create(context);
        blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        // The radius stays fixed at 14. setBlurRadius changes only the downscale factor, so a
        // larger value blurs a smaller image and widens the effective blur.
        blurScript.setRadius(14);

        // screen size and density
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Fills in the screen size and density used for the ImageReader and the virtual display.
        updateWindowSize(wm);

        // register the result holder
        if (pendingResult == null) {
            pendingResult = new ProjectionResultHolder(this);
        }
    }

    /**
     * Static helper that takes the instance explicitly. A scale of 0 returns the input unchanged.
     * Otherwise the input is recycled and a new, smaller, blurred bitmap is returned, so callers
     * must not touch the passed bitmap afterwards.
     */
    public static Bitmap blurBitmap(ScreenshotBlur screenshotBlur, Bitmap bitmap) {
        // scale defines blur image size
        if (screenshotBlur.scale != 0) {
            // make sure dimensions are multiples of 64 (at least 64)

            int targetWidth = (int) ((float) bitmap.getWidth() / screenshotBlur.scale);
            // Rounds down to a multiple of 64 with a floor of 64. A width of 1080 at scale 10
            // gives 108, minus 108 % 64 = 44, which is 64. At scale 2 it gives 540, which becomes
            // 512.
            targetWidth = Math.max(64, targetWidth - targetWidth % 64);

            int targetHeight = (int) ((float) bitmap.getHeight() / screenshotBlur.scale);
            targetHeight = Math.max(64, targetHeight - targetHeight % 64);

            // Width and height are rounded separately, so the aspect ratio can shift slightly.
            // Scaling is unfiltered.
            Bitmap outBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, false);

            // create input allocation
            final Allocation tmpInAllocation = Allocation.createFromBitmap(screenshotBlur.renderScript,
                    outBitmap);
            // create output allocation
            if (screenshotBlur.outputAllocation == null) {
                // Created lazily from the input's type, so its size matches the first bitmap
                // blurred after each invalidation.
                screenshotBlur.outputAllocation = Allocation.createTyped(
                        screenshotBlur.renderScript, tmpInAllocation.getType());
            }
            // set blur properties
            screenshotBlur.blurScript.setInput(tmpInAllocation);
            // execute a run
            screenshotBlur.blurScript.forEach(screenshotBlur.outputAllocation);
            // copy result into output bitmap
            screenshotBlur.outputAllocation.copyTo(outBitmap);
            // recycle the input bitmap
            bitmap.recycle();
            // destroy input render script allocation
            tmpInAllocation.destroy();
            bitmap = outBitmap;
        }
        return bitmap;
    }

    /**
     * Takes one screenshot into the scrim. Without a permission result the capture activity asks
     * for it first; the screenshot then comes with the next capture.
     */
    public void capture(Context context) {
        if (capturing) return;
        capturing = true;
        // With no stored result, make sure a holder exists for the activity to report to, then
        // launch it. capturing stays true until handleResult clears it or the launch fails.
        if (resultData == null) {
            if (pendingResult == null) {
                pendingResult = new ProjectionResultHolder(this);
            }
            try {
                context.startActivity(new Intent(context, ScreenshotCaptureActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception e) {
                capturing = false;
            }
            return;
        }
        try {
            // The stored Intent is cloned, so the original is still available for the next
            // capture.
            projection = projectionManager.getMediaProjection(resultCode, (Intent) resultData.clone());
            projection.registerCallback(projectionCallback, null);
            // Only one frame is buffered (maxImages 1), and the listener closes the reader after
            // reading it, so each capture builds a new reader.
            imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 1);
            imageReader.setOnImageAvailableListener(imageListener, null);
            // Auto-mirror makes the display show the default screen, so the reader's surface
            // receives frames at full screen size and density.
            virtualDisplay = projection.createVirtualDisplay("screenshot", screenWidth, screenHeight,
                    screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    imageReader.getSurface(), null, null);
        } catch (Throwable e) {
            // A used or revoked permission result is dropped, so the next capture asks again.
            resultData = null;
            capturing = false;
        }
    }

    @Override
    public void setAlpha(float alpha) {
        // Maps alpha 0..1 to 0..255; the cast truncates, so 0.5 gives 127.
        scrimView.setBlurAlpha((int) (alpha * 255));
    }

    @Override
    public void setBlurRadius(float radius) {
        // The radius becomes the downscale divisor: 0.2 gives a scale of 2, halving each side
        // before the fixed-radius blur, and 0 gives a scale of 0, which makes blurBitmap skip
        // blurring.
        scale = 10 * radius;

        // invalidate output allocation
        if (outputAllocation != null) {
            outputAllocation.destroy();
            outputAllocation = null;
        }
    }

    @Override
    public void attachScrim(ScrimView scrimView) {
        // Attaching the same scrim again does nothing. A replaced scrim has its bitmap cleared,
        // with false as the last argument, before the reference moves.
        if (this.scrimView != scrimView) {
            if (this.scrimView != null) {
                this.scrimView.setBlurBitmap(null, -1, -1, false);
            }
            this.scrimView = scrimView;
            if (scrimView != null) this.scrimView.setHasBlur(true);
        }
    }

    @Override
    public void updateWindowSize(WindowManager windowManager) {
        final Display display = windowManager.getDefaultDisplay();

        final DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        screenDensity = metrics.densityDpi;

        final Point size = new Point();
        display.getRealSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // invalidate output allocation
        if (outputAllocation != null) {
            // The screen size sets the blur's input size, so the cached output allocation has to
            // be rebuilt.
            outputAllocation.destroy();
            outputAllocation = null;
        }
    }

    @Override
    public void destroy() {
        // With the permission result and the static holder dropped, the next instance must ask for
        // permission again.
        resultData = null;
        pendingResult = null;

        // stop projection
        if (projection != null) {
            try {
                // Stopping the projection triggers the registered ProjectionStopCallback, which
                // releases the display and the reader.
                projection.stop();
            } catch (Throwable ignored) { }
        }

        // Both RenderScript objects are final and never recreated, so this instance cannot blur
        // again.
        renderScript.destroy();
        blurScript.destroy();
        if (outputAllocation != null) {
            outputAllocation.destroy();
        }
        if (scrimView != null) {
            scrimView.setBlurBitmap(null, -1 ,-1, true);
            scrimView.setHasBlur(false);
        }
    }

    @Override
    public void reset() {
        if (scrimView != null) {
            // Clears the scrim's bitmap and allows a new capture even if one is still marked as
            // running.
            scrimView.setBlurBitmap(null, -1 , -1, true);
        }
        capturing = false;
    }

    /**
     * Runs when the projection stops, whether the image listener, destroy or the system stopped
     * it.
     */
    private final class ProjectionStopCallback extends MediaProjection.Callback {

        @Override
        public void onStop() {
            if (virtualDisplay != null) {
                virtualDisplay.release();
            }

            if (imageReader != null) {
                // release surface (if available)
                if (imageReader.getSurface() != null) {
                    imageReader.getSurface().release();
                }
                imageReader.setOnImageAvailableListener(null, null);
            }

            // Clearing projection here lets the next capture create a fresh one.
            if (projection != null) {
                projection.unregisterCallback(this);
                projection = null;
            }
            capturing = false;
        }
    }

    private final class ScreenshotImageListener implements ImageReader.OnImageAvailableListener {

        @Override
        public void onImageAvailable(ImageReader imageReader) {
            // stop projection
            if (projection != null) {
                // Stopping before reading means this one frame is the only frame processed for the
                // capture.
                try {
                    projection.stop();
                } catch (Throwable ignored) { }
            }

            // Any failure below, such as no image being available, is swallowed, and the scrim
            // keeps its previous bitmap.
            try {
                // load image and create a new screenshot bitmap from the buffered data
                final Image image = imageReader.acquireLatestImage();
                final Image.Plane[] planes = image.getPlanes();
                final ByteBuffer buffer = planes[0].getBuffer();
                final int pixelStride = planes[0].getPixelStride();
                final int rowStride = planes[0].getRowStride();
                // Rows can be wider than the screen: a rowStride of 4352, a pixelStride of 4 and a
                // width of 1080 give a rowPadding of 4352 - 4320 = 32 bytes, which is 8 extra
                // pixels.
                final int rowPadding = rowStride - pixelStride * screenWidth;

                // The bitmap is widened by the padding pixels so that copyPixelsFromBuffer can
                // copy the buffer row for row.
                final Bitmap inBitmap = Bitmap.createBitmap(screenWidth + rowPadding /
                        pixelStride, screenHeight, Bitmap.Config.ARGB_8888);
                inBitmap.copyPixelsFromBuffer(buffer);
                image.close();
                imageReader.close();

                // no padding
                if (rowPadding / pixelStride == 0) {
                    // blurBitmap recycles inBitmap. The scrim gets the new bitmap together with
                    // the real screen size.
                    scrimView.setBlurBitmap(blurBitmap(ScreenshotBlur.this, inBitmap), screenWidth, screenHeight, true);
                } else {
                    // cut padding
                    // create bitmap without padding
                    final Bitmap outBitmap = Bitmap.createBitmap(inBitmap, 0, 0,
                            screenWidth, screenHeight);
                    // Cropping copies out the visible width, so the padded bitmap can be recycled
                    // before blurring.
                    inBitmap.recycle();
                    scrimView.setBlurBitmap(blurBitmap(ScreenshotBlur.this, outBitmap), screenWidth, screenHeight, true);
                }
            } catch (Throwable ignored) { }
        }
    }
}
