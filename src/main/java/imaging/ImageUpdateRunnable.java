package imaging;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public final class ImageUpdateRunnable implements Runnable {
    public final Drawable drawable;
    public final ImageView view;

    public ImageUpdateRunnable(Drawable drawable, ImageView view) {
        this.drawable = drawable;
        this.view = view;
    }

    @Override
    public void run() {
        view.setImageDrawable(drawable);
    }
}
