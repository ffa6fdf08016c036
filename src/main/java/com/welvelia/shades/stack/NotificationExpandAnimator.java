/*
 * Runs the launch animation that grows a tapped notification row from its place in the stack to
 * the full status bar window. onIntentStarted posts the shared runnable to the row. The runnable
 * marks the panel, row, window and stack as launching, collapses the panel, records the start
 * position, clip and Z, and drives a 400 ms ValueAnimator. Each frame writes target bounds into
 * the shared params; applyParams then moves, clips and resizes the row (and its group parent), and
 * onParamsUpdated pushes the clip height to the stack and panel. At the end, setRunning(false)
 * clears the flags and zeroes the offsets.
 */
package com.welvelia.shades.stack;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

import com.welvelia.shades.panel.NotificationPanel;
import com.welvelia.shades.panel.StatusBarWindowView;

public final class NotificationExpandAnimator {
    /**
     * One runnable with one params object is reused for every launch, so a second launch before
     * the first ends overwrites row and params.
     */
    public final ExpandAnimationRunnable expandRunnable;
    public final NotificationPanel panelView;
    public final NotificationListContainer stackController;
    public final StatusBarWindowView statusBarView;

    public final class ExpandAnimationRunnable implements Runnable {
        public final ExpandAnimationParams params = new ExpandAnimationParams();
        public ExpandableNotificationRow row;
        /**
         * Buffer for getLocationOnScreen; index 1 holds the row's screen y.
         */
        public final int[] location;

        public ExpandAnimationRunnable() {
            this.location = new int[2];
        }

        /**
         * Null params arrive only from setRunning(false), and then the row is left unchanged.
         */
        public final void applyParams(ExpandAnimationParams expandAnimationParams) {
            ExpandableNotificationRow expandableNotificationRow = this.row;
            if (expandAnimationParams != null) {
                View view = expandableNotificationRow.notificationParent;
                // Z elevation only animates during the first 50ms of the 400ms animation
                float interpolation = StackInterpolators.fastOutSlowIn.getInterpolation(ViewUtils.saturate(((expandAnimationParams.fraction * ((float) 400)) - 0) / ((float) 50)));
                float startZ = expandAnimationParams.startZ;
                float launchZ = expandableNotificationRow.launchTranslationZ;
                float translationZ = ViewUtils.lerp(startZ, launchZ, interpolation);
                expandableNotificationRow.setTranslationZ(translationZ);
                // endRight minus widthOffset is the current animated width, so this is how much
                // wider than the row the bounds are. With a row 1000 wide in a 1080 window at
                // eased 0.5 it is 40, and the lerp adds up to twice the outline radius by the end.
                float endRight = (((float) expandAnimationParams.endRight) - ((float) expandAnimationParams.widthOffset)) - ((float) expandableNotificationRow.getWidth());
                float extraWidth = endRight + ViewUtils.lerp(0.0f, expandableNotificationRow.outlineRadius * 2.0f, expandAnimationParams.fraction);
                expandableNotificationRow.setExtraWidthForClipping(extraWidth);
                int endTop = expandAnimationParams.endTop;
                float interpolation2 = StackInterpolators.fastOutSlowIn.getInterpolation(expandAnimationParams.fraction);
                int clipTop = expandAnimationParams.clipTop;
                // For a group child, the parent's translation is subtracted so endTop is relative
                // to the parent. The parent gets the same Z, extra width and clipping so it does
                // not cut the child off.
                if (view != null) {
                    float translationY = view.getTranslationY();
                    endTop = (int) ((float) endTop - translationY);
                    expandableNotificationRow.notificationParent.setTranslationZ(translationZ);
                    int clipTopStart = expandAnimationParams.clipTopStart;
                    // The parent clip eases from clipTopStart down by clipTop; start 30 with
                    // clipTop 12 gives 24 halfway.
                    if (clipTop != 0) {
                        expandableNotificationRow.notificationParent.setClipTopAmount((int) ViewUtils.lerp((float) clipTopStart, (float) (clipTopStart - clipTop), interpolation2));
                    }
                    expandableNotificationRow.notificationParent.setExtraWidthForClipping(extraWidth);
                    // The parent's minimum clip height spans from the smaller of endTop and the
                    // parent's top to the larger of endBottom and the parent's visible bottom, so
                    // both the growing child and the parent's content fit.
                    expandableNotificationRow.notificationParent.setMinimumHeightForClipping((int) ((float) (Math.max(expandAnimationParams.endBottom, (expandableNotificationRow.notificationParent.getActualHeight() + translationY) - ((float) expandableNotificationRow.notificationParent.getClipBottomAmount())) - Math.min(expandAnimationParams.endTop, translationY))));
                } else if (clipTop != 0) {
                    // Without a parent, the row's own top clip eases from clipTop to 0.
                    expandableNotificationRow.setClipTopAmount((int) ViewUtils.lerp((float) clipTop, 0.0f, interpolation2));
                }
                expandableNotificationRow.setTranslationY((float) endTop);
                // At fraction 1, endTop is 0 and endBottom is the window height, so the row fills
                // the window.
                expandableNotificationRow.setActualHeight(expandAnimationParams.endBottom - expandAnimationParams.endTop);
                expandableNotificationRow.normalBackground.setExpandAnimationParams(expandAnimationParams);
            }
        }

        /**
         * Null resets both the stack's expandTopChange and the panel's offset to 0.
         */
        public final void onParamsUpdated(ExpandAnimationParams expandAnimationParams) {
            int topChange = 0;
            NotificationExpandAnimator notificationExpandAnimationController = NotificationExpandAnimator.this;
            DismissibleStackView dismissibleStackView = (DismissibleStackView) notificationExpandAnimationController.stackController;
            if (expandAnimationParams != null) {
                topChange = expandAnimationParams.getClipHeight();
            }
            // getClipHeight is at most 0, so this is a negative offset while the row's top rises.
            dismissibleStackView.ambientState.expandTopChange = topChange;
            dismissibleStackView.requestChildrenUpdate();
            NotificationPanel notificationPanelViewController = notificationExpandAnimationController.panelView;
            notificationPanelViewController.expandOffset = expandAnimationParams != null ? (float) expandAnimationParams.getClipHeight() : 0.0f;
            notificationPanelViewController.applyExpandOffset();
        }

        /**
         * When stopping, the flags are cleared first and onParamsUpdated(null) then zeroes the
         * stack and panel offsets.
         */
        public final void setRunning(boolean running) {
            NotificationExpandAnimator notificationExpandAnimationController = NotificationExpandAnimator.this;
            notificationExpandAnimationController.panelView.setLaunchingNotification(running);
            this.row.setExpandAnimationRunning(running);
            notificationExpandAnimationController.statusBarView.setExpandAnimationRunning(running);
            NotificationListContainer notificationStackScrollLayoutController = notificationExpandAnimationController.stackController;
            // The stack holds the expanding row only while running; null releases it.
            ExpandableNotificationRow expandableNotificationRow = running ? this.row : null;
            notificationStackScrollLayoutController.setExpandingNotification(expandableNotificationRow);
            if (!running) {
                applyParams(null);
                onParamsUpdated(null);
            }
        }

        @Override
        public final void run() {
            setRunning(true);
            NotificationExpandAnimator notificationExpandAnimationController = NotificationExpandAnimator.this;
            NotificationPanel notificationPanelViewController = notificationExpandAnimationController.panelView;
            // fixedDuration is set to 400 only around collapse, so the panel closes in step with
            // the launch, and is set back to -1 right after.
            notificationPanelViewController.fixedDuration = 400;
            notificationPanelViewController.collapse();
            notificationPanelViewController.fixedDuration = -1;
            ValueAnimator animator = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
            this.row.getLocationOnScreen(this.location);
            int[] locationOnScreen = this.location;
            int startY = locationOnScreen[1];
            ExpandAnimationParams expandAnimationParams = this.params;
            expandAnimationParams.startY = startY;
            expandAnimationParams.startZ = this.row.getTranslationZ();
            expandAnimationParams.clipTop = this.row.getClipTopAmount();
            ExpandableNotificationRow expandableNotificationRow = this.row;
            // For a group child, the parent's top clip is kept as clipTopStart. If that clip
            // reaches past the child's top, the child's clip becomes the rounded-up overlap: a
            // parent clip of 40 with the child at y 25.5 gives 15.
            if (expandableNotificationRow.isChildInGroup()) {
                int clipTopAmount = this.row.getNotificationParent().getClipTopAmount();
                expandAnimationParams.clipTopStart = clipTopAmount;
                if (clipTopAmount != 0) {
                    float overlap = ((float) clipTopAmount) - expandableNotificationRow.getTranslationY();
                    if (overlap > 0.0f) {
                        expandAnimationParams.clipTop = (int) Math.ceil((double) overlap);
                    }
                }
            }
            StatusBarWindowView statusBarWindowView = notificationExpandAnimationController.statusBarView;
            int width = statusBarWindowView.getWidth();
            int height = statusBarWindowView.getHeight();
            // Start height excludes the bottom clip, so the animated bottom begins at startY plus
            // this visible height.
            int actualHeight = this.row.getActualHeight() - this.row.getClipBottomAmount();
            ExpandableNotificationRow expandableNotificationRow3 = this.row;
            int width2 = expandableNotificationRow3.getWidth();
            animator.setDuration(400);
            animator.setInterpolator(StackInterpolators.launchInterpolator);
            // Window 1080 and row 1000 at eased 0.5 give currentWidth 1040, widthOffset 20 and
            // endRight 1060, so the bounds stay centered. endTop and endBottom ease from the row's
            // screen edges to 0 and to the window height.
            ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    expandAnimationParams.fraction = valueAnimator.getAnimatedFraction();
                    float interpolation = StackInterpolators.fastOutSlowIn.getInterpolation(expandAnimationParams.fraction);
                    int currentWidth = (int) ViewUtils.lerp((float) width2, (float) width, interpolation);
                    expandAnimationParams.widthOffset = (int) (((float) (width - currentWidth)) / 2.0f);
                    expandAnimationParams.endRight = currentWidth + expandAnimationParams.widthOffset;
                    expandAnimationParams.endTop = (int) ViewUtils.lerp((float) expandAnimationParams.startY, 0.0f, interpolation);
                    expandAnimationParams.endBottom = (int) ViewUtils.lerp((float) (expandAnimationParams.startY + actualHeight), (float) height, interpolation);
                    // Each frame updates the row first, then the stack and panel.
                    ExpandAnimationRunnable.this.applyParams(expandAnimationParams);
                    ExpandAnimationRunnable.this.onParamsUpdated(expandAnimationParams);
                }
            };
            animator.addUpdateListener(animatorUpdateListener);
            // ValueAnimator calls onAnimationEnd after a cancel too, so the running state is
            // cleared in both cases.
            animator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animator) {
                    ExpandAnimationRunnable.this.setRunning(false);
                }
            });
            animator.start();
        }
    }

    public static final class ExpandAnimationParams {
        public int clipTop;
        /**
         * clipTopStart is the group parent's clip at launch, and clipTop is the child's own clip
         * to remove.
         */
        public int clipTopStart;
        public int endRight;
        public int startY;
        public float startZ;
        public float fraction;
        public int widthOffset;
        public int endTop;
        public int endBottom;

        /**
         * Combines top movement with the eased clip: startY 300, endTop 100 and clipTop 0 give
         * -200, and clipTop 20 at fraction 1 gives -220. A positive result is capped at 0.
         */
        public final int getClipHeight() {
            int interpolation = this.clipTop != 0 ? (int) (ViewUtils.lerp(0f, (float) this.clipTop, StackInterpolators.fastOutSlowIn.getInterpolation(this.fraction))) : 0;
            return Math.min((this.endTop - this.startY) - interpolation, 0);
        }
    }

    /**
     * Called off the main thread once the content intent was sent: the row grows on the main
     * thread.
     */
    public void onIntentStarted(ExpandableNotificationRow row) {
        // The shared runnable is pointed at this row before posting, so the run uses the latest
        // row.
        expandRunnable.row = row;
        row.post(expandRunnable);
    }

    public NotificationExpandAnimator(StatusBarWindowView statusBarWindowView, NotificationPanel notificationPanelViewController, DismissibleStackView notificationStackScrollLayoutController) {
        this.expandRunnable = new ExpandAnimationRunnable();
        this.panelView = notificationPanelViewController;
        this.stackController = notificationStackScrollLayoutController;
        this.statusBarView = statusBarWindowView;
    }
}
