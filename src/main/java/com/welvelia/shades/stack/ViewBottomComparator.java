/*
 * Orders rows by their bottom edge, translationY plus actual height, ascending, with equal bottoms
 * comparing as 0. Both arguments must be ExpandableNotificationRow, or the casts throw.
 */
package com.welvelia.shades.stack;

import java.util.Comparator;

public final class ViewBottomComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        ExpandableNotificationRow expandableView = (ExpandableNotificationRow) obj;
        ExpandableNotificationRow expandableView2 = (ExpandableNotificationRow) obj2;
        float translationY = expandableView.getTranslationY() + ((float) expandableView.getActualHeight());
        float translationY2 = expandableView2.getTranslationY() + ((float) expandableView2.getActualHeight());
        // A row at 100 with height 50 (bottom 150) sorts before one at 20 with height 200 (bottom
        // 220).
        if (translationY < translationY2) {
            return -1;
        }
        return translationY > translationY2 ? 1 : 0;
    }
}
