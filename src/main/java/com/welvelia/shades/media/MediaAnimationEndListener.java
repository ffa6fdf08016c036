/*
 * Hands the page controller's snapRunnable to the controller's executor whenever a spring
 * animation ends. The fling, cancel and final-value arguments are ignored, so a cancelled spring
 * still triggers the snap.
 */
package com.welvelia.shades.media;

import androidx.dynamicanimation.animation.FloatPropertyCompat;
import physics.SpringAnimator;

public final class MediaAnimationEndListener
  implements SpringAnimator.SpringListener
{
  public final MediaPageController controller;
  
  public MediaAnimationEndListener(MediaPageController controller)
  {
    this.controller = controller;
  }
  
  @Override
  public final void onAnimationEnd(Object target, FloatPropertyCompat property, boolean wasFling, boolean canceled, float finalValue, float finalVelocity)
  {
    MediaPageController pageController = this.controller;
    pageController.executor.execute(pageController.snapRunnable);
  }
}
