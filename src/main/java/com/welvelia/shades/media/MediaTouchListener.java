/*
 * Routes touches on the media scroll view through the page controller's gesture detector.
 * Interception asks only the detector. If the detector does not consume an up or cancel, the
 * scroll snaps to the nearest page and any content translation springs back to 0 or out to a full
 * page width. If the detector consumes an up, the current scroll is cancelled and the event is
 * reported handled.
 */
package com.welvelia.shades.media;

import android.view.MotionEvent;

import com.welvelia.shades.stack.TouchEventListener;

import java.util.concurrent.Executor;

import androidx.dynamicanimation.animation.FloatPropertyCompat;
import physics.SpringAnimator;

public final class MediaTouchListener
  implements TouchEventListener
{
  public final MediaPageController controller;
  
  public MediaTouchListener(MediaPageController controller)
  {
    this.controller = controller;
  }
  
  @Override
  public final boolean onInterceptTouchEvent(MotionEvent event)
  {
    return controller.gestureDetector.onTouchEvent(event);
  }
  
  public final boolean onTouchEvent(MotionEvent event)
  {
    MediaPageController pageController = controller;
    int action = event.getAction();
    boolean handled = false;
    boolean isUp;
    if (action == MotionEvent.ACTION_UP) {
      isUp = true;
    } else {
      isUp = false;
    }
    boolean consumed = pageController.gestureDetector.onTouchEvent(event);
    MediaScrollView scrollView = pageController.mediaScrollView;
    if (!consumed)
    {
      // The pageWidth check keeps the modulo below from dividing by zero.
      if (((isUp) || (event.getAction() == MotionEvent.ACTION_CANCEL)) && (pageController.pageWidth != 0))
      {
        int relativeScrollX = scrollView.getRelativeScrollX();
        int width = pageController.pageWidth;
        // Example with a width of 1000: a scroll of 2600 leaves 600, which is past half, so it
        // scrolls +400 to 3000. A scroll of 2300 scrolls -300 back to 2000. Exactly half snaps
        // back.
        int remainder = relativeScrollX % width;
        int scrollDelta;
        // Snap to the nearest page
        if (remainder > width / 2) {
          scrollDelta = width - remainder;
        } else {
          scrollDelta = remainder * -1;
        }
        Executor executor = pageController.executor;
        if (scrollDelta != 0)
        {
          // A final copy for the lambda. The scroll runs later on the controller's executor.
          int delta = scrollDelta;
          executor.execute(() -> MediaPageController.smoothScrollBy(pageController, delta));
        }
        float contentTranslation = scrollView.getContentTranslation();
        if (contentTranslation != 0.0F)
        {
          float target;
          // Under half a page the translation springs back to 0. Otherwise it springs to ±page
          // width, and snapRunnable is scheduled unless removing. Example with a width of 1000:
          // -600 goes to -1000.
          if (Math.abs(contentTranslation) < pageController.getPageWidth() / 2)
          {
            target = 0.0F;
          }
          else
          {
            float pageSize = pageController.getPageWidth();
            target = Math.signum(contentTranslation) * pageSize;
            if (!pageController.isRemoving) {
              executor.execute(pageController.snapRunnable);
            }
          }
          SpringAnimator animator = SpringAnimator.getInstance(pageController);
          FloatPropertyCompat property = MediaPageController.TRANSLATION_PROPERTY;
          SpringAnimator.SpringParams springParams = new SpringAnimator.SpringParams(1500.0F, 0.75F, 0.0F, target);
          animator.springConfigs.put(property, springParams);
          animator.start();
          scrollView.setAnimationTargetX(target);
        }
      }
    }
    else if (isUp)
    {
      scrollView.cancelCurrentScroll();
      handled = true;
    }
    return handled;
  }
}
