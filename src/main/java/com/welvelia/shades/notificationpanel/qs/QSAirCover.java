/*
 * Covers a quick settings panel with an icon above an indeterminate progress bar while a reveal
 * animation runs. A QSBasePanel.CoverListener caller drives it through showCover and hideCover.
 * showCover stores the level and max it gets so that hideCover can run the reverse animation with
 * the same values. Both callbacks use the icon, bar and animator that onFinishInflate builds, so
 * no callback may arrive before inflation finishes.
 */
package com.welvelia.shades.notificationpanel.qs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welvelia.ons.R;
import com.welvelia.shades.stack.ExpandableLayout;

public class QSAirCover extends ExpandableLayout implements QSBasePanel.CoverListener {
    private QsCustomizeAnimator coverController;
    private int coverInset;
    private ImageView coverIcon;
    private ProgressBar progressBar;
    private int coverLevel;
    private int coverMax;

    public QSAirCover(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override // com.welvelia.shades.notificationpanel.qs.QSBasePanel.CoverListener
    public void showCover(Drawable drawable, int level, int max) {
        // A detached view is skipped, and the stored level and max keep their previous values.
        if (!isAttachedToWindow()) {
            return;
        }
        coverLevel = level;
        coverMax = max;
        // Posting defers the view changes and the animation to a later turn of the UI thread's
        // queue; the lambda uses the arguments, not the fields.
        post(() -> {
            progressBar.setVisibility(View.VISIBLE);
            coverIcon.setImageDrawable(drawable);
            coverController.animateReveal(level, max, true, null);
        });
    }

    @Override // com.welvelia.shades.notificationpanel.qs.QSBasePanel.CoverListener
    public void hideCover() {
        post(() -> {
            progressBar.setVisibility(View.GONE);
            coverIcon.setImageDrawable(null);
            try {
                coverController.animateReveal(coverLevel, coverMax, false, null);
            } catch (Exception unused) {
                setVisibility(View.GONE);
            }
        });
    }

    @Override // android.view.View
    protected void onFinishInflate() {
        super.onFinishInflate();
        coverController = new QsCustomizeAnimator(this);
        coverIcon = new ImageView(mContext);
        progressBar = (ProgressBar) LayoutInflater.from(mContext).inflate(R.layout.notification_template_progressbar, this, false);
        progressBar.setVisibility(View.GONE);
        progressBar.setIndeterminate(true);
        int tileSize = getResources().getDimensionPixelSize(R.dimen.qs_tile_bg_size);
        // The gap between icon and bar; for example, a 120 px tile gives 20 px.
        coverInset = tileSize / 6;
        addView(coverIcon, new FrameLayout.LayoutParams(tileSize, tileSize));
        addView(progressBar);
    }

    @Override // android.view.View
    protected void onLayout(boolean z, int left, int top, int right, int bottom) {
        // The icon is centered and the bar sits coverInset below it with the icon's width. For
        // example, with 300x300 bounds, a 120 px icon and an inset of 20, the icon spans 90 to 210
        // on both axes and the bar's top is at 230.
        int centerX = (right - left) / 2;
        int centerY = (bottom - top) / 2;
        int halfWidth = coverIcon.getMeasuredWidth() / 2;
        int halfHeight = coverIcon.getMeasuredHeight() / 2;
        int bottomPosition = centerY + halfHeight;
        progressBar.layout(centerX - halfWidth, bottomPosition + coverInset,
                centerX + halfWidth, bottomPosition + progressBar.getMeasuredHeight() + coverInset);
        coverIcon.layout(centerX - halfWidth, centerY - halfHeight,
                centerX + halfWidth, centerY + halfHeight);
    }

    @Override // android.view.View
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int currentWidth = getMeasuredWidth();
        // Width comes from the normal measure, but height is taken from the last layout, so the
        // measured height ignores heightMeasureSpec.
        int currentHeight = getHeight();
        setMeasuredDimension(currentWidth, currentHeight);
    }

    @Override // android.view.View
    public void setBackgroundTintList(ColorStateList colorStateList) {
        // Any color with nonzero alpha is made fully opaque, so 0x80FF0000 becomes 0xFFFF0000; a
        // fully transparent color passes through unchanged.
        super.setBackgroundTintList(
                colorStateList.getDefaultColor() >>> 24 > 0 ?
                        ColorStateList.valueOf(colorStateList.getDefaultColor() | 0xFF000000) : colorStateList);
        ColorStateList tintList = ColorStateList.valueOf(QSHost.getAccentColor());
        progressBar.setProgressTintList(tintList);
        progressBar.setIndeterminateTintList(tintList);
        coverIcon.setImageTintList(ColorStateList.valueOf(QSHost.getForegroundColor(false)));
    }
}
