package com.welvelia.shades.panel.qs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.welvelia.shades.R;
import com.welvelia.shades.panel.qs.customize.QSCustomizer;

import java.util.ArrayList;
import java.util.Collection;

import app.widget.DeferredTask;

/**
 * The expanded tiles: the host's tiles as records in the tile pages, the page dots, listening,
 * expansion and the editor. QSPanel adds the big clock.
 */
public abstract class QSBasePanel extends LinearLayout implements QSHost.Callback {
    public final ArrayList<TileRecord> records = new ArrayList<>();
    public TileContainer tileLayout;
    public View pageIndicator;
    public QSHost host;
    public QSCustomizer customizer;
    public boolean listening;
    public boolean expanded;
    public int basePaddingBottom;

    /**
     * The big clock is added before the inflater adds the tile pages and the dots, so it is on top.
     */
    public QSBasePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        initBigClock();
    }

    protected abstract void initBigClock();

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tileLayout = findViewById(R.id.qs_tile_layout);
        setPageIndicator(findViewById(R.id.qs_page_indicator));
        basePaddingBottom = getPaddingBottom();
    }

    public TileContainer getTileLayout() {
        return tileLayout;
    }

    public QSHost getHost() {
        return host;
    }

    public void setPageIndicator(View indicatorView) {
        pageIndicator = indicatorView;
        ((PagedTileLayout) tileLayout).setPageIndicator((PageIndicator) indicatorView);
    }

    public void updateBigClockVisibility() {
    }

    public void setHost(QSHost host, QSCustomizer customizer) {
        this.host = host;
        this.customizer = customizer;
        host.addCallback(this);
        setTiles(host.tiles.values());
    }

    @Override
    public void onTilesChanged() {
        setTiles(host.tiles.values());
    }

    public void setTiles(Collection<QSTile> tiles) {
        for (TileRecord record : records) {
            tileLayout.removeTile(record);
            unbindRecord(record, tileLayout);
        }
        records.clear();
        for (QSTile tile : tiles) {
            TileRecord record = createRecord(host, tile);
            records.add(record);
            tileLayout.addTile(record);
        }
    }

    /**
     * The host makes the tile's view, joined to the tile; the tile then reports its state.
     */
    public static TileRecord createRecord(QSHost host, QSTile tile) {
        TileRecord record = new TileRecord();
        record.tile = tile;
        record.tileView = host.createTileView(tile);
        tile.refreshState(null);
        return record;
    }

    public static void unbindRecord(TileRecord record, Object listener) {
        record.tile.setListening(listener, false);
        record.tile.removeCallback(record.tileView);
    }

    /**
     * Opens the tile editor, revealed from the middle of the given view.
     */
    public void showEditor(View view) {
        view.post(new DeferredTask(this, 0, view));
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        if (!expanded && tileLayout instanceof PagedTileLayout) {
            ((PagedTileLayout) tileLayout).setCurrentItem(0, false);
        }
    }

    public void setListening(boolean listening) {
        if (this.listening == listening) return;
        this.listening = listening;
        tileLayout.setListening(listening);
        if (listening) {
            for (TileRecord record : records) {
                record.tile.refreshState(null);
            }
        }
    }

    /**
     * Keeps room below the tiles for the expanded media player.
     */
    public void setMediaHeight(int height, boolean visible) {
        setPaddingRelative(getPaddingStart(), getPaddingTop(), getPaddingEnd(), basePaddingBottom + (visible ? height : 0));
    }

    public static class TileRecord {
        public QSTile tile;
        public QSTileView tileView;
    }

    public interface TileContainer {
        void addTile(TileRecord tile);

        void removeTile(TileRecord tile);

        int getOffsetTop(TileRecord tile);

        boolean updateResources();

        void setListening(boolean listening);
    }
}
