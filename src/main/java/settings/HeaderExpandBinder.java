/*
 * Holds an expanded flag and sets it on a NotificationHeaderView when applied.
 */
package settings;

import android.view.View;

import com.welvelia.shades.config.ViewActions;
import com.welvelia.shades.stack.NotificationHeaderView;

public final class HeaderExpandBinder implements ViewActions.Action {
    
    public final boolean expanded;
    
    public HeaderExpandBinder(boolean expanded) {
        this.expanded = expanded;
    }
    
    @Override
    public final void apply(View view) {
        // Any other view type makes this cast throw ClassCastException.
        NotificationHeaderView expandButton = (NotificationHeaderView) view;
        expandButton.setExpanded(expanded);
    }
}
