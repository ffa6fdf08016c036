package com.welvelia.shades.panel.qs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;

import settings.AppSettings;

/**
 * The quick row under the status row: the first maxTiles tiles of the host, in one line.
 */
public class QuickQSPanel extends LinearLayout implements QSHost.Callback {
    public final ArrayList<QSPanel.TileRecord> records = new ArrayList<>();
    public int maxTiles = AppSettings.numQqs;
    public QSHost host;
    public boolean listening;
    public int basePaddingBottom;

    public QuickQSPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        basePaddingBottom = getPaddingBottom();
    }

    public void setHost(QSHost host) {
        this.host = host;
        host.addCallback(this);
        setTiles();
    }

    @Override
    public void onTilesChanged() {
        setTiles();
    }

    public void setMaxTiles(int maxTiles) {
        this.maxTiles = maxTiles;
        if (host != null) setTiles();
    }

    public void setTiles() {
        for (QSPanel.TileRecord record : records) {
            QSPanel.unbindRecord(record, this);
        }
        records.clear();
        removeAllViews();
        int count = 0;
        for (QSTile tile : host.tiles.values()) {
            if (count++ >= maxTiles) break;
            QSPanel.TileRecord record = QSPanel.createRecord(host, tile);
            records.add(record);
            addView(record.tileView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            tile.setListening(this, listening);
        }
    }

    public void setListening(boolean listening) {
        if (this.listening == listening) return;
        this.listening = listening;
        for (QSPanel.TileRecord record : records) {
            record.tile.setListening(this, listening);
        }
    }

    /**
     * Keeps room below the quick tiles for the collapsed media player.
     */
    public void setMediaOffset(int offset, boolean visible) {
        setPaddingRelative(getPaddingStart(), getPaddingTop(), getPaddingEnd(), basePaddingBottom + (visible ? offset : 0));
    }
}
