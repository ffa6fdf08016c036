/*
 * An overlay stack item that shows an icon with an indeterminate progress bar under it, animated
 * in and out by an AirCoverController. show and hide store the progress values and post their view
 * changes to run later on the view's thread. Both need onFinishInflate to have created the icon,
 * bar and controller first. onLayout centers the icon and places the bar one padding below it.
 * setBackgroundTintList forces an opaque tint and recolors the children from ThemeColors.
 */
package com.welvelia.ons.notificationpanel.qs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welvelia.ons.R;
import com.welvelia.ons.stack.StackItemLayout;

public class QSAirCover extends StackItemLayout implements QSPanel.AirCoverCallback {
	private ProgressBar progressBar;
	private ImageView icon;
	private AirCoverController controller;
	private int iconPadding;

	public QSAirCover(Context context) {
		super(context);
	}

	public QSAirCover(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QSAirCover(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private int progress;
	private int max;

	@Override
	public void show(Drawable icon, int progress, int max) {
		// A call while detached does nothing: no work is posted and the stored values stay
		// unchanged.
		if (!isAttachedToWindow()) return;

		this.progress = progress;
		this.max = max;
		post(() -> {
			progressBar.setVisibility(VISIBLE);
			this.icon.setImageDrawable(icon);
			controller.animate(progress, max, true, null);
		});
	}

	@Override
	public void hide() {
		post(() -> {
			progressBar.setVisibility(GONE);
			icon.setImageDrawable(null);
			// If the hide animation throws, the view is hidden directly.
			try {
				controller.animate(progress, max, false, null);
			} catch (Exception ignored) {
				setVisibility(GONE);
			}
		});
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		controller = new AirCoverController(this);
		icon = new ImageView(mContext);
		progressBar = (ProgressBar) LayoutInflater.from(mContext).inflate(R.layout.notification_template_progressbar, this, false);
		progressBar.setVisibility(GONE);
		progressBar.setIndeterminate(true);
		int iconSize = getResources().getDimensionPixelSize(R.dimen.qs_tile_bg_size);
		// For example, a 48 px icon gets 8 px of padding.
		iconPadding = iconSize / 6;
		addView(icon, new FrameLayout.LayoutParams(iconSize, iconSize));
		addView(progressBar);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// For example, with a width of 200 and a 48 px icon, center is 100 and the icon spans 76
		// to 124. The bar starts 8 px below the icon's bottom.
		int center = (right - left) / 2;
		int middleY = (bottom - top) / 2;
		int midWidth = icon.getMeasuredWidth() / 2;
		int midHeight = icon.getMeasuredHeight() / 2;

		progressBar.layout(center - midWidth, middleY + midHeight + iconPadding,
				center + midWidth, middleY + midHeight + progressBar.getMeasuredHeight() + iconPadding);
		icon.layout(center - midWidth, middleY - midHeight,
				center + midWidth, middleY + midHeight);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Keeps the current laid-out height instead of the measured one, which is 0 before the
		// first layout.
		setMeasuredDimension(getMeasuredWidth(), getHeight());
	}

	@Override
	public void setBackgroundTintList(ColorStateList tint) {
		// Any non-zero alpha is forced to fully opaque, so 0x80112233 becomes 0xFF112233. A fully
		// transparent tint passes unchanged. The children used below must already exist.
		super.setBackgroundTintList(tint.getDefaultColor() >>> 24 > 0 ? ColorStateList.valueOf(tint.getDefaultColor() | 0xFF000000) : tint);
		ColorStateList tintColor = ColorStateList.valueOf(ThemeColors.getAccentColor());
		progressBar.setProgressTintList(tintColor);
		progressBar.setIndeterminateTintList(tintColor);
		icon.setImageTintList(ColorStateList.valueOf(ThemeColors.getIconColor(false)));
	}
}
