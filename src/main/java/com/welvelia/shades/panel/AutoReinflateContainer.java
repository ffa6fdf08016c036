package com.welvelia.shades.panel;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import java.util.ArrayList;

import settings.AppSettings;

/**
 * Holds the layout named by android:layout and inflates it again when the density, font scale or
 * locale change (or on request), telling its listeners about each new view.
 */
public class AutoReinflateContainer extends FrameLayout {
    public interface InflateListener {
        void onReinflate(View view);
    }

    public final int layoutId;
    public final ArrayList<InflateListener> inflateListeners = new ArrayList<>();
    private int densityDpi;
    private float fontScale;

    public AutoReinflateContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.layout});
        layoutId = a.getResourceId(0, 0);
        a.recycle();
        Configuration config = context.getResources().getConfiguration();
        densityDpi = config.densityDpi;
        fontScale = config.fontScale;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), AppSettings.cornerRadius);
            }
        });
        setClipToOutline(true);
        inflateLayout();
    }

    public void addInflateListener(InflateListener listener) {
        inflateListeners.add(listener);
        if (getChildCount() > 0) {
            listener.onReinflate(getChildAt(0));
        }
    }

    public void inflateLayout() {
        removeAllViews();
        if (layoutId == 0) return;
        LayoutInflater.from(getContext()).inflate(layoutId, this);
        for (InflateListener listener : inflateListeners) {
            listener.onReinflate(getChildAt(0));
        }
    }

    /**
     * Applies the current corner radius to the clip outline.
     */
    public void updateCorners() {
        invalidateOutline();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.densityDpi != densityDpi || newConfig.fontScale != fontScale) {
            densityDpi = newConfig.densityDpi;
            fontScale = newConfig.fontScale;
            inflateLayout();
        }
    }
}
