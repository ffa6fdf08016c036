/*
 * Gesture callbacks for the paged media strip. Flings go straight to the page controller. A scroll
 * either passes through to the scroll view's normal scrolling or moves the content translation.
 * That translation is set directly or, while a spring is running, by retargeting the spring.
 */
package com.welvelia.shades.media;

import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.dynamicanimation.animation.FloatPropertyCompat;
import physics.SpringAnimator;

public final class MediaFlingListener
  extends GestureDetector.SimpleOnGestureListener
{
  public final MediaPageController controller;
  
  public MediaFlingListener(MediaPageController controller)
  {
    this.controller = controller;
  }
  
  public final boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY)
  {
    return MediaPageController.handleFling(controller, velocityX, velocityY);
  }
  
  public final boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY)
  {
    MediaPageController pageController = this.controller;
    float totalDx = moveEvent.getX() - downEvent.getX();
    MediaScrollView scrollView = pageController.mediaScrollView;
    float contentTranslation = scrollView.getContentTranslation();
    int compare = Float.compare(contentTranslation, 0.0F);
    boolean handled;
    // With no translation, and with the scroll view still able to scroll toward the side the
    // finger moved from (direction -totalDx), the scroll returns false and ordinary scrolling
    // handles it.
    if ((compare == 0) && (scrollView.canScrollHorizontally((int)-totalDx)))
    {
      handled = false;
    }
    else
    {
      // distanceX is the last movement with its sign reversed, so subtracting it makes the
      // translation follow the finger.
      float newTranslation = contentTranslation - distanceX;
      float absTranslation = Math.abs(newTranslation);
      // Dampen the drag once it passes the page width
      if ((absTranslation > pageController.getPageWidth()) && (Math.signum(distanceX) != Math.signum(contentTranslation)))
      {
        // Damping only applies when moving further outward. Example with a page width of 1000: at
        // translation 900 with distanceX -200 the raw value is 1100, so this branch gives
        // (1100-1000)*0.2+1000 = 1020. From 1050, the same move gives 1050+40 = 1090.
        if (Math.abs(contentTranslation) > pageController.getPageWidth())
        {
          newTranslation = contentTranslation - distanceX * 0.2F;
        }
        else
        {
          float sign = Math.signum(newTranslation);
          float width = pageController.getPageWidth();
          newTranslation = ((absTranslation - pageController.getPageWidth()) * 0.2F + width) * sign;
        }
      }
      // If the drag carries a nonzero translation across zero and the scroll view can scroll that
      // way, the translation is pinned to 0 so that scrolling takes over rather than the content
      // overshooting to the other side.
      if ((Math.signum(newTranslation) != Math.signum(contentTranslation)) && (compare != 0) && (scrollView.canScrollHorizontally(-(int)newTranslation))) {
        newTranslation = 0.0F;
      }
      SpringAnimator animator = SpringAnimator.getInstance(pageController);
      // If a spring is already running on this controller, its target is replaced rather than the
      // value set directly, so the finger position is followed through the running animation.
      if (animator.isAnimating(animator.allProperties()))
      {
        FloatPropertyCompat property = MediaPageController.TRANSLATION_PROPERTY;
        SpringAnimator.SpringParams springParams = new SpringAnimator.SpringParams(1500.0F, 0.75F, 0.0F, newTranslation);
        animator.springConfigs.put(property, springParams);
        animator.start();
      }
      else
      {
        pageController.setTranslation(newTranslation);
      }
      // The scroll view is told the latest target in both branches, whether the value was set or
      // sprung.
      scrollView.setAnimationTargetX(newTranslation);
      handled = true;
    }
    return handled;
  }
}
