package com.welvelia.shades.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

/**
 * Preview of the quick-settings grid: rows × columns tile icons of the chosen shape.
 */
public class GridPreviewLayout extends View {
    public int rows = 1;
    public int columns = 1;
    private Drawable icon;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GridPreviewLayout(Context context) {
        this(context, null);
    }

    public GridPreviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xff3d7fe0);
    }

    public void setIconShape(int shapeRes) {
        icon = shapeRes == 0 ? null : ResourcesCompat.getDrawable(getResources(), shapeRes, null);
        if (icon != null) {
            icon.setTint(0xff3d7fe0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellW = (float) getWidth() / columns;
        float cellH = (float) getHeight() / rows;
        int size = (int) (Math.min(cellW, cellH) * 0.6f);
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                int cx = (int) (cellW * c + cellW / 2);
                int cy = (int) (cellH * r + cellH / 2);
                if (icon != null) {
                    icon.setBounds(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
                    icon.draw(canvas);
                } else {
                    canvas.drawCircle(cx, cy, size / 2f, paint);
                }
            }
        }
    }
}
