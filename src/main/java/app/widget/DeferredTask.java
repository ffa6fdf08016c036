/*
 * Runnable whose kind selects the work, and only kind 0 acts: it opens the tile customizer of the
 * QSPanel in first, revealing from the center of the view in second. It loads the host's current
 * tile specs into the customizer's adapter and starts the circular reveal. It then rebuilds the
 * helper's list of addable tiles by creating each candidate spec and querying its state once. The
 * results go to the helper's handler.
 */
package app.widget;

import app.callbacks.TileLoadRunnable;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.welvelia.shades.panel.qs.QSHost;
import com.welvelia.shades.panel.qs.QSTile;
import com.welvelia.shades.panel.qs.QSPanel;
import com.welvelia.shades.panel.qs.customize.QSCustomizer;
import com.welvelia.shades.panel.qs.customize.CustomizeTileHost;

import java.util.ArrayList;
import java.util.Arrays;

public final class DeferredTask implements Runnable {
    public final Object first;
    public final int kind;
    public final Object second;

    public DeferredTask(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                QSPanel tile = (QSPanel) first;
                View custom = (View) second;
                QSCustomizer customizer = tile.customizer;
                // Nothing happens when there is no customizer or it is already animating or
                // customizing; the branch below also requires editing to be false.
                if (customizer != null && !customizer.isAnimatingOrCustomizing()) {
                    int[] locInWindow = new int[2];
                    custom.getLocationInWindow(locInWindow);
                    // The center is the middle of the view in window coordinates; for example, a
                    // 100x40 view at (300,10) gives (350,30).
                    int x = locInWindow[0] + (custom.getWidth() / 2);
                    int y = locInWindow[1] + (custom.getHeight() / 2);
                    if (!customizer.editing) {
                        customizer.revealX = x;
                        customizer.revealY = y;
                        // editing is set before the reveal starts, so a repeated run skips this
                        // branch.
                        customizer.editing = true;
                        customizer.animating = true;
                        ArrayList<String> specs = new ArrayList<>();
                        // Specs follow the iteration order of the host's tiles map.
                        for (QSTile hostTile : customizer.host.tiles.values()) {
                            specs.add(hostTile.tileSpec);
                        }
                        customizer.adapter.setTileSpecs(specs);
                        customizer.recyclerView.setAdapter(customizer.adapter);
                        customizer.customizeAnimator.startReveal(customizer.revealX, customizer.revealY, true, customizer.showListener);
                        CustomizeTileHost queryHelper = customizer.dragHelper;
                        QSHost host = customizer.host;
                        // The helper's earlier results and its finished flag are reset before the
                        // rebuild.
                        queryHelper.tiles.clear();
                        queryHelper.specs.clear();
                        queryHelper.finished = false;
                        Context context = queryHelper.context;
                        // The two strings are joined directly and then split on commas, so a comma
                        // must sit at the join or the last spec of the first string merges with
                        // the first spec of the second.
                        String spec = context.getString(2131952183) + context.getResources().getString(2131952184);
                        ArrayList<String> possibleTiles = new ArrayList<>(Arrays.asList(spec.split(",")));
                        ArrayList<QSTile> availableTiles = new ArrayList<>();
                        for (String tileSpec : possibleTiles) {
                            QSTile candidate = host.createTile(tileSpec);
                            if (candidate == null) {
                                continue;
                            }
                            // An unavailable candidate has message 10 sent to its own handler and
                            // is left out of the list.
                            if (!candidate.isAvailable()) {
                                candidate.handler.sendEmptyMessage(10);
                                continue;
                            }
                            // queryHelper listens only while refreshState(null) runs, so each
                            // candidate computes its state once.
                            candidate.setListening(queryHelper, true);
                            candidate.refreshState(null);
                            candidate.setListening(queryHelper, false);
                            candidate.tileSpec = tileSpec;
                            availableTiles.add(candidate);
                        }
                        // Both runnables are posted to the same handler, so the stock tile list is
                        // handled before the TileLoadRunnable.
                        Handler handler = queryHelper.handler;
                        handler.post(new CustomizeTileHost.StockTilesRunnable(queryHelper, availableTiles));
                        handler.post(new TileLoadRunnable(queryHelper, 2, host));
                        customizer.container.setCustomizerAnimating(true);
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
