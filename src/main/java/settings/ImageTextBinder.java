/*
 * Captures an end margin, text, text color, visibility and image flag, and copies them onto an
 * ImageFloatingTextView when applied.
 */
package settings;

import android.view.View;

import com.welvelia.shades.config.ViewActions;
import com.welvelia.shades.stack.ImageFloatingTextView;

/**
 * {@link ViewActions.Action} implementation for an {@link ImageFloatingTextView}.
 */
public final class ImageTextBinder implements ViewActions.Action {
    
    public final int imageEndMargin;
    public final CharSequence text;
    public final int textColor;
    public final int visibility;
    public final boolean hasImage;
    
    /**
     * The argument order differs from the field order: text comes fourth, after visibility.
     */
    public ImageTextBinder(int imageEndMargin, int textColor, int visibility, CharSequence text, boolean hasImage) {
        this.imageEndMargin = imageEndMargin;
        this.text = text;
        this.textColor = textColor;
        this.visibility = visibility;
        this.hasImage = hasImage;
    }
    
    @Override
    public final void apply(View view) {
        // Any other view makes this cast throw ClassCastException before any setter runs.
        ImageFloatingTextView newView = (ImageFloatingTextView) view;
        newView.setImageEndMargin(imageEndMargin);
        newView.setText(text);
        newView.setTextColor(textColor);
        newView.setVisibility(visibility);
        newView.setHasImage(hasImage);
    }
}
