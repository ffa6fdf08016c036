/*
 * Applies an indeterminate flag, tints and, for determinate bars, the max and progress values to a
 * ProgressBar.
 */
package settings;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ProgressBar;

import com.welvelia.shades.config.ViewActions;

/**
 *
 * {@link ViewActions.Action} implementation for a progress bar.
 */
public final class ProgressBarBinder implements ViewActions.Action {
    public final boolean indeterminate;
    public final ColorStateList progressBackgroundTint;
    public final int max;
    public final int progress;
    public final ColorStateList indeterminateTint;
    
    public ProgressBarBinder(boolean indeterminate, ColorStateList progressBackgroundTint, int max, int progress, ColorStateList indeterminateTint) {
        this.indeterminate = indeterminate;
        this.progressBackgroundTint = progressBackgroundTint;
        this.max = max;
        this.progress = progress;
        this.indeterminateTint = indeterminateTint;
    }
    
    @Override
    public final void apply(View view) {
        ProgressBar progressBar = (ProgressBar) view;
        progressBar.setIndeterminate(indeterminate);
        // The background tint is set every time, even when it is null.
        progressBar.setProgressBackgroundTintList(progressBackgroundTint);
        
        // When indeterminate is true, max and progress are not touched, so the bar keeps its
        // earlier values.
        if (!indeterminate) {
            progressBar.setMax(max);
            progressBar.setProgress(progress);
        }
        // A null tint leaves the bar's existing tints alone. A non-null tint is used for both the
        // progress and indeterminate drawables.
        if (indeterminateTint != null) {
            progressBar.setProgressTintList(indeterminateTint);
            progressBar.setIndeterminateTintList(indeterminateTint);
        }
    }
}
