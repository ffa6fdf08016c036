/*
 * Sets a ProgressBar's visibility and indeterminate tint when applied to a view.
 */
package settings;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ProgressBar;

import com.welvelia.shades.config.ViewActions;

public final class ProgressVisibilityBinder implements ViewActions.Action {
    
    public final int visibility;
    public final ColorStateList indeterminateTint;
    
    public ProgressVisibilityBinder(int visibility, ColorStateList indeterminateTint) {
        this.visibility = visibility;
        this.indeterminateTint = indeterminateTint;
    }
    
    @Override
    public final void apply(View view) {
        ProgressBar progressBar = (ProgressBar) view;
        progressBar.setVisibility(visibility);
        // The tint is applied even when null; no null check is made here.
        progressBar.setIndeterminateTintList(indeterminateTint);
    }
}
