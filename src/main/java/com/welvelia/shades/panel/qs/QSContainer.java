/*
 * Runs the expanded quick-settings container: it tints the header views from the panel colour,
 * fits the big clock whenever it is laid out, and maps an expansion progress onto translation,
 * clipping, footer state and background corner rounding. setExpansionProgress is the main entry
 * point: it stores the expansion, clips the panel and the tile layout, passes progress to the
 * quick panel only while the clock fits, and rounds the background's bottom corners. The big
 * clock's layout listener sets clockFits by shrinking the clock text until clock and date fit, and
 * carries out a collapse asked for by markShadeEmpty.
 */
package com.welvelia.shades.panel.qs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvelia.shades.MAccessibilityService;
import com.welvelia.shades.R;
import com.welvelia.shades.panel.SplitClockView;
import com.welvelia.shades.widgets.BottomRoundedImageView;

import androidx.core.graphics.ColorUtils;

import settings.AppSettings;
import settings.ClockSettings;

public class QSContainer extends QsHolder {
    public static final int DEFAULT_VALUE = 0;
    public QSSettingsHeader settingsHeader;
    public float cornerRadius;
    public boolean roundedBackground;
    /**
     * Set by the big clock's layout listener; while false the quick panel gets no expansion
     * updates.
     */
    public boolean clockFits;
    /**
     * While true, setBackgroundRoundness uses full radius whatever the progress.
     */
    public boolean shadeEmpty = true;
    /**
     * Set by markShadeEmpty and cleared by the layout listener once the collapse is done.
     */
    public boolean pendingCollapse;
    /**
     * Real display size, filled in onMeasure and used for the desired height and the detail view's
     * height.
     */
    public final Point screenSize = new Point();
    /**
     * Reused radii array; setBackgroundRoundness writes only entries 4 to 7, the bottom corners.
     */
    public final float[] cornerRadii = new float[8];

    public final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Runs only when the big clock gets a new, positive bottom, or a collapse is pending.
            if (bottom > 0 && (bottom != oldBottom || pendingCollapse)) {
                // The big clock group holds the clock at child 0 and the date at child 1.
                ViewGroup views = (ViewGroup) qsPanel.getBigClock();
                SplitClockView mainClock = (SplitClockView) views.getChildAt(0);
                // Each layout starts from the configured size, so a smaller size from an earlier
                // pass is not kept.
                mainClock.setTextSize(ClockSettings.bigClockSize);
                // Unspecified specs let the children report their natural size.
                views.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                // Hide the big clock if the clock and the date don't fit together
                int availableHeight = views.getHeight() - views.getPaddingBottom();
                int dateHeight = mainClock.getMeasuredHeight();
                // Clock 120 plus date 40 gives 160; against 150 available it fails, so the text
                // drops to 36 and then to 24.
                int height = dateHeight + views.getChildAt(1).getMeasuredHeight();
                if (height > availableHeight) {
                    // try again with smaller text
                    mainClock.setTextSize(36);
                    views.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                    dateHeight = mainClock.getMeasuredHeight();
                    height = dateHeight + views.getChildAt(1).getMeasuredHeight();
                    if (height > availableHeight) {
                        // try one more time!
                        mainClock.setTextSize(24);
                        views.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                        dateHeight = mainClock.getMeasuredHeight();
                        height = dateHeight + views.getChildAt(1).getMeasuredHeight();
                    }
                }
                // clockFits reflects the last attempt; INVISIBLE keeps the clock's space in the
                // layout.
                clockFits = height <= availableHeight;
                views.setVisibility(clockFits ? VISIBLE : INVISIBLE);
                expansionController.refresh();

                // the footer starts below the first child of the quick panel
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) footer.getLayoutParams();
                params.topMargin = quickPanel.getChildAt(0).getBottom();

                // A collapse from markShadeEmpty happens here: quick panel to expansion 0, header
                // translation reset, flag cleared so it runs once.
                if (pendingCollapse) {
                    quickPanel.setExpansion(0);
                    settingsHeader.setTranslationY(0);
                    pendingCollapse = false;
                }
            }
        }
    };

    public QSContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * GradientDrawable takes x/y radius pairs for top-left, top-right, bottom-right and
     * bottom-left. With onlyBottom, entries 0 to 3 stay 0.
     */
    public static GradientDrawable createBackground(int color, boolean onlyBottom) {
        GradientDrawable drawable = new GradientDrawable();
        float[] radii = new float[8];
        int rad = AppSettings.cornerRadius;
        // With onlyBottom, filling starts at 4, so only bottom-right and bottom-left are rounded.
        int startingI = onlyBottom ? 4 : 0;
        for (int i = startingI; i < 8; i++) {
            radii[i] = rad;
        }
        drawable.setCornerRadii(radii);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * Recurses through groups; text views get the text colour and image views a colour filter,
     * except the two brightness views, which keep theirs; other views are untouched.
     */
    public static void tintViews(int color, View parent) {
        if (parent instanceof ViewGroup) {
            ViewGroup pGroup = (ViewGroup) parent;
            for (int i = 0; i < pGroup.getChildCount(); i++) {
                View child = pGroup.getChildAt(i);
                tintViews(color, child);
            }
        } else if (parent instanceof TextView) {
            ((TextView) parent).setTextColor(color);
        } else if (parent instanceof ImageView) {
            if (parent.getId() == R.id.brightness_icon)
                return;
            if (parent.getId() == R.id.brightness_slider)
                return;
            ((ImageView) parent).setColorFilter(color);
        }
    }

    /**
     * Assumes the background drawable is a GradientDrawable. Only radii entries 4 to 7 change, and
     * the rest stay 0.
     */
    private void setBackgroundRoundness(float progress) {
        if (background.getBackground() != null) {
            // An empty shade forces full rounding.
            progress = shadeEmpty ? 1 : progress;
            for (int i = 4; i < 8; i++) {
                // Radius 24 at progress 0.5 gives 12 on each bottom entry.
                cornerRadii[i] = cornerRadius * progress;
            }
            ((GradientDrawable) background.getBackground()).setCornerRadii(cornerRadii);
        }
    }

    @Override
    public final int calculateContainerHeight() {
        // While the detail view shows, the container takes its height.
        if (detail.isShowing()) return detail.getHeight();
        // Interpolates from the quick panel height to the full measured height: quick panel 200,
        // measured 800, expansion 0.5 give 200 + 0.5 × 600 = 500.
        int heightDiff = getMeasuredHeight() - quickPanel.getHeight();
        return (int) (expansion * heightDiff) + quickPanel.getHeight();
    }

    @Override
    public final void updateBottom(int bottom) {
        super.updateBottom(bottom);
        if (mediaEnabled) {
            // Without clipTiles no header scroll is subtracted.
            float scrollProgress = 0;
            if (clipTiles) {
                if (AppSettings.keyBrightnessHeader) {
                    scrollProgress = expansion * settingsHeader.getHeight() * 0.7f + footer.getPaddingBottom() * 2.77f;
                } else {
                    scrollProgress = expansion * settingsHeader.getHeight();
                }
            }
            // Bottom 1000, media 200, padding 16 and a 100 px header at expansion 1 without the
            // brightness header give 1000 - 200 - 16 - 100 = 684.
            mediaView.setTranslationY(bottom - getTotalMediaHeight() - footer.getPaddingBottom() - scrollProgress);
        }
    }

    @Override
    public final void addBackground() {
        // Index 0 draws the background behind every other child.
        addView(background, 0);
    }

    @Override
    public final void updatePadding() {
        // Top padding is read from a dimension resource only when media is enabled and headerStyle
        // is 2, and is set before super.updatePadding is called.
        topPadding = !mediaEnabled || headerStyle != 2 ? 0 : getResources().getDimensionPixelOffset(2131166187);
        super.updatePadding();
    }

    @Override
    public int getDesiredHeight() {
        return screenSize.y;
    }

    public QSSettingsHeader getSettingsHeader() {
        return settingsHeader;
    }

    @Override
    public final void updateExpandedState() {
        super.updateExpandedState();
        // The settings header shows expanded only when the container is expanded and hideCollapsed
        // is off.
        settingsHeader.setExpanded(expanded && !hideCollapsed);
    }

    public final View createBottomRoundedView() {
        BottomRoundedImageView roundedView = new BottomRoundedImageView(mContext);
        roundedView.setBottomRoundness(cornerRadius);
        return roundedView;
    }

    public final void updateRoundness() {
        cornerRadius = AppSettings.cornerRadius;
        // An ImageView background is cast to BottomRoundedImageView; any other background must
        // carry a GradientDrawable and gets full rounding.
        if (background instanceof ImageView) {
            ((BottomRoundedImageView) background).setBottomRoundness(cornerRadius);
        } else {
            setBackgroundRoundness(1);
        }
    }

    public final void setExpansionProgress(float expansionProgress, float headerTranslation) {
        setTranslationY(headerTranslation);

        expansionController.setExpansion(expansionProgress);
        expansion = expansionProgress;
        updateExpansion();
        footer.setFullyExpanded(expansionProgress == 1);

        // The clip top cancels the panel's upward translation: translationY -120 gives top 120, so
        // nothing drawn above the panel's untranslated top shows.
        int panelPadding = (int) -qsPanel.getTranslationY();
        clipRect.top = panelPadding;
        clipRect.bottom = background.getHeight() - bottomInset;
        clipRect.right = qsPanel.getWidth() - rightInset;
        qsPanel.setClipBounds(clipRect);

        if (clipTiles) {
            View pannel = (View) qsPanel.getTileLayout();
            // The tile layout's clip reaches up by the quick header's height above its own top.
            clipRect.top = -quickPanel.getQuickHeader().getHeight();
            clipRect.bottom = pannel.getHeight();
            clipRect.right = pannel.getWidth() - rightInset;
            pannel.setClipBounds(clipRect);
        }

        // While the clock does not fit, the quick panel keeps its last expansion.
        if (clockFits) {
            quickPanel.setExpansion(expansionProgress);
        }

        if (roundedBackground)
            setBackgroundRoundness(expansionProgress);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the listener added in onFinishInflate and onAttachedToWindow.
        qsPanel.getBigClock().removeOnLayoutChangeListener(layoutChangeListener);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Added again on each attach because detach removes it.
        qsPanel.getBigClock().addOnLayoutChangeListener(layoutChangeListener);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // The panel colours, read now: the first host is made only after this inflate.
        QSHost.loadColors(getContext());
        backgroundFrame.setBackgroundTintList(ColorStateList.valueOf(QSHost.getBackgroundColor(false)));
        // The tile editor builds its list in the panel colour when it is tinted.
        customizer.setBackgroundTintList(ColorStateList.valueOf(QSHost.getBackgroundColor(false)));
        settingsHeader = findViewById(R.id.header);

        // The context must be an MAccessibilityService; its status bar height pushes the header
        // and panel below the status bar.
        int statusBarHeight = ((MAccessibilityService) mContext).getStatusBarHeight();
        ((MarginLayoutParams) settingsHeader.getLayoutParams()).topMargin = statusBarHeight;
        ((MarginLayoutParams) qsPanel.getLayoutParams()).topMargin = statusBarHeight;

        double bgLuminance = ColorUtils.calculateLuminance(AppSettings.panelColor);
        // Without a configured text colour, dark panels (luminance below 0.4) get white text and
        // light ones black.
        int textColor = AppSettings.hasKeyTextColor() ? AppSettings.keyTextColor : (bgLuminance < .4f ? Color.WHITE : Color.BLACK);
        // The quick header gets the same colour at alpha 220 of 255.
        tintViews(ColorUtils.setAlphaComponent(textColor, 220), quickPanel.findViewById(R.id.qs_panel_header));
        tintViews(textColor, settingsHeader);
        tintViews(textColor, detail);
        ((TextView) quickPanel.findViewById(R.id.alerm_text)).setTextColor(textColor);

        qsPanel.getBigClock().addOnLayoutChangeListener(layoutChangeListener);
        // Bottom corners follow expansion only when the notification background is not
        // translucent.
        roundedBackground = !AppSettings.isNotifBgTranslucent();
        cornerRadius = AppSettings.cornerRadius;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getRealSize gives the full display size, so the detail view is measured at exactly the
        // screen height.
        getDisplay().getRealSize(screenSize);
        detail.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(screenSize.y, MeasureSpec.EXACTLY));
    }

    @Override
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);
        // Without the brightness header, the footer brightness control listens only while
        // expanded.
        if (!AppSettings.keyBrightnessHeader)
            footer.getBrightnessController().setListening(listening && this.expanded);
        footer.setExpanded(expanded);
    }

    @Override
    public void setHost(QSHost host) {
        super.setHost(host);
        // settingsHeader is found in onFinishInflate, which must have run first.
        settingsHeader.setQSPanel(qsPanel);
    }

    @Override
    public void setListening(boolean listening) {
        super.setListening(listening);
        settingsHeader.setListening(listening);
        // brightness is always listening when header active
        if (AppSettings.keyBrightnessHeader)
            footer.getBrightnessController().setListening(this.listening);
        else
            footer.getBrightnessController().setListening(this.listening && expanded);
    }

    public void setShadeEmpty(boolean shadeEmpty) {
        // Read on the next setBackgroundRoundness call, not applied at once.
        this.shadeEmpty = shadeEmpty;
    }

    /**
     * The quick panel collapses on the big clock's next layout.
     */
    public void markShadeEmpty() {
        // The listener acts on the flag only when the big clock's bottom is positive.
        pendingCollapse = true;
    }

}
