package com.welvelia.shades.panel.qs.customize;

import android.view.View;

/**
 * On click, removes the clicked tile and reinserts it at index 0, shifting the tiles between
 * them down by one.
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
            // Example: [A, B, C, D] clicked at 2 becomes [C, A, B, D].
            adapter.tiles.add(firstPosition, adapter.tiles.remove(position));
            adapter.notifyItemMoved(position, firstPosition);
            adapter.onTilesMoved();
            adapter.saveSpecs(adapter.host);
        }
        // The whole list is refreshed even when nothing moved.
        adapter.notifyDataSetChanged();
    }


}
