package app.settings.backup;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import java.lang.reflect.Field;

/**
 * Draws the bitmap clipped to an oval filling the drawable's bounds; square bounds give a circle.
 */
public final class CircleBitmapDrawable extends Drawable {
   public final Paint paint;
   public final int width;
   public final int height;
   public final RectF bounds;

   public CircleBitmapDrawable(Bitmap bitmap) {
     this.paint = new Paint();
     this.bounds = new RectF();
     this.paint.setAntiAlias(true);
     this.paint.setDither(true);
     // CLAMP stretches edge pixels when the bounds exceed the bitmap, so the oval is always fully
     // covered.
     this.paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
     this.width = bitmap.getWidth();
     this.height = bitmap.getHeight();
   }

   public final void recycleBitmap() {
     if (this.paint.getShader() instanceof BitmapShader) {
       try {
         // Reads the shader's private mBitmap field by reflection; if the field is absent the
         // exception is printed and the paint is still reset.
         Field field = ((BitmapShader)this.paint.getShader()).getClass().getDeclaredField("mBitmap");
         field.setAccessible(true);
         ((Bitmap)field.get((BitmapShader)this.paint.getShader())).recycle();
       } catch (Exception e) {
         e.printStackTrace();
       }

       // After reset the paint has no shader, so later draws paint a plain oval.
       this.paint.reset();
     }

   }

   public void draw(Canvas canvas) {
     canvas.drawOval(this.bounds, this.paint);
   }

   public int getIntrinsicHeight() {
     return this.height;
   }

   public int getIntrinsicWidth() {
     return this.width;
   }

   public int getOpacity() {
     // -3 is PixelFormat.TRANSLUCENT, since the corners outside the oval are transparent.
     return -3;
   }

   public void onBoundsChange(Rect bounds) {
     super.onBoundsChange(bounds);
     this.bounds.set(bounds);
   }

   public void setAlpha(int alpha) {
     if (this.paint.getAlpha() != alpha) {
       this.paint.setAlpha(alpha);
       this.invalidateSelf();
     }

   }

   public void setColorFilter(ColorFilter cf) {
     this.paint.setColorFilter(cf);
   }

   public void setDither(boolean dither) {
     this.paint.setDither(dither);
     this.invalidateSelf();
   }

   public void setFilterBitmap(boolean filter) {
     this.paint.setFilterBitmap(filter);
     this.invalidateSelf();
   }
}
