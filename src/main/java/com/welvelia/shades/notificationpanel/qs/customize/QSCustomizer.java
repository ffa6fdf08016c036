/*
 * Full-screen editor for the quick settings tile list, shown and hidden with a reveal animation
 * centred on a given point. showCustomizer copies the host's current tile specs into the adapter
 * and animates in. The customizing flag turns on only when that animation ends, and every change
 * to it is reported to the container. hideCustomizer turns the flag off, writes the adapter's
 * specs back to the host when the drag helper reports changes, and animates out. The list, adapter
 * and drag helper are built in setBackgroundTintList and setHost, so both must have run before the
 * editor is shown.
 */
package com.welvelia.shades.notificationpanel.qs.customize;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.Toolbar;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welvelia.ons.R;
import com.welvelia.shades.util.Config;
import com.welvelia.shades.util.ColorUtil;
import com.welvelia.shades.notificationpanel.qs.BaseContainer;
import com.welvelia.shades.notificationpanel.qs.QsCustomizeAnimator;
import com.welvelia.shades.notificationpanel.qs.QSTile;
import com.welvelia.shades.notificationpanel.qs.QSHost;
import com.welvelia.shades.stack.BaseStackView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QSCustomizer extends BaseStackView implements Toolbar.OnMenuItemClickListener {

    private RecyclerView recyclerView;
    private TileAdapter adapter;
    private Toolbar toolbar;

    private BaseContainer qsContainer;
    private QsCustomizeAnimator revealAnimator;

    /**
     * True from showCustomizer until hideCustomizer; it guards both, so a repeated call of either
     * is ignored.
     */
    private boolean transitioning;
    private QSHost host;
    /**
     * Becomes true only after the show animation ends, so it lags behind transitioning.
     */
    private boolean customizing;
    private CustomizeDragHelper dragHelper;
    public QSCustomizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private final Animator.AnimatorListener showEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Skipped when hideCustomizer ran before the show animation finished, so a cancelled
            // show never leaves the editor marked as customizing.
            if (transitioning) {
                setCustomizing(true);
            }
        }
    };

    private final Animator.AnimatorListener hideEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            recyclerView.setAdapter(adapter);
        }
    };
    private void resetToDefaultTiles() {
        String tilesArray = mContext.getString(R.string.quick_settings_tiles_default);
        // The resource is split on commas, so "a,b,c" gives three specs in that order.
        ArrayList<String> defaultTiles = new ArrayList<>(Arrays.asList(tilesArray.split(",")));
        adapter.setTileSpecs(defaultTiles);
    }

    private void refreshHostTiles() {
        // Writes back only when the drag helper reports a change, and leaves the host's tiles
        // untouched otherwise.
        if (dragHelper.hasChanges()) {
            adapter.saveSpecs(host);
        }
    }

    private void loadHostTiles() {
        List<String> specs = new ArrayList<>();
        // Specs follow the host's tile order, so the editor opens with the current layout.
        for (QSTile tile : host.getTiles()) {
            specs.add(tile.getTileSpec());
        }
        adapter.setTileSpecs(specs);
        recyclerView.setAdapter(adapter);
    }

    private void setCustomizing(boolean customizing) {
        // The flag is set before notifying, so the container reads the new value through
        // isCustomizing.
        this.customizing = customizing;
        qsContainer.onCustomizingChanged();
    }

    public void hideCustomizer(int cX, int cY) {
        if (transitioning) {
            transitioning = false;
            // Popups close and customizing clears before saving, so the container leaves edit mode
            // before the host gets the new specs.
            toolbar.dismissPopupMenus();
            setCustomizing(false);
            refreshHostTiles();
            revealAnimator.animate(cX, cY, false /* show */, hideEndListener);
        }
    }

    public boolean isCustomizing() {
        return customizing;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        revealAnimator = new QsCustomizeAnimator(this);
        LayoutInflater.from(getContext()).inflate(R.layout.qs_customize_panel_content, this);
        toolbar = findViewById(R.id.action_bar);

        TypedValue value = new TypedValue();
        mContext.getTheme().resolveAttribute(android.R.attr.homeAsUpIndicator, value, true);
        toolbar.setNavigationIcon(getResources().getDrawable(value.resourceId, mContext.getTheme()));
        // Centre of the navigation button in its parent's coordinates: a button at x 16 with width
        // 48 gives 16 + 24 = 40.
        toolbar.setNavigationOnClickListener(v -> hideCustomizer(
                (int) v.getX() + v.getWidth() / 2, (int) v.getY() + v.getHeight() / 2));

        toolbar.setOnMenuItemClickListener(this);
        toolbar.getMenu().add(0, 1, 0, getResources().getString(R.string.reset));
        try {
            // getIdentifier returns 0 when the system string is absent, and setTitle then cannot
            // resolve that id; the catch falls back to a literal title.
            toolbar.setTitle(Resources.getSystem().getIdentifier("extract_edit_menu_button",
                    "string", "android"));
        } catch (Exception e) {
            toolbar.setTitle("Edit");
        }

    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Id 1 matches the only menu item, the reset entry added in onFinishInflate.
        if (menuItem.getItemId() == 1) {
            resetToDefaultTiles();
            return true;
        }
        return false;
    }

    public void showCustomizer(int cX, int cY) {
        if (!transitioning) {
            transitioning = true;
            // Tiles load before the animation, so the list is already filled while it reveals.
            // dragHelper must already exist, which needs both setHost and setBackgroundTintList to
            // have run.
            loadHostTiles();
            revealAnimator.animate(cX, cY, true /* show */, showEndListener);
            dragHelper.prepare(host);
        }
    }

    public void setColumnCount(int columnCount) {
        // Needs adapter and the GridLayoutManager that setBackgroundTintList installs; both are
        // missing before that call.
        adapter.setColumns(columnCount);
        ((GridLayoutManager) recyclerView.getLayoutManager()).g3(columnCount);
    }

    /**
     * The list, adapter, layout and item animator are built here rather than at inflation, because
     * the adapter's light or dark style depends on the tint colour. Each call builds a new adapter
     * and replaces the previous adapter's item decoration and touch helper on the list.
     */
    @Override
    public void setBackgroundTintList(ColorStateList tint) {
        super.setBackgroundTintList(tint);
        toolbar.setBackgroundTintList(tint);

        recyclerView = findViewById(R.id.list);
        if (adapter != null) {
            adapter.getTouchHelper().m(null);
            recyclerView.removeItemDecoration(adapter.getItemDecoration());
        }
        // The adapter gets the light style when the tint's default colour is not dark.
        adapter = new TileAdapter(Config.tileColumns, !ColorUtil.isDarkColor(tint.getDefaultColor()));
        recyclerView.setAdapter(adapter);
        adapter.getTouchHelper().m(recyclerView);
        GridLayoutManager layout = new GridLayoutManager(getContext(), Config.tileColumns);
        layout.h3(adapter.getSizeLookup());
        recyclerView.setLayoutManager(layout);
        recyclerView.addItemDecoration(adapter.getItemDecoration());
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        animator.x(150L);
        recyclerView.setItemAnimator(animator);
        // Host and tint may arrive in either order; whichever comes second wires the host into the
        // adapter and builds the drag helper.
        if (host != null) {
            adapter.setHost(host);
            dragHelper = new CustomizeDragHelper(mContext, adapter, host.getTileConfig());
        }
    }


    public void setHost(QSHost host) {
        this.host = host;
        // Before the first tint the host is only stored, and setBackgroundTintList completes the
        // wiring later.
        if (adapter != null) {
            adapter.setHost(host);
            dragHelper = new CustomizeDragHelper(mContext, adapter, this.host.getTileConfig());
        }
    }

    public void setQsContainer(BaseContainer qsContainer) {
        this.qsContainer = qsContainer;
    }
}
