/*
 * Rebinds a NotificationPanel to a freshly inflated container each time AutoReinflateContainer
 * reinflates. It looks up the new QSContainer and header, and when the media player setting is on,
 * moves the carousel's media frame into the container. It then attaches a new QSHost, a
 * QsLayoutChangeListener and the stack scroller, and restores visibility, background and any
 * pending mode. Every step reads panel.qsContainer, so that field must be assigned first.
 */
package app.shades.listeners;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;

import com.welvelia.shades.R;
import com.welvelia.shades.media.MediaCarouselController;
import com.welvelia.shades.panel.AutoReinflateContainer;
import com.welvelia.shades.panel.NotificationPanel;
import com.welvelia.shades.panel.qs.QSContainer;
import com.welvelia.shades.panel.qs.QSHost;

import settings.AppSettings;
import app.widget.BackgroundLayoutListener;

public final class QsReinflateListener implements AutoReinflateContainer.InflateListener {

    public final NotificationPanel panel;

    public QsReinflateListener(NotificationPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onReinflate(View view) {
        NotificationPanel panel = this.panel;
        panel.qsContainer = view.findViewById(R.id.qs_frame);
        panel.statusHeader = panel.qsContainer.getHeader();
        if (AppSettings.qsMediaPlayer) {
            MediaStateListener listener = new MediaStateListener(panel);
            MediaCarouselController carousel = panel.mediaCarousel;
            carousel.carouselListener = listener;
            // The listener starts from the first key the player map yields, or from null when
            // there are no players.
            if (!carousel.mediaPlayers.isEmpty()) {
                listener.updateMediaState((String) carousel.mediaPlayers.keySet().iterator().next());
            } else {
                listener.updateMediaState(null);
            }
            View root = carousel.mediaFrame;
            // A view can have only one parent, so the frame is detached from its old container;
            // addView would throw otherwise.
            if (root.getParent() != null) {
                ((ViewGroup) root.getParent()).removeView(root);
            }
            QSContainer container = panel.qsContainer;
            container.mediaView = root;
            // Inserts the media view ahead of the last three children, so the container must
            // already hold at least three; with 5 children it goes to index 2.
            container.addView(root, container.getChildCount() - 3);
            container.mediaPaddingTop = container.getResources().getDimensionPixelSize(2131166204);
            container.mediaPaddingSides = container.getResources().getDimensionPixelSize(2131166206);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) root.getLayoutParams();
            // Side margins come from the media padding dimension.
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.leftMargin = container.mediaPaddingSides;
            lp.rightMargin = container.mediaPaddingSides;
            root.setLayoutParams(lp);
        }
        QSHost host = new QSHost(panel.getContext());
        panel.qsContainer.setHost(host);
        panel.qsContainer.addOnLayoutChangeListener(new QsLayoutChangeListener(panel));
        panel.notificationStackScroller.setQsContainer(panel.qsContainer);
        // Shows the new QS panel when the panel was expanded before the reinflate.
        if (panel.qsExpanded && panel.qsContainer.getQsPanel() != null) {
            panel.qsContainer.getQsPanel().setVisibility(View.VISIBLE);
        }
        String imagePath = panel.qsBackgroundImage;
        // With no image path the container gets a flat panelColor. Otherwise a rounded background
        // view is created, the image is applied from a global layout listener, and the header and
        // footer are tinted with the same colour.
        if (imagePath == null) {
            panel.qsContainer.setBackgroundColor(AppSettings.panelColor);
        } else {
            QSContainer container = panel.qsContainer;
            int color = AppSettings.panelColor;
            container.removeBackgroundImage();
            container.background = container.createBottomRoundedView();
            container.background.getViewTreeObserver().addOnGlobalLayoutListener(
                    new BackgroundLayoutListener(container, imagePath, color));
            ColorStateList tint = ColorStateList.valueOf(color);
            container.headerBackground.setBackgroundTintList(tint);
            container.footerBackground.setBackgroundTintList(tint);
            container.updateBackgroundImage();
        }
        int mode = panel.pendingMode;
        // A pendingMode of 0 means nothing is waiting; any other mode is applied now that the new
        // container exists.
        if (mode != 0) {
            panel.applyMode(mode, null);
        }
    }
}
