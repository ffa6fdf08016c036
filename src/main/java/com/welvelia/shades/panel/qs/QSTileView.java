package com.welvelia.shades.panel.qs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import app.widget.ClickActions;
import app.widget.LongPressForwarder;

/**
 * The view of one tile: an icon in a round background, filled with the accent colour while the
 * tile is on, and the label under it. A tap on the icon is the tile's click, a tap on the label its
 * secondary click, a long press its long click.
 */
public class QSTileView extends LinearLayout implements QSTile.Callback {
    public final Context mContext;
    public final QSTile.TileHost host;
    public final ImageView icon;
    public final TextView label;
    public final TextView secondaryLabel;
    public final LinearLayout labelContainer;
    public final GradientDrawable iconBackground = new GradientDrawable();
    public int size;
    public QSTile tile;

    public QSTileView(Context context, QSTile.TileHost host, int size) {
        super(context);
        this.mContext = context;
        this.host = host;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setClipChildren(false);
        icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iconBackground.setShape(GradientDrawable.OVAL);
        icon.setBackground(iconBackground);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(12);
        label.setMaxLines(2);
        label.setEllipsize(TextUtils.TruncateAt.END);
        secondaryLabel = new TextView(context);
        secondaryLabel.setGravity(Gravity.CENTER);
        secondaryLabel.setTextSize(11);
        secondaryLabel.setSingleLine(true);
        secondaryLabel.setEllipsize(TextUtils.TruncateAt.END);
        secondaryLabel.setAlpha(0.6f);
        labelContainer = new LinearLayout(context);
        labelContainer.setOrientation(VERTICAL);
        labelContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        update(size);
    }

    /**
     * Lays the children out again for an icon background of the given size in pixels.
     */
    public void update(int size) {
        this.size = size;
        removeAllViews();
        labelContainer.removeAllViews();
        int padding = size / 4;
        icon.setPadding(padding, padding, padding, padding);
        addView(icon, new LayoutParams(size, size));
        labelContainer.addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        labelContainer.addView(secondaryLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = padding / 2;
        addView(labelContainer, lp);
    }

    /**
     * Joins the view to its tile: clicks go to the tile's handler, state changes come back here.
     */
    public void init(final QSTile tile) {
        this.tile = tile;
        icon.setOnClickListener(new ClickActions(tile, 0));
        labelContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tile.handler.sendEmptyMessage(QSTile.H.SECONDARY_CLICK);
            }
        });
        LongPressForwarder longPress = new LongPressForwarder(tile);
        icon.setOnLongClickListener(longPress);
        labelContainer.setOnLongClickListener(longPress);
        tile.addCallback(this);
    }

    @Override
    public void onStateChanged(QSTile.BaseTileState state) {
        boolean active = state instanceof QSTile.TileState && ((QSTile.TileState) state).enabled;
        Drawable drawable = state.icon != null ? state.icon.getIcon(mContext) : null;
        if (drawable != null) {
            drawable = drawable.mutate();
        }
        icon.setImageDrawable(drawable);
        icon.setColorFilter(QSHost.getTileColor(active));
        int color = QSHost.textColor(false);
        iconBackground.setColor(active ? QSHost.getAccentColor() : ColorUtils.setAlphaComponent(color, 0x26));
        icon.setActivated(active);
        label.setText(state.label);
        label.setTextColor(color);
        secondaryLabel.setText(state.secondaryLabel);
        secondaryLabel.setTextColor(color);
        secondaryLabel.setVisibility(TextUtils.isEmpty(state.secondaryLabel) ? GONE : VISIBLE);
        setContentDescription(state.label);
    }

    /**
     * The centre of the icon in window coordinates, where a detail panel opens from.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (tile != null) {
            int[] location = new int[2];
            icon.getLocationInWindow(location);
            tile.detailX = location[0] + icon.getWidth() / 2;
            tile.detailY = location[1] + icon.getHeight() / 2;
        }
    }
}
