/*
 * Declares the operations a header layout must supply so callers can drive it: an expanded flag
 * and a fractional expansion, listening on or off, wiring to a QSPanel, QSFooter and
 * QSDetail.Callback, access to its QuickQSPanel, and header text visibility. It adds no behaviour
 * beyond passing context and attributes to AlphaOptimizedLinearLayout.
 */
package app.shades.listeners;

import android.content.Context;
import android.util.AttributeSet;

import com.welvelia.shades.panel.qs.QSDetail;
import com.welvelia.shades.panel.qs.QSFooter;
import com.welvelia.shades.panel.qs.QSPanel;
import com.welvelia.shades.panel.qs.QuickQSPanel;
import com.welvelia.shades.stack.AlphaOptimizedLinearLayout;

public abstract class AbstractQsHeader extends AlphaOptimizedLinearLayout {

    public AbstractQsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setExpanded(boolean expanded);

    public abstract void setQSPanel(QSPanel qsPanel);

    public abstract QuickQSPanel getQuickHeader();

    public abstract void setExpansion(float expansion);

    public abstract void setListening(boolean listening);

    public abstract void setCallback(QSDetail.Callback qsPanelCallback);

    public abstract void setFooter(QSFooter mFooter);

    public abstract void setHeaderTextVisibility(int visibility);
}
