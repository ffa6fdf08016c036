/*
 * Resets a light source's ripple after its animation ends: alpha and progress go to 0, the
 * rippleAnimation reference is dropped and the drawable redraws. A cancel sets a flag that skips
 * the reset, so a cancelled ripple keeps its current values. The flag is never cleared.
 */
package com.welvelia.shades.media;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class RippleEndListener
  extends AnimatorListenerAdapter
{
  public boolean cancelled;
  public final LightSourceDrawable drawable;
  
  public RippleEndListener(LightSourceDrawable drawable)
  {
    this.drawable = drawable;
  }
  
  public final void onAnimationCancel(Animator animator)
  {
    this.cancelled = true;
  }
  
  public final void onAnimationEnd(Animator animator)
  {
    if (!this.cancelled)
    {
      LightSourceDrawable target = this.drawable;
      RippleData rippleData = target.rippleData;
      rippleData.alpha = 0.0F;
      rippleData.progress = 0.0F;
      target.rippleAnimation = null;
      target.invalidateSelf();
    }
  }
}
