/*
 * A quick-settings tile view that adds a second, dimmed, single-line app label to the standard
 * tile. The constructor sets vertical padding and tints the icon. update inflates and attaches the
 * app label view, so getAppLabel returns null and setAppLabel, setLabelColor and setShowAppLabel
 * throw NullPointerException until update has run.
 */
package appTile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvelia.shades.R;
import com.welvelia.shades.panel.qs.QSHost;
import com.welvelia.shades.panel.qs.QSTileView;

import java.util.Objects;

import app.settings.backup.DisplayUtils;

public final class AppTile extends QSTileView {
    public TextView appLabel;
    public int savedMinLines;

    public AppTile(Context context, QSHost qSTileHost, int width) {
        super(context, qSTileHost, width);
        int dp8 = DisplayUtils.dpToPx(this.mContext, 8);
        // Top padding is half the 8dp step plus the full step, and bottom padding is one step;
        // with dp8 = 24 px, top is 12 + 24 = 36 and bottom is 24.
        setPadding(0, dp8 / 2 + dp8, 0, dp8);
        this.icon.setColorFilter(QSHost.getIconColor(), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public final void update(int newState) {
        super.update(newState);
        // Saves the standard label's min lines so setShowAppLabel can restore them when the app
        // label is hidden.
        this.savedMinLines = this.label.getMinLines();
        @SuppressLint("InflateParams") View rootView = LayoutInflater.from(this.mContext).inflate(R.layout.app_tile_view, null);
        this.appLabel = rootView.findViewById(R.id.app_label);
        this.appLabel.setAlpha(0.6f);
        this.appLabel.setSingleLine(true);
        // appLabel refers to the view inflated by the most recent update call.
        this.addView(rootView);
    }

    public final TextView getAppLabel() {
        return this.appLabel;
    }

    public final void setAppLabel(CharSequence charSequence) {
        // Skips setText when the text is already equal, including when both are null.
        if (!Objects.equals(charSequence, this.appLabel.getText())) {
            this.appLabel.setText(charSequence);
        }
    }

    public final void setLabelColor(int n) {
        this.appLabel.setTextColor(n);
        this.label.setTextColor(n);
    }

    public final void setShowAppLabel(boolean z) {
        // A hidden app label takes no space.
        this.appLabel.setVisibility(z ? View.VISIBLE : View.GONE);
        // When the app label shows, the standard label is kept to one line; when hidden,
        // single-line mode is turned off and the saved min lines come back.
        this.label.setSingleLine(z);
        if (!z) {
            this.label.setMinLines(this.savedMinLines);
        }
    }
}
