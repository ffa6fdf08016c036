package com.welvelia.shades.panel.qs;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import androidx.collection.ArraySet;

import com.welvelia.ons.util.events.EventBus;

import app.widget.QsTile;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Base of the quick-settings tiles. Clicks, state refreshes and detail requests arrive as handler
 * messages; handleUpdateState fills tmpState, which is copied into state, and the callbacks hear
 * only real changes.
 */
public abstract class QSTile<S extends QSTile.BaseTileState> {
    public final TileHost host;
    public final Context context;
    public final H handler;
    public final S state;
    public final S tmpState;
    public final ArrayList<Callback> callbacks = new ArrayList<>();
    public final ArraySet<Object> listeners = new ArraySet<>();
    public String tileSpec;
    /**
     * Text of the stock tile that showDetail(true) taps when the tile has no detail panel of its
     * own.
     */
    public String detailLabel;
    public boolean showingDetail;
    public int detailX;
    public int detailY;

    protected QSTile(TileHost host) {
        this.host = host;
        this.context = host.getContext();
        this.handler = new H(Looper.getMainLooper());
        this.state = newTileState();
        this.tmpState = newTileState();
    }

    public abstract S newTileState();

    public abstract void handleClick();

    public abstract void handleUpdateState(S state, Object arg);

    public abstract Intent getLongClickIntent();

    public void handleSecondaryClick() {
        handleClick();
    }

    public void handleLongClick() {
        Intent intent = getLongClickIntent();
        if (intent != null) {
            host.startActivity(intent);
        }
    }

    public void handleSetListening(boolean listening) {
    }

    public void handleRefresh(boolean manual) {
    }

    public boolean isAvailable() {
        return true;
    }

    public QsTile getDetailAdapter() {
        return null;
    }

    public final void addCallback(Callback callback) {
        callbacks.add(callback);
        callback.onStateChanged(state);
    }

    public final void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public final void refreshState(Object arg) {
        handler.obtainMessage(H.REFRESH_STATE, arg).sendToTarget();
    }

    /**
     * The first listener starts the tile listening and the last one to leave stops it.
     */
    public final void setListening(Object listener, boolean listening) {
        if (listening) {
            if (listeners.add(listener) && listeners.size() == 1) {
                handler.obtainMessage(H.SET_LISTENING, 1, 0).sendToTarget();
            }
        } else if (listeners.remove(listener) && listeners.isEmpty()) {
            handler.obtainMessage(H.SET_LISTENING, 0, 0).sendToTarget();
        }
    }

    public final void showDetail(boolean show) {
        handler.obtainMessage(H.SHOW_DETAIL, show ? 1 : 0, 0).sendToTarget();
    }

    public final void setDetailLabel(String label) {
        detailLabel = label;
    }

    public final void destroy() {
        handler.sendEmptyMessage(H.DESTROY);
    }

    public void onDestroy() {
        if (!listeners.isEmpty()) {
            listeners.clear();
            handleSetListening(false);
        }
        callbacks.clear();
    }

    public final void handleRefreshState(Object arg) {
        handleUpdateState(tmpState, arg);
        if (tmpState.copyTo(state)) {
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.onStateChanged(state);
            }
        }
    }

    /**
     * A tile without a detail panel asks the service to open the stock quick settings and tap the
     * tile whose text is detailLabel.
     */
    public final void handleShowDetail(boolean show) {
        QsTile adapter = getDetailAdapter();
        if (adapter == null) {
            if (show && detailLabel != null) {
                EventBus.getInstance().post(3, detailLabel);
            }
            return;
        }
        showingDetail = show;
        QSDetail.Callback detailCallback = host.getDetailCallback();
        if (detailCallback != null) {
            detailCallback.onShowingDetail(show ? adapter : null, detailX, detailY);
        }
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onShowDetail(show);
        }
    }

    public final void handleToggleStateChanged(boolean toggled) {
        QSDetail.Callback detailCallback = host.getDetailCallback();
        if (showingDetail && detailCallback != null) {
            detailCallback.onToggleStateChanged(toggled);
        }
    }

    public final void handleScanStateChanged(boolean scanning) {
        QSDetail.Callback detailCallback = host.getDetailCallback();
        if (showingDetail && detailCallback != null) {
            detailCallback.onScanStateChanged(scanning);
        }
    }

    public final class H extends Handler {
        public static final int CLICK = 2;
        public static final int SECONDARY_CLICK = 3;
        public static final int LONG_CLICK = 4;
        public static final int REFRESH_STATE = 5;
        public static final int SHOW_DETAIL = 6;
        public static final int TOGGLE_STATE_CHANGED = 8;
        public static final int SCAN_STATE_CHANGED = 9;
        public static final int DESTROY = 10;
        public static final int SET_LISTENING = 14;

        public H(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CLICK:
                    handleClick();
                    break;
                case SECONDARY_CLICK:
                    handleSecondaryClick();
                    break;
                case LONG_CLICK:
                    handleLongClick();
                    break;
                case REFRESH_STATE:
                    handleRefreshState(msg.obj);
                    break;
                case SHOW_DETAIL:
                    handleShowDetail(msg.arg1 != 0);
                    break;
                case TOGGLE_STATE_CHANGED:
                    handleToggleStateChanged(msg.arg1 != 0);
                    break;
                case SCAN_STATE_CHANGED:
                    handleScanStateChanged(msg.arg1 != 0);
                    break;
                case DESTROY:
                    onDestroy();
                    break;
                case SET_LISTENING:
                    handleSetListening(msg.arg1 != 0);
                    if (msg.arg1 != 0) {
                        handleRefreshState(null);
                    }
                    break;
            }
        }
    }

    /**
     * What a tile needs from the panel that shows it.
     */
    public interface TileHost {
        Context getContext();

        void startActivity(Intent intent);

        void collapsePanels();

        QSDetail.Callback getDetailCallback();
    }

    public interface Callback {
        void onStateChanged(BaseTileState state);

        default void onShowDetail(boolean show) {
        }
    }

    public static class BaseTileState {
        public CharSequence label;
        public CharSequence secondaryLabel;
        public TileIcon icon;

        /**
         * Returns whether anything differed.
         */
        public boolean copyTo(BaseTileState other) {
            boolean changed = !Objects.equals(other.label, label)
                    || !Objects.equals(other.secondaryLabel, secondaryLabel)
                    || !Objects.equals(other.icon, icon);
            other.label = label;
            other.secondaryLabel = secondaryLabel;
            other.icon = icon;
            return changed;
        }
    }

    /**
     * A tile with an on/off state.
     */
    public static class TileState extends BaseTileState {
        public boolean enabled;
        public boolean dualTarget;

        @Override
        public boolean copyTo(BaseTileState other) {
            TileState o = (TileState) other;
            boolean changed = super.copyTo(other) || o.enabled != enabled || o.dualTarget != dualTarget;
            o.enabled = enabled;
            o.dualTarget = dualTarget;
            return changed;
        }
    }

    public static class BooleanState extends TileState {
        public boolean available = true;

        @Override
        public boolean copyTo(BaseTileState other) {
            BooleanState o = (BooleanState) other;
            boolean changed = super.copyTo(other) || o.available != available;
            o.available = available;
            return changed;
        }
    }

    public static class SignalState extends BooleanState {
    }

    public abstract static class TileIcon {
        public abstract Drawable getIcon(Context context);
    }

    /**
     * An icon from this app's drawables; one instance per resource.
     */
    public static class TileIcons extends TileIcon {
        public static final SparseArray<TileIcons> icons = new SparseArray<>();
        public final int resId;

        public TileIcons(int resId) {
            this.resId = resId;
        }

        public static TileIcons get(int resId) {
            TileIcons icon = icons.get(resId);
            if (icon == null) {
                icon = new TileIcons(resId);
                icons.put(resId, icon);
            }
            return icon;
        }

        @Override
        public Drawable getIcon(Context context) {
            return context.getDrawable(resId);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof TileIcons && ((TileIcons) o).resId == resId;
        }

        @Override
        public int hashCode() {
            return resId;
        }
    }

    public static class DrawableIcon extends TileIcon {
        public final Drawable drawable;

        public DrawableIcon(Drawable drawable) {
            this.drawable = drawable;
        }

        @Override
        public Drawable getIcon(Context context) {
            return drawable;
        }
    }
}
