package com.welvelia.shades.stack;

import android.view.View;

/**
 * The stack's sections ("use_sections"): which section is current and the header that shows it.
 */
public class SectionManager {
    public boolean enabled = true;
    public int currentIndex = -1;
    public View currentHeader;
    public View.OnClickListener clickListener;

    public void setCurrentIndex(int index) {
        if (currentIndex != index && currentHeader != null) {
            currentHeader.setVisibility(View.GONE);
        }
        currentIndex = index;
    }
}
