/*
 * Reacts to media carousel changes by showing or hiding media space in the quick settings
 * container. A non-null key selects a media player whose constraint set supplies two heights,
 * which go to the quick header and the QS panel before the container relayouts.
 */
package app.shades.listeners;

import com.welvelia.shades.media.MediaCarouselController;
import com.welvelia.shades.media.MediaConstraintSet;
import com.welvelia.shades.panel.NotificationPanel;
import com.welvelia.shades.panel.qs.QSContainer;

public final class MediaStateListener implements MediaCarouselController.CarouselListener {
    public final NotificationPanel panel;

    public MediaStateListener(NotificationPanel panel) {
        this.panel = panel;
    }

    public final void updateMediaState(String key) {
        boolean hasMedia = key != null;

        NotificationPanel np = this.panel;
        MediaConstraintSet set = hasMedia ? np.mediaCarousel.mediaPlayers.get(key).mediaDeviceHelper : null;
        QSContainer qsPanel = np.qsContainer;

        // Index 1 gives the quick-header offset and index 0 the full QS panel height, both from
        // the player's current constraint index.
        int firstHeight = hasMedia ? set.getConstraintSet(set.currentIndex, 1).height : 0;
        int secondHeight = hasMedia ? set.getConstraintSet(set.currentIndex, 0).height : 0;
        // Heights are only applied when visibility flips; a new key while media is already visible
        // changes nothing.
        if (qsPanel.mediaVisible == hasMedia) return;

        qsPanel.mediaVisible = hasMedia;
        qsPanel.quickPanel.getQuickHeader().setMediaOffset(hasMedia ? firstHeight : 0, hasMedia);
        qsPanel.qsPanel.setMediaHeight(hasMedia ? secondHeight : 0, hasMedia);
        // The first pair of heights seen is kept, and later transitions leave mediaHeights
        // untouched.
        if (qsPanel.mediaHeights == null) qsPanel.mediaHeights = new int[]{firstHeight, secondHeight};
        qsPanel.relayout();
    }
}
