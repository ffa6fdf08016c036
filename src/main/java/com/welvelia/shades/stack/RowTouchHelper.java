package com.welvelia.shades.stack;

import android.view.View;

public final class RowTouchHelper {
    public interface LongPressListener {
        boolean onLongPress(View v, int x, int y, GutsFactory.Holder item);
    }
}
