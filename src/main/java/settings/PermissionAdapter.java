/*
 * RecyclerView adapter that shows each PermissionItem as a row with a label and a checkbox. Taps
 * on a row go to the item's own click listener.
 */
package settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welvelia.shades.R;

import java.util.ArrayList;
import java.util.List;

public final class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.PermissionViewHolder> {

    public final List<PermissionItem> items;

    public PermissionAdapter(ArrayList<PermissionItem> mList, boolean animate) {
        // The list is kept by reference and getItems returns the same list. Edits made through it
        // show on screen after refresh.
        this.items = mList;
    }

    public List<PermissionItem> getItems() {
        return items;
    }

    /**
     * Rebinds every row. This is needed after items change in place, because the adapter does no
     * change tracking.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public PermissionViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view = layoutInflater.inflate(R.layout.settings_item_permission, viewGroup, false);
        return new PermissionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PermissionViewHolder viewHolder, int i) {
        PermissionItem item = items.get(i);
        viewHolder.titleView.setText(item.text);
        viewHolder.checkBox.setChecked(item.checked);
        // The checkbox only reflects item.checked. It is made non-clickable so that taps reach the
        // container's listener.
        viewHolder.checkBox.setClickable(false);
        viewHolder.container.setOnClickListener(item.clickListener);
        // Gives each row a transition name from its position; for example, position 2 becomes
        // card2.
        viewHolder.container.setTransitionName("card" + i);
        // Only the last row has the container's third child hidden. For example, with 4 items this
        // happens at position 3.
        if (i == items.size() - 1) {
            viewHolder.container.getChildAt(2).setVisibility(View.INVISIBLE);
        }
    }

    public static final class PermissionViewHolder extends RecyclerView.ViewHolder {
        public final ViewGroup container;
        public final TextView titleView;
        public final CompoundButton checkBox;

        public PermissionViewHolder(@NonNull View itemView) {
            super(itemView);
            // The inflated row's root must be a ViewGroup, or this cast throws ClassCastException.
            container = (ViewGroup) itemView;
            titleView = itemView.findViewById(R.id.permission_text);
            checkBox = itemView.findViewById(R.id.permission_checkbox);
        }
    }
}
