package com.welvelia.shades.panel.qs;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.welvelia.shades.R;

import app.widget.DetailAttachRunnable;
import app.widget.DetailRefreshRunnable;
import app.widget.IntentClickListener;
import app.widget.ProgressShowRunnable;
import app.widget.QsTile;

/**
 * A tile's detail panel over the tiles: a header with the title, the toggle and the scan progress,
 * the tile's own view, and buttons for its settings and for closing.
 */
public class QSDetail extends LinearLayout {
    public final DetailCallback callback = new DetailCallback();
    public final SparseArray<View> detailViews = new SparseArray<>();
    public QSTile.TileHost activityStarter;
    public QsTile currentTile;
    public boolean progressShowing;
    public LinearProgressIndicator progressIndicator;
    public View header;
    public TextView title;
    public CompoundButton toggle;
    public ViewGroup content;
    public TextView settingsButton;
    public TextView doneButton;

    public QSDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        header = findViewById(R.id.qs_detail_header);
        title = findViewById(R.id.qs_detail_header_title);
        toggle = findViewById(R.id.qs_detail_header_toggle);
        progressIndicator = findViewById(R.id.qs_detail_header_progress);
        content = findViewById(android.R.id.content);
        settingsButton = findViewById(R.id.qs_detail_settings);
        doneButton = findViewById(R.id.qs_detail_done);
        doneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = !toggle.isChecked();
                toggle.setChecked(checked);
                if (currentTile != null) currentTile.setExpanded(checked);
            }
        });
        setVisibility(GONE);
    }

    /**
     * Tiles reach the detail through the host: their detail requests come in on callback.
     */
    public void setHost(QSHost host) {
        activityStarter = host;
        host.detailCallback = callback;
        int color = QSHost.textColor(false);
        title.setTextColor(color);
        settingsButton.setTextColor(color);
        doneButton.setTextColor(color);
        setBackgroundColor(QSHost.getBackgroundColor(false) | 0xff000000);
    }

    public boolean isShowing() {
        return currentTile != null;
    }

    public void close() {
        showDetail(null, 0, 0);
    }

    /**
     * A null adapter closes the detail. The view the adapter made last is handed back to it for
     * reuse, keyed by its order.
     */
    public void showDetail(QsTile adapter, int x, int y) {
        currentTile = adapter;
        if (adapter == null) {
            setVisibility(GONE);
            progressShowing = false;
            progressIndicator.hide();
            return;
        }
        title.setText(adapter.getTitle());
        Boolean state = adapter.getState();
        if (state == null) {
            toggle.setVisibility(INVISIBLE);
            header.setClickable(false);
        } else {
            toggle.setVisibility(VISIBLE);
            updateToggleState(state, adapter.isAvailable());
        }
        Intent intent = adapter.getIntent();
        settingsButton.setVisibility(intent != null ? VISIBLE : GONE);
        settingsButton.setOnClickListener(new IntentClickListener(this, intent));
        int key = adapter.getOrder();
        View view = adapter.createView(getContext(), detailViews.get(key), content);
        detailViews.put(key, view);
        content.removeAllViews();
        content.addView(view);
        setVisibility(VISIBLE);
    }

    public void updateToggleState(boolean state, boolean available) {
        toggle.setChecked(state);
        header.setEnabled(available);
        header.setClickable(available);
        toggle.setEnabled(available);
    }

    public interface Callback {
        void onShowingDetail(QsTile adapter, int x, int y);

        void onToggleStateChanged(boolean state);

        void onScanStateChanged(boolean state);
    }

    public final class DetailCallback implements Callback {
        public final QSDetail outer = QSDetail.this;

        @Override
        public void onShowingDetail(QsTile adapter, int x, int y) {
            post(new DetailAttachRunnable(this, adapter, x, y));
        }

        @Override
        public void onToggleStateChanged(boolean state) {
            post(new DetailRefreshRunnable(this, state));
        }

        @Override
        public void onScanStateChanged(boolean state) {
            post(new ProgressShowRunnable(this, state));
        }
    }
}
