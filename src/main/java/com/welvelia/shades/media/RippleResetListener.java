/*
 * On animation end, sets the ripple's alpha to 0, drops rippleAnimation and redraws, leaving
 * progress unchanged. Animator also calls onAnimationEnd after a cancel, so this runs in that case
 * too.
 */
package com.welvelia.shades.media;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class RippleResetListener
  extends AnimatorListenerAdapter
{
  public final LightSourceDrawable drawable;
  
  public RippleResetListener(LightSourceDrawable drawable)
  {
    this.drawable = drawable;
  }
  
  public final void onAnimationEnd(Animator animator)
  {
    LightSourceDrawable target = this.drawable;
    target.rippleData.alpha = 0.0F;
    target.rippleAnimation = null;
    target.invalidateSelf();
  }
}
