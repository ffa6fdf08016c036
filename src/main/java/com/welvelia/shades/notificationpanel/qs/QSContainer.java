/*
 * Holds the quick settings container, which grows from its header's height to its full measured
 * height as the shade expands. setExpansion feeds the header only while the big clock fits and,
 * when rounding is on, scales the bottom corner radii with the fraction. A layout listener on the
 * big clock picks the largest clock text size that fits. The same listener carries out a pending
 * empty-shade reset that QSPanel requests through markShadeEmpty. Brightness listening follows
 * both the listening and expanded flags unless the slider is always shown.
 */
package com.welvelia.shades.notificationpanel.qs;

import a.g.e.a_2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.MathUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvelia.ons.R;
import com.welvelia.shades.config.Config;
import com.welvelia.shades.config.ColorUtil;
import com.welvelia.shades.util.BaseActivity;
import com.welvelia.shades.notificationpanel.SplitClockView;
import com.welvelia.shades.widgets.RoundedFrameLayout;

public class QSContainer extends BaseContainer {
    private QSSettingsHeader settingsHeader;
    private final Point screenSize = new Point();
    private boolean roundnessEnabled;
    private float cornerRadius;
    /**
     * Eight radii in GradientDrawable order; only indices 3 to 7 are written here, so 0 to 2 stay
     * at 0.
     */
    private final float[] cornerRadii = new float[8];
    private boolean clockFits;
    /**
     * Starts true, so the full radius is used until setShadeEmpty says otherwise.
     */
    private boolean shadeEmpty = true;
    /**
     * Set by markShadeEmpty and cleared by the layout listener once it has reset the header.
     */
    private boolean shadeEmptyPending;
    private final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override // android.view.View.OnLayoutChangeListener
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Acts only when the clock's bottom edge moved to a positive value, so zero-height
            // layouts and layouts that keep the same bottom are ignored.
            if (bottom > 0 && bottom != oldBottom) {
                updateBigClockSize();
                if (shadeEmptyPending) {
                    header.setExpansion(0);
                    settingsHeader.setTranslationY(0);
                    shadeEmptyPending = false;
                }
            }
        }
    };

    public QSContainer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public static Drawable createBackground(int color, boolean onlyBottomCorners) {
        GradientDrawable result = new GradientDrawable();
        float[] radii = new float[8];
        float radius = Config.cornerRadius;
        // When onlyBottomCorners is true, indices 0 to 2 stay at 0 and 3 to 7 take the radius;
        // otherwise all eight take it.
        for (int i = (onlyBottomCorners ? 3 : 0); i < 8; i++) {
            radii[i] = radius;
        }
        result.setCornerRadii(radii);
        result.setColor(color);
        return result;
    }

    private void setBackgroundRoundness(float expansion) {
        // The cast below requires the background to be a GradientDrawable.
        if (backgroundView.getBackground() != null) {
            // An empty shade always gets the full radius; otherwise the radius follows the
            // fraction, so a cornerRadius of 24 at expansion 0.5 gives 12.
            float actualExpansion = shadeEmpty ? 1 : expansion;
            for (int i = 3; i < 8; i++) {
                cornerRadii[i] = MathUtils.lerp(0, cornerRadius, actualExpansion);
            }
            ((GradientDrawable) backgroundView.getBackground()).setCornerRadii(cornerRadii);
        }
    }

    /**
     * Walks the tree recursively: text views get the color and image views a color filter, while
     * the multi-user avatar keeps its own colors.
     */
    private static void applyTextColor(View view, int color) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                applyTextColor(viewGroup.getChildAt(i), color);
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ImageView) {
            if (view.getId() == R.id.multi_user_avatar) {
                return;
            }
            ((ImageView) view).setColorFilter(color);
        }
    }

    private void updateBigClockSize() {
        ViewGroup bigClock = (ViewGroup) qsPanel.getBigClock();
        SplitClockView clockTime = (SplitClockView) bigClock.getChildAt(0);
        // Tries text sizes 44, 36 and 24 in turn and keeps the first at which the time plus the
        // second child fit above the bottom padding. For example, with 150 px available, 170 px at
        // size 44 and 140 px at size 36, size 36 is kept.
        clockTime.setTextSize(44);
        // measure(0, 0) passes an UNSPECIFIED spec of size 0, so the children report their natural
        // sizes.
        bigClock.measure(0, 0);
        int totalAvailable = bigClock.getHeight() - bigClock.getPaddingBottom();
        int totalSize = clockTime.getMeasuredHeight() + bigClock.getChildAt(1).getMeasuredHeight();
        if (totalSize > totalAvailable) {
            clockTime.setTextSize(36);
            bigClock.measure(0, 0);
            totalSize = clockTime.getMeasuredHeight() + bigClock.getChildAt(1).getMeasuredHeight();
            if (totalSize > totalAvailable) {
                clockTime.setTextSize(24);
                bigClock.measure(0, 0);
                totalSize = clockTime.getMeasuredHeight() + bigClock.getChildAt(1).getMeasuredHeight();
            }
        }
        // If even size 24 is too tall, the clock becomes INVISIBLE, which keeps its space, and
        // setExpansion stops moving the header.
        clockFits = totalSize <= totalAvailable;
        bigClock.setVisibility(clockFits ? View.VISIBLE : View.INVISIBLE);
        layoutHelper.refresh();
    }

    @Override // com.welvelia.shades.notificationpanel.qs.BaseContainer
    protected int computeHeight() {
        // While the tiles are open their height wins; otherwise the height runs linearly from the
        // header height to the measured height. For example, a measured 2000, a header of 200 and
        // expansion 0.5 give 900 + 200 = 1100.
        return tiles.isOpen() ? tiles.getHeight()
                : (int) (expansion * (getMeasuredHeight() - header.getHeight())) + header.getHeight();
    }

    @Override // com.welvelia.shades.notificationpanel.qs.BaseContainer
    protected View createBackgroundView() {
        RoundedFrameLayout frameLayout = new RoundedFrameLayout(mContext);
        frameLayout.setBottomRoundness(cornerRadius);
        return frameLayout;
    }

    @Override // com.welvelia.shades.notificationpanel.qs.BaseContainer
    public int getDesiredHeight() {
        // The display's full real height, refreshed on every measure.
        return screenSize.y;
    }

    public QSSettingsHeader getSettingsHeader() {
        return settingsHeader;
    }

    @Override // com.welvelia.shades.notificationpanel.qs.BaseContainer
    public void expandFully() {
        super.expandFully();
        settingsHeader.setExpanded(true);
    }

    @Override // com.welvelia.shades.notificationpanel.qs.BaseContainer
    protected void addBackgroundView() {
        // Index 0 puts the background behind every other child.
        addView(backgroundView, 0);
    }

    @Override // com.welvelia.shades.notificationpanel.qs.BaseContainer
    public void setExpansion(float fraction, float headerTranslation) {
        super.setExpansion(fraction, headerTranslation);
        // The header follows the fraction only while the clock fits.
        if (clockFits) {
            header.setExpansion(fraction);
        }
        if (roundnessEnabled) {
            setBackgroundRoundness(fraction);
        }
    }

    @Override // com.welvelia.shades.notificationpanel.qs.BaseContainer
    protected void updateExpandedState() {
        super.updateExpandedState();
        settingsHeader.setExpanded(isExpanded && !isCollapsing);
    }

    @Override // android.view.View
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps a single registration, since onFinishInflate also adds this
        // listener.
        qsPanel.getBigClock().removeOnLayoutChangeListener(layoutChangeListener);
        qsPanel.getBigClock().addOnLayoutChangeListener(layoutChangeListener);
    }

    @Override // android.view.View
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        qsPanel.getBigClock().removeOnLayoutChangeListener(layoutChangeListener);
    }

    @Override // com.welvelia.shades.notificationpanel.qs.BaseContainer, android.view.View
    protected void onFinishInflate() {
        super.onFinishInflate();
        settingsHeader = (QSSettingsHeader) findViewById(R.id.qs_settings_header);
        // The settings header and the panel both start below the status bar.
        int top = ((BaseActivity) mContext).getStatusBarHeight();
        ((ViewGroup.MarginLayoutParams) settingsHeader.getLayoutParams()).topMargin = top;
        ((ViewGroup.MarginLayoutParams) qsPanel.getLayoutParams()).topMargin = top;
        double contrast = ColorUtil.getLuminance(Config.panelColor);
        // A luminance below 0.40 selects white text and anything else black, unless a custom
        // foreground color is set.
        boolean isLightBackground = contrast < 0.40f;
        int color = Config.useCustomForeground() ? Config.foregroundColor
                : (isLightBackground ? Color.WHITE : Color.BLACK);
        // The system icons get a_2.m applied to the color with 220; the other parts take the plain
        // color.
        applyTextColor(header.findViewById(R.id.quick_status_bar_system_icons), a_2.m(color, 220));
        applyTextColor(settingsHeader, color);
        applyTextColor(tiles, color);
        ((TextView) header.findViewById(R.id.date)).setTextColor(color);
        qsPanel.getBigClock().addOnLayoutChangeListener(layoutChangeListener);
        updateRoundnessEnabled();
        cornerRadius = Config.cornerRadius;
    }

    @Override // com.welvelia.shades.notificationpanel.qs.BaseContainer, android.view.View
    protected void onMeasure(int i, int i2) {
        super.onMeasure(i, i2);
        // Stores the display's real size for getDesiredHeight.
        getDisplay().getRealSize(screenSize);
    }

    @Override // com.welvelia.shades.notificationpanel.qs.BaseContainer
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);
        // When the slider is always shown, only setListening controls its listening.
        if (!Config.brightnessAlwaysShown) {
            qsFooter.getBrightnessController().setListening(this.isListening && isExpanded);
        }
        qsFooter.setExpanded(expanded);
    }

    @Override // com.welvelia.shades.notificationpanel.qs.BaseContainer
    public void setHost(QSHost qsHost) {
        super.setHost(qsHost);
        settingsHeader.setQSPanel(qsPanel);
        qsFooter.getBrightnessController().setService(qsHost.getService());
    }

    @Override // com.welvelia.shades.notificationpanel.qs.BaseContainer
    public void setListening(boolean listening) {
        super.setListening(listening);
        if (Config.brightnessAlwaysShown) {
            qsFooter.getBrightnessController().setListening(this.isListening);
        } else {
            qsFooter.getBrightnessController().setListening(this.isListening && isExpanded);
        }
    }

    public void setShadeEmpty(boolean isEmpty) {
        shadeEmpty = isEmpty;
    }

    public boolean isClockFit() {
        return clockFits;
    }

    public void refreshRoundness() {
        cornerRadius = Config.cornerRadius;
        // A RoundedFrameLayout background has its own rounding applied, while any other background
        // gets the full bottom radius applied again.
        if (backgroundView instanceof RoundedFrameLayout) {
            ((RoundedFrameLayout) backgroundView).setBottomRoundness(cornerRadius);
        } else {
            setBackgroundRoundness(1f);
        }
    }

    public void markShadeEmpty() {
        shadeEmptyPending = true;
    }

    public void updateRoundnessEnabled() {
        // setExpansion applies rounding only when the corners are not square.
        roundnessEnabled = !Config.hasSquareCorners();
    }
}
