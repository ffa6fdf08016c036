/*
 * Looks up the scrim, slider and footer views in an inflated header. It gives the slider a
 * QSContainer background built from the given side padding, and a 4 dp elevation converted to
 * pixels. tmpLocation is a reusable buffer of two ints.
 */
package app.shades.listeners;

import android.view.View;

import com.welvelia.shades.R;
import com.welvelia.shades.panel.ToggleSlider;
import com.welvelia.shades.panel.qs.QSContainer;
import com.welvelia.shades.stack.ScrimView;

import app.settings.backup.DisplayUtils;

public final class HeaderViews {

    public final ScrimView scrim;
    public final ToggleSlider slider;
    public final View footerView;

    public final int[] tmpLocation = new int[2];

    public HeaderViews(View header, int sidePadding) {
        scrim = header.findViewById(R.id.scrim);
        slider = header.findViewById(R.id.indicator);
        footerView = header.findViewById(R.id.footer_cut);
        slider.setBackground(QSContainer.createBackground(sidePadding, false));
        slider.setElevation(DisplayUtils.dpToPx(header.getContext(), 4));
    }
}
