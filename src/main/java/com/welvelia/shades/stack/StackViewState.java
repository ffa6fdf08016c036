/*
 * Per-child layout state for the stack: clip amounts, translation and alpha ranges, shadow,
 * dimming, visibility and the index bounds used to derive a height. The corner radius comes from a
 * dimension resource and is at least 1 px.
 */
package com.welvelia.shades.stack;

import android.content.Context;
import android.view.View;

import com.welvelia.shades.stack.algorithmShelf.ShelfState;

import java.util.ArrayList;

public final class StackViewState {
    public final ArrayList<View> overlays = new ArrayList<>();
    public int bottomIndex;
    public int clipBottomAmount;
    public int clipCount;
    public boolean clipped;
    public int clipTopAmount;
    public ColorMath sectionState;
    public int cornerRadius;
    public boolean dimmed;
    public boolean hasShadow;
    public boolean hidden;
    public int topIndex;
    public boolean isLowPriority;
    public float alphaEnd;
    public float alphaStart;
    public ExpandableNotificationRow notificationRow;
    public final SectionManager owner;
    public int shelfIndex;
    public ShelfState shelfState;
    public int minHeight;
    public float translationEnd;
    public float translationStart;
    public float yTranslation;
    public float zTranslation;
    public int viewIndex = -1;
    public boolean visible;

    public StackViewState(Context context, SectionManager hybridGroupManager) {
        this.owner = hybridGroupManager;
        this.cornerRadius = getMinimumCornerRadius(context);
    }

    public static int getMinimumCornerRadius(Context context) {
        // Clamped to 1, so a zero dimension still yields a non-zero radius.
        return Math.max(1, context.getResources().getDimensionPixelSize(2131166372));
    }

    public final int computeHeight() {
        // Takes the lower of topIndex and shelfIndex, minus bottomIndex, but never less than
        // minHeight. Top 500, shelf 420, bottom 100 and min 64 give 320; with the shelf at 150 the
        // result is 64.
        return Math.max(Math.min(this.topIndex, this.shelfIndex) - this.bottomIndex, this.minHeight);
    }

    /**
     * true selects translationStart, false selects translationEnd.
     */
    public final float getDistance(boolean start) {
        if (start) {
            return this.translationStart;
        }
        return this.translationEnd;
    }

    public final int getViewIndex() {
        return this.viewIndex;
    }
}
