package com.welvelia.shades.panel.qs;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.preference.PreferenceManager;

import com.welvelia.shades.R;
import com.welvelia.shades.panel.qs.customize.QSCustomizer;

import java.util.ArrayList;
import java.util.Collection;

import app.widget.DeferredTask;
import settings.AppSettings;

/**
 * The expanded tiles: the big clock above, the tile pages and the page dots below.
 */
public class QSPanel extends LinearLayout implements QSHost.Callback {
    public final ArrayList<TileRecord> records = new ArrayList<>();
    public View bigClock;
    public TileContainer tileLayout;
    public PageIndicator pageIndicator;
    public QSHost host;
    public QSCustomizer customizer;
    public boolean listening;
    public boolean expanded;
    public int mediaHeight;
    public int basePaddingBottom;

    public QSPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initBigClock();
        tileLayout = findViewById(R.id.qs_tile_layout);
        setPageIndicator(findViewById(R.id.qs_page_indicator));
        basePaddingBottom = getPaddingBottom();
    }

    /**
     * The clock goes on top, placed per pref big_clock_gravity, in the panel's text colour.
     */
    public void initBigClock() {
        bigClock = LayoutInflater.from(getContext()).inflate(R.layout.qs_big_clock, this, false);
        int gravity;
        switch (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("big_clock_gravity", "center")) {
            case "start":
                gravity = Gravity.START;
                break;
            case "end":
                gravity = Gravity.END;
                break;
            default:
                gravity = Gravity.CENTER_HORIZONTAL;
                break;
        }
        ((LinearLayout) bigClock).setGravity(gravity | Gravity.CENTER_VERTICAL);
        int color = AppSettings.hasKeyTextColor() ? AppSettings.keyTextColor
                : (ColorUtils.calculateLuminance(AppSettings.panelColor) < 0.4 ? Color.WHITE : Color.BLACK);
        ((TextView) bigClock.findViewById(R.id.time_view)).setTextColor(color);
        ((TextView) bigClock.findViewById(R.id.am_pm_view)).setTextColor(color);
        ((TextView) bigClock.findViewById(R.id.date)).setTextColor(color);
        addView(bigClock, 0);
    }

    public View getBigClock() {
        return bigClock;
    }

    public TileContainer getTileLayout() {
        return tileLayout;
    }

    public QSHost getHost() {
        return host;
    }

    public void setPageIndicator(PageIndicator indicator) {
        pageIndicator = indicator;
        ((PagedTileLayout) tileLayout).setPageIndicator(indicator);
        indicator.setTintColor(((TextView) bigClock.findViewById(R.id.time_view)).getCurrentTextColor());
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
        mediaHeight = visible ? height : 0;
        setPaddingRelative(getPaddingStart(), getPaddingTop(), getPaddingEnd(), basePaddingBottom + mediaHeight);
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
