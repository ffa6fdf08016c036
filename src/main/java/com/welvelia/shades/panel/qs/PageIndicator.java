/*
 * Draws one dot per page in a horizontal LinearLayout, each dot a TransitionDrawable that
 * cross-fades between unselected and selected drawables. setNumPages rebuilds every dot and
 * selects page 0. setLocation turns a fractional pager position into a dot index, mirrored in RTL.
 * A move of exactly one page while visible animates the two dots involved; larger jumps, or moves
 * while hidden, reset every dot at once.
 */
package com.welvelia.shades.panel.qs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.welvelia.ons.R;

/**
 * Shows a series of dots where one of the dots can be "active".
 */
public class PageIndicator extends LinearLayout {

    /**
     * Container and dot sizes in pixels, read once from dimension resources.
     */
    private final int containerHeight;
    private final int containerWidth;
    private final int indicatorHeight;
    private final int indicatorWidth;
    /**
     * Applied only to dots built later in setNumPages; white leaves the drawables untinted.
     */
    private int tintColor = Color.WHITE;
    private int pageCount = 1;
    /**
     * -1 means no dot is selected yet; setNumPages sets it to 0 through resetPages.
     */
    private int selectedPage = -1;
    /**
     * Set when a swap animation starts; setNumPages logs a warning if it is set during a rebuild.
     */
    private boolean animating;

    /**
     * Fades the old dot out and the new dot in over 150 ms. A missing container, such as index -1,
     * skips the animation.
     */
    private void animateSwap(int from, int to) {
        LinearLayout fromContainer = (LinearLayout) getChildAt(from);
        LinearLayout toContainer = (LinearLayout) getChildAt(to);

        if (fromContainer == null || toContainer == null) return;

        View fromView = fromContainer.getChildAt(0);
        View toView = toContainer.getChildAt(0);

        applyTransition(fromView, false);
        applyTransition(toView, true);

        animating = true;
    }

    private void applyTransition(View view, boolean startTransition) {
        if (view == null) return;
        Drawable background = view.getBackground();
        // Views without a TransitionDrawable background are left as they are.
        if (background instanceof TransitionDrawable) {

            if (startTransition) {
                ((TransitionDrawable) background).startTransition(150);
            } else {
                ((TransitionDrawable) background).reverseTransition(150);
            }
        }
    }

    /**
     * Starts the fade-in on the chosen dot and snaps every other dot back to unselected. Each
     * child must be a container whose first child has a TransitionDrawable background, as
     * setNumPages builds them.
     */
    private void resetPages(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TransitionDrawable background = (TransitionDrawable) ((LinearLayout) getChildAt(i))
                    .getChildAt(0)
                    .getBackground();
            if (i == position) {
                background.startTransition(150);
            } else {
                background.resetTransition();
            }
        }
        selectedPage = position;
    }

    /**
     * Positions the active indicator at the provided page.
     *
     */
    private void setPosition(int position) {

        // Adjacent moves animate while on screen; larger jumps or any move while not visible reset
        // all dots. For example, 1 to 2 animates and 0 to 3 resets.
        if (!isVisibleToUser() || Math.abs(selectedPage - position) != 1) {
            resetPages(position);
        } else {
            animateSwap(selectedPage, position);
        }
        selectedPage = position;
    }

    public int getIndicatorColor() {
        return tintColor;
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        containerHeight = (int) mContext.getResources()
                .getDimension(R.dimen.qs_page_indicator_container_height);
        containerWidth = (int) mContext.getResources()
                .getDimension(R.dimen.qs_page_indicator_container_height);
        indicatorHeight = (int) mContext.getResources()
                .getDimension(R.dimen.qs_page_indicator_height);
        indicatorWidth = (int) mContext.getResources()
                .getDimension(R.dimen.qs_page_indicator_width);
        setFocusable(false); // Avoid getting keyboard focus
    }

    public void setLocation(float location) {
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        // Rounds the pager offset, so 1.4 selects dot 1 and 1.6 selects dot 2. In RTL with 3
        // pages, dot 2 becomes 0.
        int index = Math.round(location);
        if (rtl) {
            index = pageCount - 1 - index;
        }
        if (selectedPage != index) {
            setPosition(index);
        }
    }

    public void setNumPages(int numPages) {
        // With a single page the indicator is hidden but still takes up its layout space.
        setVisibility(numPages > 1 ? VISIBLE : INVISIBLE);
        if (animating) {
            Log.w("PageIndicator", "setNumPages during animation");
        }
        pageCount = numPages;
        // All old containers are removed before the new ones are built.
        while (getChildAt(0) != null) {
            removeViewAt(0);
        }
        for (int i = 0; i < numPages; i++) {
            // Add the dot
            View dot = new View(mContext);
            Drawable[] drawables = {
                    getContext().getDrawable(R.drawable.qs_page_indicator_unselected),
                    getContext().getDrawable(R.drawable.qs_page_indicator_selected)
            };

            // SRC_IN recolours both states with the tint; the default white skips the filter.
            if (tintColor != Color.WHITE) {
                drawables[0].setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                drawables[1].setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
            }
            TransitionDrawable background = new TransitionDrawable(drawables);
            // Cross-fading also fades out the unselected layer, instead of drawing the selected
            // dot on top of it.
            background.setCrossFadeEnabled(true);
            dot.setBackground(background);

            // Initialize container.
            LinearLayout container = new LinearLayout(mContext);
            container.setLayoutParams(new LinearLayout.LayoutParams(containerWidth, containerHeight));
            container.setGravity(Gravity.CENTER);
            container.setFocusable(false);
            // Each container's id equals its page index.
            container.setId(i);
            container.addView(dot, new LayoutParams(indicatorWidth, indicatorHeight));
            addView(container);
        }
        // Page 0 is selected after every rebuild.
        resetPages(0);
    }

    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
    }
}
