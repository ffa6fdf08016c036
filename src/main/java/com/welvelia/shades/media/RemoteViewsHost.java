package com.welvelia.shades.media;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Parent view used when applying a notification's {@link android.widget.RemoteViews}.
 */
public final class RemoteViewsHost extends ViewGroup {

    /**
     * Views are only applied here to read their drawables and listeners, so no layout is done.
     */
    @Override
    public final void onLayout(boolean z, int i, int i2, int i3, int i4) {
    }

    public RemoteViewsHost(Context context) {
        super(context);
    }
}
