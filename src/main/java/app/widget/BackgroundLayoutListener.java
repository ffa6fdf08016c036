/*
 * Loads a user image into a quick settings container's background once that view has been laid
 * out, so the bitmap is decoded at the view's real width and height. If decoding returns null, it
 * falls back to a generated background and shows a long toast.
 */
package app.widget;

import android.graphics.Bitmap;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.welvelia.shades.panel.qs.QSContainer;
import com.welvelia.shades.panel.qs.QsHolder;

import toast.ToastFactory;
import app.settings.backup.AppUtils;

public final class BackgroundLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final QsHolder view;
    public final String imagePath;
    public final int backgroundId;

    public BackgroundLayoutListener(QSContainer qsContainer, String imagePath, int backgroundId) {
        this.view = qsContainer;
        this.imagePath = imagePath;
        this.backgroundId = backgroundId;
    }

    @Override
    public final void onGlobalLayout() {
        QsHolder holder = view;
        // Removing the listener first makes this one-shot, because global layout fires on every
        // layout pass and each pass would decode the image again.
        holder.background.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        Bitmap bitmap = AppUtils.decodeSampledBitmap(QsHolder.contextOf(holder), holder.background.getWidth(), holder.background.getHeight(), imagePath);
        if (bitmap == null) {
            // The fallback is only set when the view has no background yet, so an existing one is
            // kept.
            if (holder.background.getBackground() == null) {
                holder.background.setBackground(QSContainer.createBackground(backgroundId, true));
            }
            ToastFactory.makeText(QsHolder.contextOf(holder), "Something went wrong loading the background image, or it is too large.", 1).show();
            return;
        }
        // The background view must be an ImageView here; the image is cropped from the center to
        // fill it and drawn under the fixed color filter.
        ImageView imageView = (ImageView) holder.background;
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setColorFilter(587202560);
        imageView.setImageBitmap(bitmap);
    }
}
