package app.settings.backup;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * Long-press handler that deletes the backup file at the pressed position and drops the matching
 * list entry; files and items must stay index-aligned.
 */
public final class FileDeleteListener implements AdapterView.OnItemLongClickListener {
    public final ArrayList files;
    public final ArrayList items;
    public final AlertDialog host;

    public FileDeleteListener(ArrayList files, ArrayList items, AlertDialog host) {
        this.files = files;
        this.items = items;
        this.host = host;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            ((File) this.files.remove(position)).delete();
            this.items.remove(position);
            ArrayAdapter adapter = (ArrayAdapter) this.host.getListView().getAdapter();
            adapter.notifyDataSetChanged();
            return true;
        } catch (Exception e) {
            // Any failure, such as an out-of-range position, leaves the long press unconsumed.
            return false;
        }
    }
}
