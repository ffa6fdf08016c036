/*
 * Coordinates a horizontally paged strip of media players inside a MediaScrollView. The
 * constructor wires gesture, touch, scroll-change and outline listeners that call back into this
 * object. It tracks the current page and the scroll offset within it to drive the page indicator
 * and child visibility. Separately it keeps a content translation that drags and springs move
 * through TRANSLATION_PROPERTY. While isRemoving is set, page width comes from rotatedView, which
 * is rotated, faded and positioned to follow the translation. Outline clipping is on whenever the
 * translation or the scroll offset is nonzero.
 */
package com.welvelia.shades.media;

import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.welvelia.shades.panel.qs.PageIndicator;
import com.welvelia.shades.util.animation.TransitionLayout;

import java.util.Set;
import java.util.concurrent.Executor;

import androidx.dynamicanimation.animation.FloatPropertyCompat;

import com.welvelia.shades.stack.ViewUtils;
import physics.SpringAnimator;
import tasks.ScrollToChildRunnable;

public final class MediaPageController
{
  /**
   * A single shared property instance, used as the key under which SpringAnimator stores this
   * controller's translation spring.
   */
  public static final MediaPageController.TranslationProperty TRANSLATION_PROPERTY = new MediaPageController.TranslationProperty();
  public int currentPage;
  public final ViewGroup contentContainer;
  public final MediaScrollView mediaScrollView;
  public final Executor executor;
  public final GestureDetector gestureDetector;
  /**
   * When true, getPageWidth uses rotatedView's width, updateViewTransform animates rotatedView,
   * and the gesture listeners skip scheduling snapRunnable.
   */
  public boolean isRemoving;
  public final PageIndicator pageIndicator;
  /**
   * Zero means the width is not yet known. Every division by it is guarded.
   */
  public int pageWidth;
  public int layoutWidth;
  /**
   * Runs after each translation change in setTranslation.
   */
  public final Runnable onTranslationChanged;
  public View rotatedView;
  public int cornerRadius;
  /**
   * Pixel offset into the current page. Nonzero means the strip sits between two pages.
   */
  public int scrollOffset;
  public final Runnable snapRunnable;
  /**
   * Mirrors the translationX last applied to contentContainer, and is read back by
   * TRANSLATION_PROPERTY.
   */
  public float translationX;
  
  public MediaPageController(MediaScrollView mediaScrollView, PageIndicator pageIndicator, Executor executor, Runnable snapCallback, Runnable translationCallback)
  {
    this.mediaScrollView = mediaScrollView;
    this.pageIndicator = pageIndicator;
    this.executor = executor;
    this.snapRunnable = snapCallback;
    this.onTranslationChanged = translationCallback;
    // The touch listener installed next feeds events to this detector, which passes flings and
    // scrolls to MediaFlingListener.
    this.gestureDetector = new GestureDetector(this.mediaScrollView.getContext(), new MediaFlingListener(this));
    this.mediaScrollView.setTouchListener(new MediaTouchListener(this));
    // 2 is View.OVER_SCROLL_NEVER, so no edge effect draws. Pulls past an edge go through the
    // translation path in MediaFlingListener.
    this.mediaScrollView.setOverScrollMode(2);
    this.contentContainer = this.mediaScrollView.getContentContainer();
    this.mediaScrollView.setOnScrollChangeListener(new MediaScrollChangeListener(this));
    this.mediaScrollView.setOutlineProvider(new MediaOutlineProvider(this));
  }
  
  public static void smoothScrollBy(MediaPageController controller, int distance)
  {
    // The distance is negated in RTL, so callers pass layout-relative distances.
    HorizontalScrollView scrollView = controller.mediaScrollView;
    scrollView.smoothScrollBy(scrollView.isLayoutRtl() ? -distance : distance, 0);
  }
  
  public static boolean handleFling(MediaPageController controller, float velocityX, float velocityY)
  {
    // Flings are accepted when vx² ≥ 0.5·vy² and |vx| ≥ 1000 px/s (vx² ≥ 1e6). Example: vx=1200,
    // vy=1500 gives 1.44e6 against 1.125e6, so the fling passes.
    float velocityXSquared = velocityX * velocityX;
    double vertical = velocityY;
    boolean handled = false;
    // Only mostly horizontal flings that are fast enough count
    if (!(velocityXSquared < 0.5 * vertical * vertical) && !(velocityXSquared < 1E06F))
    {
      MediaScrollView scrollView = controller.mediaScrollView;
      float contentTranslation = scrollView.getContentTranslation();
      float target = 0.0F;
      // With a translation present, flinging further in the same direction springs out to a full
      // page width; any other fling springs back to 0.
      if (contentTranslation != 0.0F)
      {
        if (Math.signum(velocityX) == Math.signum(contentTranslation))
        {
          float width = controller.getPageWidth();
          target = Math.signum(contentTranslation) * width;
        }
        SpringAnimator animator = SpringAnimator.getInstance(controller);
        animator.spring(TRANSLATION_PROPERTY, target, velocityX);
        // The end listener, and so snapRunnable, is attached only outside removal mode. It fires
        // when the spring ends, whatever the target.
        if (!controller.isRemoving)
        {
          MediaAnimationEndListener listener = new MediaAnimationEndListener(controller);
          animator.endListeners.add(listener);
        }
        animator.start();
        scrollView.setAnimationTargetX(target);
      }
      else
      {
        // With no translation, the fling picks a page. Integer division gives the page whose start
        // lies at or before the scroll position. Example with a width of 1000: 1400 gives page 1.
        int relativeScrollX = scrollView.getRelativeScrollX();
        int width = controller.pageWidth;
        int page;
        if (width > 0) {
          page = relativeScrollX / width;
        } else {
          page = 0;
        }
        // A fling toward the next page means negative vx in LTR and positive vx in RTL; it moves
        // one page further. The destination is then clamped to the range of existing children.
        int destination = (!scrollView.isLayoutRtl() ? velocityX < 0.0F : velocityX > 0.0F) ? page + 1 : page;
        ViewGroup container = controller.contentContainer;
        ScrollToChildRunnable scrollTask = new ScrollToChildRunnable(controller, container.getChildAt(Math.min(container.getChildCount() - 1, Math.max(0, destination))));
        controller.executor.execute(scrollTask);
      }
      // Any fling that passed the threshold is reported handled, even if nothing moved.
      handled = true;
    }
    return handled;
  }
  
  public static void onPageScrolled(MediaPageController controller, int page, int offset)
  {
    // Child visibility is recomputed only when the page changes or when scrolling starts or stops,
    // not on every offset change.
    boolean wasScrolling = controller.scrollOffset != 0;
    controller.scrollOffset = offset;
    boolean isScrolling = offset != 0;
    if ((page != controller.currentPage) || (wasScrolling != isScrolling))
    {
      controller.currentPage = page;
      controller.updateChildVisibility();
    }
    float position = controller.currentPage;
    int width = controller.pageWidth;
    // Fractional position for the indicator. Example: page 2, offset 250, width 1000 gives 2.25.
    // In RTL with 4 children the indicator gets 4-2.25-1 = 0.75.
    float location = position + (width > 0 ? (float)offset / width : 0.0F);
    MediaScrollView scrollView = controller.mediaScrollView;
    float indicatorLocation = scrollView.isLayoutRtl() ? controller.contentContainer.getChildCount() - location - 1.0F : location;
    controller.pageIndicator.setLocation(indicatorLocation);
    // Same clipping rule as setTranslation, applied here because scrollOffset has just changed.
    scrollView.setClipToOutline((controller.translationX != 0.0F) || (controller.scrollOffset != 0));
  }
  
  public final void updateViewTransform()
  {
    boolean removing = this.isRemoving;
    int hidden = 4;
    if (removing)
    {
      float width = getPageWidth();
      // progress is |translationX| / page width; the zero and one terms change nothing. Example:
      // width 800, translation -400 gives progress 0.5 and remaining 0.5, and the rotation becomes
      // 0.5*50*1 = 25 degrees.
      float progress = (Math.abs(this.translationX) - 0.0F) / (width - 0.0F) * 1.0F + 0.0F;
      float remaining = 1.0F - progress;
      float offsetX = -this.rotatedView.getWidth() * remaining * 0.3F;
      MediaScrollView scrollView = this.mediaScrollView;
      // In LTR the view starts off the left edge for a positive translation and off the right edge
      // otherwise. It slides in by 30% of its width as remaining falls to 0. The RTL branch uses
      // the negated positions with the sides swapped.
      if (scrollView.isLayoutRtl())
      {
        if (this.translationX > 0.0F) {
          offsetX = -(scrollView.getWidth() - offsetX - this.rotatedView.getWidth());
        } else {
          offsetX = -offsetX;
        }
      }
      else if (this.translationX <= 0.0F)
      {
        offsetX = scrollView.getWidth() - offsetX - this.rotatedView.getWidth();
      }
      this.rotatedView.setRotation(remaining * 50.0F * -Math.signum(this.translationX));
      // Alpha is (progress-0.5)/0.5 passed through saturate. It is 0 up to half the width and
      // reaches 1 at a full width.
      float alpha = ViewUtils.saturate((progress - 0.5F) / 0.5F * 1.0F + 0.0F);
      this.rotatedView.setAlpha(alpha);
      // 0 is View.VISIBLE and 4 is View.INVISIBLE, so a fully transparent view also stops being
      // visible.
      this.rotatedView.setVisibility(alpha != 0.0F ? 0 : hidden);
      this.rotatedView.setTranslationX(offsetX);
      // Centers the view vertically within the scroll view.
      this.rotatedView.setTranslationY((scrollView.getHeight() - this.rotatedView.getHeight()) / 2.0F);
    }
    else
    {
      this.rotatedView.setVisibility(View.INVISIBLE);
    }
  }
  
  /**
   * The snap and damping thresholds in the gesture listeners use this width, so in removal mode
   * they follow rotatedView rather than the page width.
   */
  public final int getPageWidth()
  {
    if (!this.isRemoving) {
      return this.pageWidth;
    }
    return this.rotatedView.getWidth();
  }
  
  /**
   * Updates visibility first, then gives each child except the last an end margin equal to the
   * spacing dimension. The last child gets 0.
   */
  public final void updatePlayerSpacing()
  {
    updateChildVisibility();
    int spacing = this.mediaScrollView.getContext().getResources().getDimensionPixelSize(2131166186);
    ViewGroup container = this.contentContainer;
    int childCount = container.getChildCount();
    int i = 0;
    while (i < childCount)
    {
      View child = container.getChildAt(i);
      int marginEnd;
      if (i == childCount - 1) {
        marginEnd = 0;
      } else {
        marginEnd = spacing;
      }
      ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
      if (layoutParams != null)
      {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)layoutParams;
        // Layout params are reassigned only when the margin differs, which avoids a relayout when
        // nothing changed. The cast requires MarginLayoutParams.
        if (params.getMarginEnd() != marginEnd)
        {
          params.setMarginEnd(marginEnd);
          child.setLayoutParams(params);
        }
        i++;
      }
    }
  }
  
  public final void onMediaRemoved(MediaPlaybackManager holder)
  {
    MediaViewHolder viewHolder = holder.deviceManager;
    TransitionLayout layout;
    if (viewHolder != null) {
      layout = viewHolder.player;
    } else {
      layout = null;
    }
    // indexOfChild returns -1 for a null or detached layout, and -1 counts as before the current
    // page.
    int index = contentContainer.indexOfChild(layout);
    int page = currentPage;
    // Removing a player at or before the current page moves the page back by one, but not below 0.
    // Example: current page 2, removing index 1 gives page 1.
    boolean beforeCurrent = index <= page;
    if (beforeCurrent) {
      currentPage = Math.max(0, page - 1);
    }
    MediaScrollView scrollView = mediaScrollView;
    // The scroll position drops by one page width, not below 0. This happens in LTR when the
    // removed page was at or before the current one, and in RTL when it came after.
    if (!scrollView.isLayoutRtl() ? beforeCurrent : !beforeCurrent) {
      scrollView.setScrollX(Math.max(scrollView.getScrollX() - pageWidth, 0));
    }
  }
  
  public final void resetTranslation(boolean animate)
  {
    MediaScrollView scrollView = mediaScrollView;
    // Nothing happens when no translation is present, so no spring is started needlessly.
    if (scrollView.getContentTranslation() == 0.0F) {
      return;
    }
    // Animated reset: springs to 0 starting at zero velocity and records 0 as the scroll view's
    // target.
    if (animate)
    {
      SpringAnimator localSpringAnimator = SpringAnimator.getInstance(this);
      localSpringAnimator.spring(TRANSLATION_PROPERTY, 0.0F, 0.0F);
      localSpringAnimator.start();
      scrollView.setAnimationTargetX(0.0F);
      return;
    }
    // Both fling and spring animations are cancelled before the value is set, so a running one
    // does not keep writing through TRANSLATION_PROPERTY afterwards.
    SpringAnimator animator = SpringAnimator.getInstance(this);
    Set set = animator.flingAnimations.keySet();
    animator.cancel(set);
    animator.cancel(animator.springAnimations.keySet());
    setTranslation(0.0F);
  }
  
  public final void setTranslation(float translation)
  {
    // The field is stored first because updateViewTransform and the callback read translationX.
    translationX = translation;
    contentContainer.setTranslationX(translation);
    updateViewTransform();
    onTranslationChanged.run();
    boolean clip;
    if ((translationX == 0.0F) && (scrollOffset == 0)) {
      clip = false;
    } else {
      clip = true;
    }
    mediaScrollView.setClipToOutline(clip);
  }
  
  public final void updateChildVisibility()
  {
    boolean scrolling;
    if (scrollOffset != 0) {
      scrolling = true;
    } else {
      scrolling = false;
    }
    ViewGroup container = contentContainer;
    int i = 0;
    for (int childCount = container.getChildCount(); i < childCount; i++)
    {
      View child = container.getChildAt(i);
      int page = currentPage;
      // The current page is always visible. The page after it is visible only while scrollOffset
      // is nonzero, and every other child is INVISIBLE. Example: current page 1 while scrolling
      // shows children 1 and 2.
      child.setVisibility(i != page && (i != ++page || !scrolling) ? 4 : 0);
    }
  }
  
  /**
   * Exposes the controller's translation to spring animations. Each frame goes through
   * setTranslation, so the container, rotatedView, callback and clipping all update. The target
   * must be a MediaPageController.
   */
  public static final class TranslationProperty
    extends FloatPropertyCompat<Object>
  {
    public TranslationProperty()
    {
      super("translationX");
    }
    
    @Override
    public final float getValue(Object target)
    {
      return ((MediaPageController)target).translationX;
    }
    
    @Override
    public final void setValue(Object target, float value)
    {
      ((MediaPageController)target).setTranslation(value);
    }
  }
}
