/*
 * Binder that copies a ripple color, a background color and a stroke flag onto a button view when
 * apply is called. The same three stored values are set on every view it is applied to.
 */
package com.welvelia.shades.config;

import android.content.res.ColorStateList;
import android.view.View;

import com.welvelia.shades.stack.EmphasizedNotificationButton;

public final class EmphasizedButtonBinder implements ViewTransactions.Binder {
    public final ColorStateList rippleColor;
    public final ColorStateList backgroundColor;
    public final boolean hasStroke;

    public EmphasizedButtonBinder(ColorStateList rippleColor, ColorStateList backgroundColor, boolean hasStroke) {
        this.rippleColor = rippleColor;
        this.backgroundColor = backgroundColor;
        this.hasStroke = hasStroke;
    }

    @Override
    public final void apply(View view) {
        // The cast throws ClassCastException if the view is not an EmphasizedNotificationButton.
        EmphasizedNotificationButton v = (EmphasizedNotificationButton) view;

        v.setRippleColor(this.rippleColor);
        v.setButtonBackground(this.backgroundColor);
        v.setHasStroke(this.hasStroke);
    }
}
