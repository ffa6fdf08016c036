package app.tiles;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.welvelia.shades.panel.qs.QSTile;

/**
 * Another app's tile, with the label and icon of its tile service. A tap opens the stock tile of
 * that label.
 */
public final class CustomTile extends QSTile<QSTile.BaseTileState> {
    public final CharSequence label;
    public final TileIcon icon;

    public CustomTile(TileHost host, CharSequence label, Drawable icon) {
        super(host);
        this.label = label;
        this.icon = new DrawableIcon(icon);
    }

    @Override
    public final BaseTileState newTileState() {
        return new BaseTileState();
    }

    @Override
    public final void handleClick() {
        setDetailLabel(label.toString());
        showDetail(true);
    }

    @Override
    public final void handleUpdateState(BaseTileState state, Object arg) {
        state.label = label;
        state.icon = icon;
    }

    @Override
    public final Intent getLongClickIntent() {
        return null;
    }
}
