/*
 * Common contract for level indicators, including margins for a hosting LinearLayout. create
 * returns the circular drawable when AppSettings.circleBattery is set and a ToggleThumbDrawable
 * otherwise.
 */
package app.widget;

import android.content.Context;
import android.widget.LinearLayout;

import app.shades.listeners.ToggleThumbDrawable;
import settings.AppSettings;

public interface IndicatorView {
    void applyMargins(LinearLayout.LayoutParams layoutParams, Context context);

    void setProgress(int progress);

    void setIndeterminate(boolean indeterminate);

    void setHighlighted(boolean highlighted);

    static IndicatorView create(Context context) {
        return AppSettings.circleBattery ? new CircularProgressDrawable(context) : new ToggleThumbDrawable(context);
    }
}
