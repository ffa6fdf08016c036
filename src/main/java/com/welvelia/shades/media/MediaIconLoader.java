/*
 * Runs one of two jobs, chosen by kind, on three untyped slots that are cast according to that
 * kind. Kind 0 renders a media item's artwork into a square bitmap at the holder's artworkSize and
 * crops it to cover the square, centered. It wraps the bitmap in a rounded drawable and posts an
 * ImageUpdateRunnable for the target ImageView to the holder's main handler. Any other kind
 * forwards a window view, a notification and a ranking map to
 * StatusBarWindowView.handleNotification. Callers must pass objects of matching types in that
 * order.
 */
package com.welvelia.shades.media;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.widget.ImageView;

import com.welvelia.shades.panel.StatusBarWindowView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import imaging.ImageUpdateRunnable;

public final class MediaIconLoader
  implements Runnable
{
  public final int kind;
  public final Object first;
  public final Object second;
  public final Object third;
  
  public MediaIconLoader(Object first, Object second, Object third, int kind)
  {
    this.kind = kind;
    this.first = first;
    this.second = second;
    this.third = third;
  }
  
  public final void run()
  {
    switch (kind)
    {
    case 0:
      {
        MediaPlaybackManager holder = (MediaPlaybackManager)first;
        MediaData data = (MediaData)second;
        ImageView view = (ImageView)third;
        Icon artwork = data.artwork;
        // When data.artwork is null this stays null and is still posted, so the ImageView update
        // runs either way.
        RoundedBitmapDrawable roundedDrawable = null;
        if (artwork != null)
        {
          Context context = holder.context;
          Drawable drawable = artwork.loadDrawable(context);
          // Height over width, with the short side scaled to artworkSize. Example with artworkSize
          // 200 and a 400x300 image: the ratio is 0.75 and the bounds become 266x200.
          float aspectRatio = (float)drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
          Rect bounds;
          // Scale to cover the square artwork area, then center
          if (aspectRatio > 1.0F) {
            bounds = new Rect(0, 0, holder.artworkSize, (int)(holder.artworkSize * aspectRatio));
          } else {
            bounds = new Rect(0, 0, (int)(holder.artworkSize / aspectRatio), holder.artworkSize);
          }
          // Only an overflowing side is shifted. In the example above, (266-200)/2 = 33, so the
          // image moves 33 px left and equal amounts are cropped from each side. A square source
          // fits exactly and stays at the origin.
          if ((bounds.width() > holder.artworkSize) || (bounds.height() > holder.artworkSize)) {
            bounds.offset((int)-((bounds.width() - holder.artworkSize) / 2.0F), (int)-((bounds.height() - holder.artworkSize) / 2.0F));
          }
          drawable.setBounds(bounds);
          int size = holder.artworkSize;
          // The bitmap is exactly artworkSize square, so anything the bounds place outside it is
          // clipped when drawn.
          Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
          drawable.draw(new Canvas(bitmap));
          Resources resources = context.getResources();
          roundedDrawable = RoundedBitmapDrawableFactory.create(resources, bitmap);
          // The corner radius comes from minHeight; near-zero radii draw without rounding.
          roundedDrawable.setCornerRadius(holder.minHeight);
        }
        // The view update goes through the main handler because Android views may only be touched
        // on the thread that owns them.
        holder.mainHandler.post(new ImageUpdateRunnable(roundedDrawable, view));
        return;
      }
    default:
      StatusBarWindowView.handleNotification((StatusBarWindowView)first, (StatusBarNotification)second, (NotificationListenerService.RankingMap)third);
      return;
    }
  }
}
