/*
 * On each frame, copies the animator's Float value into the ripple's progress and invalidates the
 * drawable to redraw it. Frames without an animated value change nothing.
 */
package com.welvelia.shades.media;

import android.animation.ValueAnimator;

public final class RippleFadeUpdater
  implements ValueAnimator.AnimatorUpdateListener
{
  public final LightSourceDrawable drawable;
  
  public RippleFadeUpdater(LightSourceDrawable drawable)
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
      rippleData.progress = ((Float)animatedValue).floatValue();
      target.invalidateSelf();
    }
  }
}
