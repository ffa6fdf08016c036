package com.welvelia.shades.panel.qs.customize;

import android.view.View;

/**
 * On click, removes the tile at index 0 and reinserts it at the clicked position, shifting the
 * tiles between them up by one.
 */
public final class MoveToTopListener implements View.OnClickListener {

    public final CustomizeTileAdapter adapter;
    public final CustomizeTileAdapter.TileViewHolder holder;

    public MoveToTopListener(final CustomizeTileAdapter adapter,
                             final CustomizeTileAdapter.TileViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        int position = holder.getAdapterPosition();
        int firstPosition = 0;
        if (position != firstPosition) {
            // Example: [A, B, C, D] clicked at 2 becomes [B, C, A, D].
            adapter.tiles.add(position, adapter.tiles.remove(firstPosition));
            adapter.notifyItemMoved(firstPosition, position);
            adapter.onTilesMoved();
            adapter.saveSpecs(adapter.host);
        }
        // The whole list is refreshed even when nothing moved.
        adapter.notifyDataSetChanged();
    }


}
