package com.welvelia.shades.panel.qs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.welvelia.shades.R;
import com.welvelia.shades.panel.qs.customize.QSCustomizer;

import settings.AppSettings;

/**
 * Base of the quick settings frame: holds the quick header, the tile panel, the detail, the
 * customizer and the brightness footer, and moves its bottom edge with the expansion.
 */
public abstract class QsHolder extends FrameLayout {
    public QSPanel qsPanel;
    public QuickStatusBarHeader quickPanel;
    public QSDetail detail;
    public QSFooter footer;
    public QSCustomizer customizer;
    public View background;
    public View backgroundFrame;
    public View headerBackground;
    public View footerBackground;
    public View mediaView;
    public int mediaPaddingTop;
    public int mediaPaddingSides;
    public int[] mediaHeights;
    public boolean mediaVisible;
    public boolean mediaEnabled;
    public boolean clipTiles;
    public boolean opaque;
    public int topPadding;
    public int headerStyle;
    public int bottomInset;
    public int rightInset;
    public final Rect clipRect = new Rect();
    public float expansion;
    public boolean listening;
    public boolean expanded;
    public boolean hideCollapsed;
    public QSHost host;
    public final ExpansionController expansionController = new ExpansionController();

    public QsHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static Context contextOf(QsHolder holder) {
        return holder.getContext();
    }

    public abstract int calculateContainerHeight();

    public abstract void addBackground();

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        qsPanel = findViewById(R.id.quick_settings_panel);
        quickPanel = findViewById(R.id.qs_header);
        detail = findViewById(R.id.qs_detail);
        footer = findViewById(R.id.qs_footer);
        customizer = findViewById(R.id.qs_customize);
        backgroundFrame = findViewById(R.id.qs_background_frame);
        headerBackground = quickPanel;
        footerBackground = footer;
        customizer.setQsContainer(this);
        mediaEnabled = AppSettings.qsMediaPlayer;
        clipTiles = mediaEnabled;
        headerStyle = AppSettings.keyBrightnessHeader ? 2 : 0;
        opaque = !AppSettings.isNotifBgTranslucent();
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(AppSettings.panelColor);
        background = new View(getContext());
        background.setBackground(drawable);
        addBackground();
        updatePadding();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateExpansion();
    }

    public QSPanel getQsPanel() {
        return qsPanel;
    }

    public QSCustomizer getCustomizer() {
        return customizer;
    }

    public QuickStatusBarHeader getHeader() {
        return quickPanel;
    }

    public int getDesiredHeight() {
        return getMeasuredHeight();
    }

    /**
     * Media height at the current expansion, from the quick height to the expanded one.
     */
    public int getTotalMediaHeight() {
        if (!mediaVisible || mediaHeights == null) return 0;
        return (int) (mediaHeights[0] + (mediaHeights[1] - mediaHeights[0]) * expansion) + mediaPaddingTop;
    }

    public void updateExpansion() {
        updateBottom(calculateContainerHeight());
    }

    /**
     * The frame, and with it its background, ends at the bottom edge, and the footer rides on it;
     * below it the notifications show and take the touches.
     */
    public void updateBottom(int bottom) {
        setBottom(getTop() + bottom);
        background.setBottom(background.getTop() + bottom);
        backgroundFrame.setBottom(backgroundFrame.getTop() + bottom);
        footer.setTranslationY(bottom - footer.getBottom());
    }

    public void updatePadding() {
        qsPanel.setPaddingRelative(qsPanel.getPaddingStart(), topPadding, qsPanel.getPaddingEnd(), qsPanel.getPaddingBottom());
    }

    /**
     * The tile pages show only while quick settings are expanded.
     */
    public void updateExpandedState() {
        qsPanel.setVisibility(expanded ? VISIBLE : INVISIBLE);
        qsPanel.setExpanded(expanded);
        quickPanel.setExpanded(expanded);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        updateExpandedState();
        qsPanel.setListening(listening && expanded);
    }

    public void setListening(boolean listening) {
        this.listening = listening;
        quickPanel.setListening(listening);
        qsPanel.setListening(listening && expanded);
    }

    public void setHost(QSHost host) {
        this.host = host;
        detail.setHost(host);
        qsPanel.setHost(host, customizer);
        quickPanel.setQSPanel(qsPanel);
        quickPanel.setFooter(footer);
        customizer.setHost(host);
    }

    /**
     * A new media height or visibility moves the panel content, so padding and bottom are redone.
     */
    public void relayout() {
        updatePadding();
        requestLayout();
        updateExpansion();
    }

    public void refresh() {
        updateExpansion();
        expansionController.refresh();
    }

    public void removeBackgroundImage() {
        if (background != null) {
            removeView(background);
        }
    }

    /**
     * Adds the image background; the header and footer get plain backings that the panel colour
     * tints, so their text stays readable over the image.
     */
    public void updateBackgroundImage() {
        addBackground();
        if (headerBackground.getBackground() == null) headerBackground.setBackground(new ColorDrawable(Color.WHITE));
        if (footerBackground.getBackground() == null) footerBackground.setBackground(new ColorDrawable(Color.WHITE));
        requestLayout();
    }

    /**
     * Fades the big clock and the tile pages in, and the quick tiles out, as the panel expands;
     * the quick tiles, once faded out, take no touches.
     */
    public final class ExpansionController {
        public float position;

        public void setExpansion(float position) {
            this.position = position;
            refresh();
        }

        public void refresh() {
            View tiles = (View) qsPanel.getTileLayout();
            if (tiles != null) tiles.setAlpha(position);
            if (qsPanel.pageIndicator != null) qsPanel.pageIndicator.setAlpha(position);
            qsPanel.getBigClock().setAlpha(position);
            QuickQSPanel quick = quickPanel.getQuickHeader();
            if (quick != null) {
                quick.setAlpha(1 - position);
                quick.setVisibility(position < 1 ? VISIBLE : INVISIBLE);
            }
        }
    }
}
