/*
 * Animates an illumination color change, driven by a ValueAnimator whose animated value is a Float
 * fraction. On each frame it sets the drawable's fill paint to a blend from normalStartColor
 * toward the drawable's background color. It also blends the highlight from its start color to its
 * end color and pushes that highlight to every light source. Then it invalidates the drawable so
 * the next draw uses the new colors.
 */
package com.welvelia.shades.media;

import android.animation.ValueAnimator;

import java.util.Iterator;

import colors.ColorInterpolator;

public final class IlluminationColorUpdater
  implements ValueAnimator.AnimatorUpdateListener
{
  public final IlluminationDrawable drawable;
  public final int normalStartColor;
  public final int highlightStartColor;
  public final int highlightEndColor;
  
  public IlluminationColorUpdater(IlluminationDrawable drawable, int normalStartColor, int highlightStartColor, int highlightEndColor)
  {
    this.drawable = drawable;
    this.normalStartColor = normalStartColor;
    this.highlightStartColor = highlightStartColor;
    this.highlightEndColor = highlightEndColor;
  }
  
  public final void onAnimationUpdate(ValueAnimator animator)
  {
    Object animatedValue = animator.getAnimatedValue();
    if (animatedValue != null)
    {
      float fraction = ((Float)animatedValue).floatValue();
      IlluminationDrawable target = this.drawable;
      // The end color is read from the drawable on every frame, so a background change during the
      // animation moves the target of the remaining frames.
      target.paint.setColor(ColorInterpolator.blend(fraction, this.normalStartColor, target.backgroundColor));
      this.drawable.highlightColor = ColorInterpolator.blend(fraction, this.highlightStartColor, this.highlightEndColor);
      Iterator iterator = this.drawable.lightSources.iterator();
      while (iterator.hasNext()) {
        ((LightSourceDrawable)iterator.next()).setHighlightColor(this.drawable.highlightColor);
      }
      this.drawable.invalidateSelf();
    }
  }
}
