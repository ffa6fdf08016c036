package com.welvelia.shades.panel.qs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvelia.shades.R;

/**
 * The list of a tile's detail panel (access points, paired devices), or an empty state with an
 * icon and a text when there is nothing to list.
 */
public class QSDetailItems extends FrameLayout {
    public Callback callback;
    public Item[] items;
    public boolean itemsVisible = true;
    public ViewGroup itemList;
    public View empty;
    public ImageView emptyIcon;
    public TextView emptyText;

    public QSDetailItems(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        itemList = findViewById(android.R.id.list);
        empty = findViewById(android.R.id.empty);
        emptyIcon = empty.findViewById(android.R.id.icon);
        emptyText = empty.findViewById(android.R.id.title);
        emptyText.setTextColor(QSHost.textColor(false));
        emptyIcon.setColorFilter(QSHost.textColor(false));
        setItems(null);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setEmptyState(int icon, int text) {
        emptyIcon.setImageResource(icon);
        emptyText.setText(text);
    }

    public void setEmptyClickListener(View.OnClickListener listener) {
        empty.setOnClickListener(listener);
        empty.setClickable(listener != null);
    }

    /**
     * Hidden items keep their place, so the list does not jump while the toggle changes.
     */
    public void setItemsVisible(boolean visible) {
        if (itemsVisible == visible) return;
        itemsVisible = visible;
        for (int i = 0; i < itemList.getChildCount(); i++) {
            itemList.getChildAt(i).setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    public void setItems(Item[] items) {
        this.items = items;
        final int count = items != null ? items.length : 0;
        empty.setVisibility(count == 0 ? VISIBLE : GONE);
        itemList.setVisibility(count == 0 ? GONE : VISIBLE);
        while (itemList.getChildCount() > count) {
            itemList.removeViewAt(itemList.getChildCount() - 1);
        }
        for (int i = 0; i < count; i++) {
            View view = i < itemList.getChildCount() ? itemList.getChildAt(i) : null;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.qs_detail_item, itemList, false);
                itemList.addView(view);
            }
            bind(items[i], view);
        }
    }

    public void bind(final Item item, View view) {
        view.setVisibility(itemsVisible ? VISIBLE : INVISIBLE);
        int color = QSHost.textColor(false);
        ImageView icon = view.findViewById(android.R.id.icon);
        if (item.iconOverlay != null) {
            icon.setImageDrawable(item.iconOverlay.getIcon(getContext()));
        } else {
            icon.setImageResource(item.icon);
        }
        icon.setColorFilter(color);
        TextView title = view.findViewById(android.R.id.title);
        title.setText(item.line1);
        title.setTextColor(color);
        TextView summary = view.findViewById(android.R.id.summary);
        summary.setText(item.line2);
        summary.setTextColor(color);
        summary.setVisibility(item.line2 != null ? VISIBLE : GONE);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onDetailItemClick(item);
            }
        });
        ImageView icon2 = view.findViewById(android.R.id.icon2);
        icon2.setColorFilter(color);
        if (item.icon2 != -1) {
            icon2.setVisibility(VISIBLE);
            icon2.setImageResource(item.icon2);
            icon2.setOnClickListener(null);
            icon2.setClickable(false);
        } else {
            icon2.setImageResource(R.drawable.ic_qs_cancel);
            icon2.setVisibility(item.canDisconnect ? VISIBLE : GONE);
            icon2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) callback.onDetailItemDisconnect(item);
                }
            });
        }
    }

    public interface Callback {
        void onDetailItemClick(Item item);

        void onDetailItemDisconnect(Item item);
    }

    public static class Item {
        public int icon;
        /**
         * A second icon at the end of the row (the lock of a secured network); -1 for none.
         */
        public int icon2 = -1;
        public CharSequence line1;
        public CharSequence line2;
        public Object tag;
        public QSTile.TileIcon iconOverlay;
        public boolean canDisconnect;
    }
}
