/*
 * On each frame, copies the animator's Float value into the ripple's alpha and invalidates the
 * drawable. Frames without an animated value are skipped.
 */
package com.welvelia.shades.media;

import android.animation.ValueAnimator;

public final class RippleOuterUpdater
  implements ValueAnimator.AnimatorUpdateListener
{
  public final LightSourceDrawable drawable;
  
  public RippleOuterUpdater(LightSourceDrawable drawable)
  {
    this.drawable = drawable;
  }
  
  public final void onAnimationUpdate(ValueAnimator animator)
  {
    LightSourceDrawable target = this.drawable;
    RippleData rippleData = target.rippleData;
    Object animatedValue = animator.getAnimatedValue();
    if (animatedValue != null)
    {
      rippleData.alpha = ((Float)animatedValue).floatValue();
      target.invalidateSelf();
    }
  }
}
