/*
 * Hosts the tile editing screen: a toolbar and a grid list of tiles. The list's adapter, touch
 * helper, layout manager and decoration are rebuilt each time a background tint is applied. Once
 * both that adapter and a QSHost exist, a CustomizeTileHost is created by whichever of
 * setBackgroundTintList or setHost runs last. Leaving edit mode runs the reveal with hideListener,
 * and the editing flag decides what each animation listener does when it finishes. While
 * customizing, setCustomizing hides the regular panel parts held in the QsHolder.
 */
package com.welvelia.shades.panel.qs.customize;

import app.startup.PermissionOrCustomizeClickListener;

import app.widget.CircularRevealHelper;

import settings.ActivityLauncher;
import settings.AppSettings;
import settings.ColorUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toolbar;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welvelia.shades.R;
import com.welvelia.shades.panel.NotificationsQuickSettingsContainer;
import com.welvelia.shades.panel.qs.QSHost;
import com.welvelia.shades.panel.qs.QsHolder;
import com.welvelia.shades.stack.AlphaOptimizedLinearLayout;

import java.util.ArrayList;
import java.util.Arrays;

public class QSCustomizer extends AlphaOptimizedLinearLayout implements
        Toolbar.OnMenuItemClickListener {

    public static final int DEFAULT_VALUE = 0;
    public boolean isCustomizing;
    public Toolbar toolbar;
    public RecyclerView recyclerView;
    public CustomizeTileAdapter adapter;
    public QSHost host;
    public QsHolder qsContainer;
    public CircularRevealHelper customizeAnimator;
    public CustomizeTileHost dragHelper;
    public NotificationsQuickSettingsContainer container;
    public int revealX;
    public int revealY;
    public boolean editing;

    public QSCustomizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The flag is stored before the container is asked to update. The panel parts are shown only
     * while the container's customizer is neither animating nor customizing.
     */
    private void setCustomizing(boolean customizing) {
        isCustomizing = customizing;
        QsHolder qsContainer = this.qsContainer;
        qsContainer.updateExpansion();
        int visibility;
        if (!qsContainer.customizer.isAnimatingOrCustomizing()) {
            visibility = VISIBLE;
        } else {
            visibility = GONE;
        }
        qsContainer.quickPanel.setHeaderTextVisibility(visibility);
        qsContainer.qsPanel.setVisibility(visibility);
        qsContainer.footer.setVisibility(visibility);
        if (qsContainer.mediaView != null) {
            qsContainer.mediaView.setVisibility(visibility);
        }
    }

    public final void exitCustomizing() {
        // Acts only while editing. Clearing the flag first makes hideListener hide this view when
        // the reveal ends or is cancelled, and makes repeated calls return here.
        if (!editing) return;
        editing = false;
        toolbar.dismissPopupMenus();
        setCustomizing(false);
        // Specs are saved here only when the drag helper reports finished. dragHelper must already
        // exist, which needs both a host and an adapter.
        if (dragHelper.finished) {
            adapter.saveSpecs(host);
        }
        customizeAnimator.startReveal(revealX, revealY, false, hideListener);
        // Cleared again by hideListener on end or cancel.
        container.setCustomizerAnimating(true);
    }

    public final boolean isAnimatingOrCustomizing() {
        return isCustomizing || animating;
    }

    public boolean animating;

    /**
     * Customizing is switched on only at the end of a reveal that is still in editing mode. A
     * cancelled reveal just clears the animating state.
     */
    public final AnimatorListenerAdapter showListener = new AnimatorListenerAdapter() {
        @Override
        public final void onAnimationCancel(Animator animation) {
            animating = false;
            container.setCustomizerAnimating(false);
        }

        @Override
        public final void onAnimationEnd(Animator animation) {
            if (editing) {
                enableCustomizing(QSCustomizer.this);
            }
            animating = false;
            container.setCustomizerAnimating(false);
        }
    };

    public static void enableCustomizing(QSCustomizer customizer) {
        customizer.setCustomizing(true);
    }

    public final AnimatorListenerAdapter hideListener = new AnimatorListenerAdapter() {
        @Override
        public final void onAnimationCancel(Animator animation) {
            if (!editing)
                setVisibility(GONE);
            container.setCustomizerAnimating(false);
        }

        @Override
        public final void onAnimationEnd(Animator animation) {
            if (!editing)
                setVisibility(GONE);
            container.setCustomizerAnimating(false);
            // Setting the adapter again makes the list bind every item afresh.
            recyclerView.setAdapter(adapter);
        }
    };

    /**
     * Expects the container three parents up, or four if the third is a different type. If neither
     * matches, the ClassCastException from the second cast propagates.
     */
    private NotificationsQuickSettingsContainer findQSContainer(ViewGroup v) {
        try {
            return (NotificationsQuickSettingsContainer)
                    v.getParent().getParent().getParent();
        } catch (ClassCastException e) {
            return (NotificationsQuickSettingsContainer)
                    v.getParent().getParent().getParent().getParent();
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        container = findQSContainer(this);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        customizeAnimator = new CircularRevealHelper(this);
        toolbar = findViewById(R.id.new_qs_edit_toolbar);
        TypedValue tv = new TypedValue();
        mContext.getTheme().resolveAttribute(android.R.attr.homeAsUpIndicator, tv, true);
        // The icon is resolved from the current theme's homeAsUpIndicator attribute.
        toolbar.setNavigationIcon(getResources().getDrawable(tv.resourceId, mContext.getTheme()));
        toolbar.setNavigationOnClickListener(new PermissionOrCustomizeClickListener(this, 1));
        toolbar.setOnMenuItemClickListener(this);
        // Item id 1 is the one onMenuItemClick handles.
        toolbar.getMenu().add(0, 1, 0, getResources().getString(2131952199));
        try {
            // getIdentifier returns 0 when the system string is missing, and setTitle with an id
            // that cannot be resolved throws, so the title then falls back to a literal.
            toolbar.setTitle(Resources.getSystem().getIdentifier("extract_edit_menu_button", "string", "android"));
        } catch (Exception e) {
            toolbar.setTitle("Edit");
        }
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                String defaultQuickTilesKeys = mContext.getString(2131952183);
                // Splits the comma-separated default list into a mutable list, so "a,b,c" becomes
                // [a, b, c], and hands it to the adapter.
                ArrayList<String> defaultQuickTilesList = new ArrayList<>(Arrays.asList(defaultQuickTilesKeys.split(",")));
                adapter.setTileSpecs(defaultQuickTilesList);
                return true;
        }
        return false;
    }

    @Override
    public void setBackgroundTintList(ColorStateList tint) {
        super.setBackgroundTintList(tint);
        // Requires onFinishInflate to have already set up the toolbar.
        toolbar.setBackgroundTintList(tint);
        recyclerView = findViewById(R.id.recycler_view);
        // A previous adapter's touch helper and decoration are detached first, so they do not stay
        // attached alongside the new ones.
        if (adapter != null) {
            adapter.itemTouchHelper.attachToRecyclerView(null);
            recyclerView.removeItemDecoration(adapter.itemDecoration);
        }
        // The boolean passed is true when ColorUtils does not judge the tint's default colour to
        // be dark.
        adapter = new CustomizeTileAdapter(AppSettings.numColumns, !ColorUtils.isColorDark(tint.getDefaultColor()));
        recyclerView.setAdapter(adapter);
        adapter.itemTouchHelper.attachToRecyclerView(recyclerView);
        // The grid's span count and per-item span sizes both come from the adapter, so the adapter
        // must exist before the layout manager is built.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), adapter.spanCount);
        layoutManager.setSpanSizeLookup(adapter.spanSizeLookup);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(adapter.itemDecoration);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setMoveDuration(150L);
        recyclerView.setItemAnimator(animator);
        if (adapter != null && host != null) {
            adapter.setHost(host);
            dragHelper = new CustomizeTileHost(mContext, adapter, ActivityLauncher.looper);
        }
    }

    public void setQsContainer(QsHolder container) {
        this.qsContainer = container;
    }

    public void setHost(QSHost host) {
        this.host = host;
        // Without an adapter yet, the drag helper is created later by setBackgroundTintList.
        if (adapter != null && host != null) {
            adapter.setHost(host);
            dragHelper = new CustomizeTileHost(mContext, adapter, ActivityLauncher.looper);
        }
    }
}
