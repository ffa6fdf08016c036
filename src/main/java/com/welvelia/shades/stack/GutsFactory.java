package com.welvelia.shades.stack;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * The guts contents: the info panel (long press) and the snooze panel.
 */
public final class GutsFactory {
    public static final class Holder {
        public final int layout;
        public final Context context;
        public View gutsView;

        public Holder(Context context, int layout) {
            this.context = context;
            this.layout = layout;
        }

        public View getGutsView() {
            if (gutsView == null) {
                gutsView = LayoutInflater.from(context).inflate(layout, null, false);
            }
            return gutsView;
        }
    }
}
