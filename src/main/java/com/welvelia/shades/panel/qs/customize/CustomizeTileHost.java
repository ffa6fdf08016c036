package com.welvelia.shades.panel.qs.customize;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welvelia.shades.panel.qs.QSTile;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects, for the tile editor, every tile that can be added: this app's own tiles first, then
 * other apps' TileService tiles. The collecting runs on the background handler; the result goes
 * to the adapter on the main thread.
 */
public final class CustomizeTileHost {
    public final Context context;
    public final CustomizeTileAdapter adapter;
    public final Handler handler;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ArrayList<TileInfo> tiles = new ArrayList<>();
    public final ArrayList<String> specs = new ArrayList<>();
    /**
     * Set when the adapter has the whole list; until then the editor saves nothing.
     */
    public boolean finished;

    public CustomizeTileHost(Context context, CustomizeTileAdapter adapter, Looper looper) {
        this.context = context;
        this.adapter = adapter;
        this.handler = new Handler(looper);
    }

    /**
     * Adds a tile once per spec.
     */
    public final void addTile(String spec, CharSequence appLabel, QSTile.BaseTileState state, boolean isSystem) {
        if (specs.contains(spec)) {
            return;
        }
        TileInfo info = new TileInfo();
        info.spec = spec;
        info.appLabel = appLabel;
        info.state = state;
        info.isSystem = isSystem;
        tiles.add(info);
        specs.add(spec);
    }

    /**
     * Adds this app's tiles, each with its current state, and lets them go.
     */
    public final void addStockTiles(List<QSTile> stockTiles) {
        for (QSTile tile : stockTiles) {
            QSTile.BaseTileState state = tile.newTileState();
            tile.handleUpdateState(state, null);
            if (state.label == null) {
                state.label = tile.tileSpec;
            }
            tile.destroy();
            addTile(tile.tileSpec, null, state, true);
        }
    }

    /**
     * One tile the editor can show.
     */
    public static final class TileInfo {
        public String spec;
        public CharSequence appLabel;
        public QSTile.BaseTileState state;
        public boolean isSystem;
    }

    public static final class StockTilesRunnable implements Runnable {
        public final CustomizeTileHost host;
        public final List<QSTile> stockTiles;

        public StockTilesRunnable(CustomizeTileHost host, List<QSTile> stockTiles) {
            this.host = host;
            this.stockTiles = stockTiles;
        }

        @Override
        public void run() {
            host.addStockTiles(stockTiles);
        }
    }
}
