/*
 * Draws a row of page dots for a paged view and highlights the dot of the current page.
 * setNumPages rebuilds the children: each page gets a fixed-size, centered container holding one
 * view whose background crossfades between an unselected and a selected drawable. setLocation
 * turns a fractional scroll offset into a page index, mirrored in right-to-left layouts. A step to
 * an adjacent page while visible animates just the two affected dots, and any other change resets
 * every dot through showPage. Both paths keep currentPosition as the highlighted page.
 */
package com.welvelia.ons.notificationpanel.qs;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.welvelia.ons.R;

public class PageIndicator extends LinearLayout {

    private boolean animating;

    /**
     * -1 means no tint. The color is read only while setNumPages builds dots, so a new color shows
     * only after the next setNumPages.
     */
    private int indicatorColor = -1;
    private int numPages = 1;
    /**
     * Starts at -1 so the first setLocation always differs from it and reaches setPosition.
     */
    private int currentPosition = -1;
    private final int containerHeight = (int)mContext.getResources().getDimension(R.dimen.qs_page_indicator_container_height);
    private final int containerWidth = (int)mContext.getResources().getDimension(R.dimen.qs_page_indicator_container_height);
    private final int indicatorHeight = (int)mContext.getResources().getDimension(R.dimen.qs_page_indicator_height);
    private final int indicatorWidth = (int)mContext.getResources().getDimension(R.dimen.qs_page_indicator_width);

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
    }

    /**
     * Each child is a container built by setNumPages, and the dot is its only child. A position
     * with no child gives null from getChildAt, and the swap is skipped.
     */
    private void animateSwap(final int oldPosition, final int newPosition) {
		final LinearLayout oldPage = (LinearLayout) getChildAt(oldPosition);
		final LinearLayout newPage = (LinearLayout) getChildAt(newPosition);
		if (oldPage == null || newPage == null) return;

		final View oldDot = oldPage.getChildAt(0);
		final View newDot = newPage.getChildAt(0);

        animateDot(oldDot, false);
        animateDot(newDot, true);

        animating = true;
    }

    private void setPosition(final int position) {
        // Only a step of exactly one page while on screen animates. A jump from 0 to 2, or any
        // change while hidden, snaps every dot through showPage.
        if (isVisibleToUser() && Math.abs(currentPosition - position) == 1) {
            animateSwap(currentPosition, position);
        } else {
            showPage(position);
        }
        // showPage also sets this field, but the animated path needs it recorded here.
        currentPosition = position;
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
    }

    public void setLocation(float offset) {
        final boolean isRtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;

        // For example, an offset of 1.6 rounds to 2. With 4 pages in RTL this maps to 4 - 1 - 2 =
        // 1.
        final int position = Math.round(offset);
        final int offsetPosition = isRtl ? (numPages - 1 - position) : position;

        if (currentPosition != offsetPosition) {
            setPosition(offsetPosition);
        }
    }

    public void setNumPages(int pages) {
        // INVISIBLE rather than GONE keeps the indicator's layout space when there is only one
        // page.
        setVisibility(pages > 1 ? View.VISIBLE : View.INVISIBLE);
        if (animating) { // Setting a new number of pages during animation not handled!
            Log.w("PageIndicator", "setNumPages during animation");
        }
        numPages = pages;
        // Removes every existing container before the dots are rebuilt for the new count.
        while (getChildAt(0) != null) {
            removeViewAt(0);
        }
        for (int i = 0; i < pages; i++) {
            final View v = new View(mContext);
            // Index 0 is the unselected look and index 1 the selected look. startTransition fades
            // toward index 1.
            Drawable [] drawables = new Drawable[] {getContext().getDrawable(R.drawable.qs_page_indicator_unselected),
                    getContext().getDrawable(R.drawable.qs_page_indicator_selected)};
            if (indicatorColor != -1) {
                drawables[0].setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                drawables[1].setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
            }
            TransitionDrawable background = new TransitionDrawable(drawables);
            // Crossfading hides the first layer as the second appears, so the two looks are not
            // drawn stacked.
            background.setCrossFadeEnabled(true);
            v.setBackground(background);

            LinearLayout linearLayout = new LinearLayout(mContext);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(containerWidth, containerHeight));
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setFocusable(false);
            // The id equals the page index.
            linearLayout.setId(i);

            linearLayout.addView(v, new LayoutParams(indicatorWidth, indicatorHeight));
            addView(linearLayout);
        }
        // Highlights the first page and sets currentPosition to 0.
        showPage(0);
    }

    /**
     * in=true fades to the selected look and false fades back, each over 150 ms. Backgrounds that
     * are not TransitionDrawables are left alone.
     */
    private void animateDot(final View dot, boolean in) {
        if (dot == null) return;

        final Drawable background = dot.getBackground();
        if (background instanceof TransitionDrawable) {
            if (in)
				((TransitionDrawable) background).startTransition(150);
            else
				((TransitionDrawable) background).reverseTransition(150);
        }
    }

    /**
     * The casts assume every child is a container from setNumPages whose dot has a
     * TransitionDrawable background. resetTransition shows the unselected look at once, while the
     * chosen dot fades in.
     */
    private void showPage(int position) {
        final int N = getChildCount();
        for (int i = 0; i < N; i++) {
            final Drawable d = ((LinearLayout) getChildAt(i)).getChildAt(0).getBackground();
            if (i == position) {
                ((TransitionDrawable) d).startTransition(150);
            } else {
                ((TransitionDrawable) d).resetTransition();
            }
        }
        currentPosition = position;
    }

    public void setCallback(Callback callback) {

    }

    public interface Callback {
    }
}
