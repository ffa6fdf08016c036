package com.welvelia.shades.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.CommonUtils;

/**
 * Small drawing of the shade for the Colors and Layout screens: the panel with its header row,
 * a row of tiles in the chosen icon shape, an optional footer row and one notification card.
 * A colour of 1 or opaque black means "not set yet".
 */
public class PanelPreview extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int shadeColor = 1;
    private int notificationsColor = 1;
    private int activeTileColor;
    private int cornerRadius;
    private Drawable tileIcon;
    private boolean autoInvalidate;
    private boolean onlyColors = true;
    private boolean hideTop;
    private boolean footerRow;
    private boolean leftDate = true;
    private boolean rightIcons = true;
    private boolean transparentTop;

    public PanelPreview(Context context) {
        this(context, null);
    }

    public PanelPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIconShape("circle");
    }

    private void changed() {
        if (autoInvalidate) {
            invalidate();
        }
    }

    public void setIconShape(String shape) {
        int res = CommonUtils.getShapeResId(shape);
        tileIcon = res == 0 ? null : ResourcesCompat.getDrawable(getResources(), res, null);
        changed();
    }

    public void setCornerRadius(int radius) {
        cornerRadius = radius;
        changed();
    }

    public int getShadeBackgroundColor() {
        return shadeColor;
    }

    public void setShadeBackgroundColor(int color) {
        shadeColor = color;
        changed();
    }

    public void setActiveTileColor(int color) {
        activeTileColor = color;
        changed();
    }

    public int getNotificationsColor() {
        return notificationsColor;
    }

    public void setNotificationBackgroundColor(int color) {
        notificationsColor = color;
        changed();
    }

    public void setShouldAutoInvalidate(boolean auto) {
        autoInvalidate = auto;
        invalidate();
    }

    public void setOnlyColorsMode(boolean onlyColors) {
        this.onlyColors = onlyColors;
        changed();
    }

    public void setHideTop(boolean hide) {
        hideTop = hide;
        changed();
    }

    public void setHasFooterRow(boolean footer) {
        footerRow = footer;
        changed();
    }

    public void setHasLeftDate(boolean date) {
        leftDate = date;
        changed();
    }

    public void setHasRightIcons(boolean icons) {
        rightIcons = icons;
        changed();
    }

    public void setTransparentTop(boolean transparent) {
        transparentTop = transparent;
        changed();
    }

    public boolean isHideTop() {
        return hideTop;
    }

    public boolean hasFooterRow() {
        return footerRow;
    }

    public boolean isTransparentTop() {
        return transparentTop;
    }

    private static int orDefault(int color, int fallback) {
        return color == 1 ? fallback : color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        int pad = h / 16;
        int shade = orDefault(shadeColor, Color.WHITE);
        boolean dark = Color.luminance(shade) < 0.5f;
        int textColor = dark ? 0xccffffff : 0x99000000;
        int tileOff = dark ? 0x33ffffff : 0x22000000;
        int accent = activeTileColor == 0 ? 0xff3d7fe0 : activeTileColor;
        paint.setColor(shade);
        rect.set(0, 0, w, h * 0.62f);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        float y = pad;
        if (!hideTop && !onlyColors) {
            paint.setColor(transparentTop ? (shade & 0x55ffffff) : textColor);
            float barH = h / 18f;
            if (leftDate) {
                canvas.drawRect(pad, y, w * 0.3f, y + barH, paint);
            }
            if (rightIcons) {
                canvas.drawRect(w * 0.75f, y, w - pad, y + barH, paint);
            }
            y += barH + pad;
        }
        int tiles = 5;
        float cell = (w - 2f * pad) / tiles;
        int size = (int) Math.min(cell * 0.6f, h * 0.18f);
        float rowH = footerRow && !onlyColors ? h * 0.13f : 0;
        float cy = y + (h * 0.62f - y - rowH) / 2;
        for (int i = 0; i < tiles; i++) {
            int color = i < 2 ? accent : tileOff;
            float cx = pad + cell * i + cell / 2;
            if (tileIcon != null) {
                tileIcon.setTint(color);
                tileIcon.setBounds((int) (cx - size / 2f), (int) (cy - size / 2f), (int) (cx + size / 2f), (int) (cy + size / 2f));
                tileIcon.draw(canvas);
            } else {
                paint.setColor(color);
                canvas.drawCircle(cx, cy, size / 2f, paint);
            }
        }
        if (rowH > 0) {
            paint.setColor(tileOff);
            canvas.drawRect(pad, h * 0.62f - rowH, w - pad, h * 0.62f - pad, paint);
        }
        paint.setColor(notificationsColor == 0 ? Color.WHITE : orDefault(notificationsColor, Color.WHITE));
        rect.set(pad, h * 0.66f, w - pad, h);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    }
}
