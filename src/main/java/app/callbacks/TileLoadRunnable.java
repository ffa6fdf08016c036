/*
 * Runs one of two background jobs chosen by kind and hands its result to the main thread. Kind 1
 * samples whether a media player is playing and posts an update task to the carousel controller's
 * main handler. The other path asks the package manager for the services that handle the
 * quick-settings tile action and adds an editor entry for each usable one. It then posts a
 * snapshot of the editor's tiles back through the editor's main handler.
 */
package app.callbacks;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.welvelia.shades.media.MediaCarouselController;
import com.welvelia.shades.media.MediaPlaybackManager;
import com.welvelia.shades.media.MediaUpdateTask;
import com.welvelia.shades.panel.qs.QSHost;
import com.welvelia.shades.panel.qs.QSTile;
import com.welvelia.shades.panel.qs.customize.CustomizeTileHost;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * kind picks the case, and first and second must match that case's casts: 1 moves a playing media
 * player to the front, any other kind (2) loads other apps' tiles into the tile editor.
 */
public final class TileLoadRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public TileLoadRunnable(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object second = this.second;
        Object first = this.first;
        switch (kind) {
            case 1: {
                final MediaCarouselController controller = (MediaCarouselController) first;
                final MediaPlaybackManager data = (MediaPlaybackManager) second;

                // isPlaying is read here, before posting, so the task gets the value from this
                // moment rather than from whenever it runs.
                final boolean isPlaying = data.isPlaying();
                controller.mainHandler.post(new MediaUpdateTask(controller, isPlaying, data, 0));
                return;
            }
            default: {
                final CustomizeTileHost tileHost = (CustomizeTileHost) first;
                final QSHost host = (QSHost) second;

                // This values view of host.tiles is scanned once per service to find an existing
                // tile with the same spec.
                Collection<QSTile> tiles = host.tiles.values();
                Context mContext = tileHost.context;
                PackageManager pm = mContext.getPackageManager();
                List<ResolveInfo> services = pm.queryIntentServices(new Intent("android.service.quicksettings.action.QS_TILE"),
                        0);
                String appsToShow = mContext.getString(2131952183);
                for (ResolveInfo info : services) {
                    String packageName = info.serviceInfo.packageName;
                    final ComponentName component = new ComponentName(packageName, info.serviceInfo.name);
                    // Services named in this resource string are skipped.
                    if (appsToShow.contains(component.flattenToString())) {
                        continue;
                    }
                    CharSequence mAppLabel = info.serviceInfo.applicationInfo.loadLabel(pm);
                    // For package a.b and class a.b.Tile the short form is a.b/.Tile, which gives
                    // spec custom(a.b/.Tile); that spec is matched against tileSpec below.
                    String spec = "custom(" + component.flattenToShortString() + ")";
                    QSTile.BaseTileState tileState = null;
                    // A tile already in host.tiles contributes a copy of its current state, so
                    // the entry does not share the live tile's state object.
                    for (QSTile tile : tiles) {
                        if (spec.equals(tile.tileSpec)) {
                            tileState = tile.newTileState();
                            tile.state.copyTo(tileState);
                            break;
                        }
                    }
                    // A service with a live tile is added with the copied state and the
                    // application label; any other service needs an icon on the service or on its
                    // application.
                    if (tileState != null) {
                        tileHost.addTile(spec, mAppLabel, tileState, false);
                    } else if (!(info.serviceInfo.icon == 0 && info.serviceInfo.applicationInfo.icon == 0)) {
                        Drawable icon = info.serviceInfo.loadIcon(pm);
                        // A service is added only when it requires the tile-binding permission and
                        // its icon loads; SRC_IN keeps the icon's shape and replaces its colors
                        // with getTileColor(false).
                        if ("android.permission.BIND_QUICK_SETTINGS_TILE".equals(info.serviceInfo.permission) && icon != null) {
                            icon.setColorFilter(QSHost.getTileColor(false), PorterDuff.Mode.SRC_IN);
                            CharSequence title = info.serviceInfo.loadLabel(pm);
                            // A missing service label becomes the literal text null rather than a
                            // null label.
                            String label = title == null ? "null" : title.toString();
                            QSTile.BaseTileState t = new QSTile.BaseTileState();
                            t.label = label;
                            t.icon = new QSTile.DrawableIcon(icon);
                            tileHost.addTile(spec, mAppLabel, t, false);
                        }
                    }
                }
                // The list is copied before posting, so the main-thread task works on a fixed
                // snapshot even if tileHost.tiles changes afterwards.
                ArrayList mCustomTiles = new ArrayList<>(tileHost.tiles);
                tileHost.mainHandler.post(new MediaUpdateTask(tileHost, mCustomTiles, true));
                return;
            }
        }
    }
}
