package com.welvelia.shades.panel.qs.customize;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.welvelia.shades.R;
import com.welvelia.shades.panel.qs.QSHost;

import java.util.ArrayList;
import java.util.List;

/**
 * The tile editor's list: the panel's tiles in their order, a divider, then every other tile that
 * can be added. Tiles are dragged across the divider to add or remove them. A null entry in tiles
 * is the divider.
 */
public final class CustomizeTileAdapter extends RecyclerView.Adapter<CustomizeTileAdapter.TileViewHolder> {
    public static final int TYPE_TILE = 0;
    public static final int TYPE_DIVIDER = 1;

    public int spanCount;
    public final boolean light;
    public ArrayList<CustomizeTileHost.TileInfo> tiles = new ArrayList<>();
    public List<String> currentSpecs = new ArrayList<>();
    public QSHost host;
    public int editIndex;

    public final GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            return getItemViewType(position) == TYPE_DIVIDER ? spanCount : 1;
        }
    };

    /**
     * Shades the part of the list below the divider, where the tiles not in the panel are.
     */
    public final RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
        public final Paint paint = new Paint();

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
                if (holder.getAdapterPosition() < editIndex) {
                    continue;
                }
                paint.setColor(light ? 0x14000000 : 0x1effffff);
                canvas.drawRect(0, child.getTop() + child.getTranslationY(), parent.getWidth(), parent.getHeight(), paint);
                return;
            }
        }
    };

    public final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            if (viewHolder.getItemViewType() == TYPE_DIVIDER) {
                return makeMovementFlags(0, 0);
            }
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return move(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }
    });

    public CustomizeTileAdapter(int columns, boolean light) {
        this.spanCount = columns > 0 ? columns : 4;
        this.light = light;
        setHasStableIds(false);
    }

    public final void setHost(QSHost host) {
        this.host = host;
    }

    /**
     * The panel's tiles, in order; the rest of the known tiles follow the divider.
     */
    public final void setTileSpecs(List<String> specs) {
        currentSpecs = new ArrayList<>(specs);
        updateTiles();
    }

    /**
     * Rebuilds the list from the tiles it holds (all tiles once the helper has loaded them) and
     * the current specs.
     */
    public final void updateTiles() {
        ArrayList<CustomizeTileHost.TileInfo> pool = new ArrayList<>();
        for (CustomizeTileHost.TileInfo info : tiles) {
            if (info != null) {
                pool.add(info);
            }
        }
        ArrayList<CustomizeTileHost.TileInfo> list = new ArrayList<>();
        for (String spec : currentSpecs) {
            for (CustomizeTileHost.TileInfo info : pool) {
                if (spec.equals(info.spec)) {
                    list.add(info);
                    pool.remove(info);
                    break;
                }
            }
        }
        list.add(null);
        list.addAll(pool);
        tiles = list;
        editIndex = tiles.indexOf(null);
        notifyDataSetChanged();
    }

    public final boolean move(int from, int to) {
        if (from < 0 || to < 0 || from == to || from >= tiles.size() || to >= tiles.size()) {
            return false;
        }
        tiles.add(to, tiles.remove(from));
        notifyItemMoved(from, to);
        onTilesMoved();
        return true;
    }

    /**
     * The specs now before the divider become the current ones.
     */
    public final void onTilesMoved() {
        editIndex = tiles.indexOf(null);
        ArrayList<String> specs = new ArrayList<>();
        for (int i = 0; i < editIndex; i++) {
            specs.add(tiles.get(i).spec);
        }
        currentSpecs = specs;
    }

    /**
     * Hands the current spec list to the panel, which saves it.
     */
    public final void saveSpecs(QSHost host) {
        if (host == null || tiles.indexOf(null) < 0) {
            return;
        }
        onTilesMoved();
        if (currentSpecs.equals(host.getTileSpecs())) {
            return;
        }
        host.changeTiles(new ArrayList<>(currentSpecs));
    }

    @Override
    public int getItemViewType(int position) {
        return tiles.get(position) == null ? TYPE_DIVIDER : TYPE_TILE;
    }

    @Override
    public int getItemCount() {
        return tiles.size();
    }

    @Override
    public TileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int layout = viewType == TYPE_DIVIDER ? R.layout.qs_customize_divider : R.layout.qs_customize_tile;
        return new TileViewHolder(inflater.inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(TileViewHolder holder, int position) {
        int textColor = light ? Color.BLACK : Color.WHITE;
        CustomizeTileHost.TileInfo info = tiles.get(position);
        if (info == null) {
            ((TextView) holder.itemView).setTextColor(textColor);
            return;
        }
        CharSequence label = info.state != null ? info.state.label : null;
        holder.label.setText(label != null ? label : info.spec);
        holder.label.setTextColor(textColor);
        holder.appLabel.setText(info.appLabel);
        holder.appLabel.setTextColor(textColor);
        holder.appLabel.setVisibility(info.appLabel != null ? View.VISIBLE : View.GONE);
        holder.icon.setImageDrawable(info.state != null && info.state.icon != null ? info.state.icon.getIcon(holder.itemView.getContext()) : null);
        holder.icon.setColorFilter(textColor);
        holder.itemView.setOnClickListener(new MoveToTopListener(this, holder));
    }

    public static final class TileViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView label;
        public final TextView appLabel;

        public TileViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.tile_icon);
            label = view.findViewById(R.id.tile_label);
            appLabel = view.findViewById(R.id.tile_app_label);
        }
    }
}
