/*
 * Contract for a tile that QSDetail can show: view creation, order, title, launch intent and
 * state. isAvailable defaults to true, and DetailRefreshRunnable reads it.
 */
package app.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

public interface QsTile {
    View createView(Context context, View view, ViewGroup viewGroup);

    int getOrder();

    String getTitle();

    Intent getIntent();

    Boolean getState();

    default boolean isAvailable() {
        return true;
    }

    void setExpanded(boolean z);
}
