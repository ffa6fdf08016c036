/*
 * Holds stack layout dimensions read from resources at construction, a container of stack views
 * with their height fractions, and helpers that decide whether a row can be dismissed and turn a
 * fraction into a pixel height. The context passed in must be an MAccessibilityService, because
 * its status bar height forms part of topOffset. topPadding is the only dimension that stays
 * mutable.
 */
package com.welvelia.shades.stack;

import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;

import com.welvelia.shades.MAccessibilityService;

import java.util.ArrayList;

public final class StackScrollState {
    /**
     * Views of the stack, with each view's height fraction keyed by view. offset and height start
     * at 0 and are left for callers to set.
     */
    public final class ViewStateEntries {
        public final ArrayList<ExpandableView> views;
        public int offset;
        public final ArrayMap<ExpandableView, Float> heights;
        public int height;

        public ViewStateEntries() {
            this.views = new ArrayList<>();
            this.heights = new ArrayMap<>();
        }
    }
    
    public int topPadding;
    public final ViewGroup hostLayout;
    public final float topOffset;
    public final int minHeight;
    public final int maxHeight;
    public final int bottomPadding;
    public final ViewStateEntries state;

    public StackScrollState(Context context, ViewGroup hostLayout) {
        state = new ViewStateEntries();
        this.hostLayout = hostLayout;
        Resources res = context.getResources();
        minHeight = res.getDimensionPixelSize(2131166108);
        maxHeight = res.getDimensionPixelSize(2131166109);
        res.getDimensionPixelSize(2131166132);
        int statusBarHeight = ((MAccessibilityService)context).getStatusBarHeight();
        // The fixed top offset is the status bar height plus a resource dimension.
        topOffset = statusBarHeight + res.getDimensionPixelSize(2131165479);
        // topPadding is 0 when the a4.c_2.g flag is set, and otherwise comes from resources.
        topPadding = a4.c_2.g ? 0 : res.getDimensionPixelSize(2131165478);
        bottomPadding = res.getDimensionPixelSize(2131166146);
    }

    public static boolean isRowDismissable(View v) {
        if (!(v instanceof ExpandableNotificationRow)) return false;
        ExpandableNotificationRow row = (ExpandableNotificationRow) v;
        // A dismissed row is never reported as dismissable, and neither is a row acted on within
        // the last 400 ms. For example, a lastActionTime of 1000 blocks dismissal until
        // elapsedRealtime passes 1400.
        if (!row.isDismissed()) {
            long time = row.getEntry().lastActionTime;
            // -1 means no timestamp; otherwise wait 400 ms after it.
            if (time == -1 || SystemClock.elapsedRealtime() > time + 400) {
                return row.isDismissable();
            }
        }
        return false;
    }

    /**
     * A null fraction gives minHeight. A non-negative fraction is passed to lerp between minHeight
     * and maxHeight. A negative fraction is shifted up by 1 and passed to lerp between 0 and
     * minHeight, so -1 enters that lerp as 0.
     */
    public final float getInterpolatedHeight(Float fraction) {
        return fraction == null ? this.minHeight : (fraction >= 0 ?
                                                ViewUtils.lerp(this.minHeight, this.maxHeight, fraction) :
                                                ViewUtils.lerp(0.0f, this.minHeight, fraction + 1));
    }

    public interface StackScrollCallback {
        
    }
}
