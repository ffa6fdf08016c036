/*
 * Lays quick-settings tile records out over a horizontally paged ViewPager, one TilePage grid per
 * page. addTile, removeTile and page refreshes only set needsRelayout and request a layout. The
 * next onMeasure then asks the first page to update its rows, adds or drops pages to fit every
 * tile, and redistributes the tiles. onFinishInflate must run before measuring, since page 0 is
 * read without checks. Adapter positions are visual, so the same right-to-left mirroring appears
 * in the adapter, setCurrentItem, getCurrentPageNumber and the page-selected callback. The
 * listening flag is passed only to attached pages, and a page is marked selected only at full
 * expansion.
 */
package com.welvelia.shades.notificationpanel.qs;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welvelia.ons.R;

import java.util.ArrayList;

public class PagedTileLayout extends ViewPager implements QSBasePanel.TileHost {

    /**
     * All tile records in the order they were added; distributeTiles places them on pages in this
     * order.
     */
    private final ArrayList<QSBasePanel.TileRecord> mTiles = new ArrayList<>();
    /**
     * Pages in logical order, so index 0 is the first page even in RTL; every page follows page
     * 0's tiles-per-page and row count.
     */
    private final ArrayList<TilePage> mPages = new ArrayList<>();
    /**
     * Exposes mPages to the ViewPager; its positions are visual positions, not logical page
     * numbers.
     */
    private final PagerAdapter mAdapter = new PagerAdapter() {
        @Override
        public void a(ViewGroup container, int position, Object object) {
            // Detaching the page and then refreshing listening makes it stop listening, since
            // updateListening passes the flag only to pages that have a parent.
            container.removeView((View) object);
            updateListening();
        }

        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // RTL mirrors the position: with 3 pages, position 0 resolves to logical page 2.
            int resolvedPosition = isLayoutRtl() ? mPages.size() - 1 - position : position;
            ViewGroup layout = mPages.get(resolvedPosition);
            // addView rejects a child that already has a parent, so a page left attached from an
            // earlier adapter pass is removed first.
            if (layout.getParent() != null) {
                container.removeView(layout);
            }
            container.addView(layout);
            updateListening();
            return layout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };
    /**
     * Cubic ease-out f(t) = (t - 1)^3 + 1: f(0) = 0, f(0.5) = 0.875, f(1) = 1, so the scroll
     * covers most of its distance early and slows at the end.
     */
    private static final Interpolator scrollInterpolator = t -> {
        t -= 1.0f;
        return t * t * t + 1.0f;
    };
    /**
     * Panel expansion fraction; values strictly between 0 and 1 leave page selection as it is.
     */
    private float expansion;
    private boolean listening;
    /**
     * Set by tile changes and page refreshes, and consumed by the next onMeasure, which
     * redistributes the tiles.
     */
    private boolean needsRelayout = false;
    private PageIndicator mPageIndicator;
    private Scroller scroller;
    private PageListener mPageListener;
    private int mLastOrientation;
    /**
     * Logical page to select once updatePages changes the page count; -1 means none.
     */
    private int pendingPage = -1;
    /**
     * Last known layout direction, used for the RTL mirroring in getCurrentPageNumber and compared
     * in onRtlPropertiesChanged.
     */
    private int layoutDirection;
    /**
     * Height size from the previous measure pass; a different height forces a row recalculation.
     */
    private int lastHeightSpec = -1;

    public PagedTileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context, scrollInterpolator);
        setAdapter(mAdapter);
        setOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mPageIndicator == null) return;
                // The position is fractional while dragging, e.g. 1.4 between pages 1 and 2; the
                // indicator rounds it.
                mPageIndicator.setLocation(position + positionOffset);
            }

            @Override
            public void m(int position) {
                // Refreshes selected state first; the listener is only notified when an indicator
                // has also been set.
                updateSelection();
                if (mPageIndicator == null) return;
                if (mPageListener != null) {
                    boolean isRtl = isLayoutRtl();
                    // Maps the visual position back to a logical page. The flag is true for the
                    // first page in reading order: position 0 in LTR, the last position in RTL.
                    mPageListener.onPageSelected(mPages.get(isRtl ? mPages.size() - 1 - position
                            : position), isRtl ? position == mPages.size() - 1 : position == 0);
                }
            }
        });
        setCurrentItem(0, false);
        mLastOrientation = getResources().getConfiguration().orientation;
        layoutDirection = getLayoutDirection();
    }

    /**
     * Fills pages in order and moves to the next page when the current one holds tilesPerPage
     * records. For example, 10 tiles at 4 per page give pages of 4, 4 and 2. updatePages runs
     * first so enough pages exist and their old views are removed.
     */
    private void distributeTiles() {
        updatePages();
        final int NP = mPages.get(0).getTilesPerPage();
        final int NT = mTiles.size();
        int index = 0;
        for (int i = 0; i < NT; i++) {
            QSBasePanel.TileRecord tile = mTiles.get(i);
            if (mPages.get(index).records.size() == NP) index++;
            mPages.get(index).addTile(tile);
        }
    }

    private void updatePages() {
        final int totalTiles = mTiles.size();
        // Every page uses page 0's capacity, which is at least 1, so the division below never
        // divides by zero.
        final int tilesPerPage = mPages.get(0).getTilesPerPage();

        // This is the ceiling of totalTiles / tilesPerPage, with a minimum of 1. At 4 per page, 10
        // tiles give 2 + 1 = 3 pages, 8 tiles give 2, and 0 tiles give 1.
        int numPages = Math.max((totalTiles / tilesPerPage), 1);
        if (totalTiles > tilesPerPage) numPages += totalTiles % tilesPerPage == 0 ? 0 : 1;
        final int oldNumPages = mPages.size();
        for (int i = 0; i < oldNumPages; i++) { // Remove all tiles from all pages first.
            mPages.get(i).removeAllViews();
        }

        // When the count is unchanged, the existing pages are kept and the code below, including
        // the pendingPage restore, is skipped.
        if (!(oldNumPages != numPages)) return;
        // Add/remove pages necessary to show all tiles. At this point there should be
        // no tiles on any pages.
        while (mPages.size() < numPages) {
            // New pages are inflated from the same layout as page 0, with this view as the layout
            // parent but not attached.
            mPages.add((TilePage) LayoutInflater.from(getContext()).inflate(R.layout.qs_paged_page,
                    this, false));
        }
        while (mPages.size() > numPages) {
            mPages.remove(mPages.size() - 1);
        }

        // Update the page indicator to reflect the number of pages.
        mPageIndicator.setNumPages(mPages.size());
        // Force the page to update
        setAdapter(mAdapter);
        // Together with setAdapter above, this makes the pager rebuild its page views for the new
        // count. The page indicator used above must already have been set through
        // setPageIndicator.
        mAdapter.notifyDataSetChanged();
        // Applies the page requested after a rotation or direction change, now that the page count
        // fits.
        if (pendingPage != -1) {
            setCurrentItem(pendingPage, false);
            pendingPage = -1;
        }
    }

    /**
     * Attached pages follow the layout's flag; detached pages are told to stop even while the
     * layout listens.
     */
    private void updateListening() {
        for (TilePage p : mPages) {
            p.setListening(p.getParent() == null ? false : listening);
        }
    }

    /**
     * Converts the pager's visual item to a logical page: in RTL with 4 pages, item 0 is page 3.
     */
    private int getCurrentPageNumber() {
        int page = getCurrentItem();
        return layoutDirection == View.LAYOUT_DIRECTION_RTL ? mPages.size() - 1 - page : page;
    }

    private void updateSelection() {
        if (expansion > 0 && expansion < 1) return;
        // Only a fully expanded panel marks the current page selected; at 0, every page is
        // deselected.
        boolean expansioned = expansion == 1;
        int currPage = getCurrentPageNumber();
        for (int i = 0; i < mPages.size(); i++) {
            mPages.get(i).setSelected(i == currPage && expansioned);
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Callers pass logical page numbers, and this converts them to the pager's visual item in
        // RTL.
        super.setCurrentItem(isLayoutRtl() ? mPages.size() - 1 - item : item, smoothScroll);
    }

    @Override
    public void addTile(QSBasePanel.TileRecord tile) {
        mTiles.add(tile);
        // The tile is not placed here; the next onMeasure places it.
        needsRelayout = true;
        requestLayout();
    }

    @Override
    public boolean refreshPages() {
        boolean refresh = false;
        // Because |= does not short-circuit, every page is refreshed even after one reports a
        // change.
        for (int i = 0; i < mPages.size(); i++) refresh |= mPages.get(i).refreshPages();
        if (refresh) {
            needsRelayout = true;
            requestLayout();
        }
        return refresh;
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    @Override
    public int getTileTop(QSBasePanel.TileRecord tileRecord) {
        // The tile's parent is taken to be its page. The result adds the page's offset inside this
        // layout to this layout's own top, and is 0 for a detached tile.
        ViewGroup parent = (ViewGroup) tileRecord.tileView.getParent();
        if (parent == null) return 0;
        return parent.getTop() + getTop();
    }

    @Override
    public void computeScroll() {
        // While the eased scroller runs, each frame is handled here and the ViewPager's own scroll
        // computation is skipped.
        if (!scroller.isFinished() && scroller.computeScrollOffset()) {
            // Follow the scroller while it is running
            u(getScrollX() - scroller.getCurrX());
            postInvalidateOnAnimation();
            return;
        }
        if (C()) {
            s();
            setOffscreenPageLimit(1);
        }
        super.computeScroll();
    }

    @Override
    public void removeTile(QSBasePanel.TileRecord tile) {
        // Removing a tile that is not held causes no relayout.
        if (mTiles.remove(tile)) {
            needsRelayout = true;
            requestLayout();
        }
    }

    public void setTileSpacing(int horizontalSpacing) {
        for (TilePage page : mPages) {
            page.setTileSpacing(horizontalSpacing);
        }
        // This asks for a relayout only if some page reports a change.
        refreshPages();
    }

    public void setTileHeight(int tileHeight) {
        for (TilePage page : mPages) {
            page.setTileHeight(tileHeight);
        }
        refreshPages();
    }

    public int getColumnCount() {
        // Returns 0 before onFinishInflate has added the first page.
        if (mPages.size() == 0) return 0;
        return mPages.get(0).columns;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On rotation, return to the first page and keep it pending so updatePages reapplies it if
        // the page count changes.
        if (mLastOrientation != newConfig.orientation) {
            mLastOrientation = newConfig.orientation;
            setCurrentItem(0, false);
            pendingPage = 0;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        mPages.add((TilePage) inflater.inflate(R.layout.qs_paged_page, this, false));
        // After inflation page 0 exists, which updatePages, distributeTiles and onMeasure all rely
        // on.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rows and tile placement are recomputed only when tiles changed or the available height
        // changed, not on every measure pass.
        if (needsRelayout || lastHeightSpec != View.MeasureSpec.getSize(heightMeasureSpec)) {
            lastHeightSpec = View.MeasureSpec.getSize(heightMeasureSpec);
            // Tiles are redistributed when page 0 reports a row change for the current tile count
            // or a relayout was pending; the flag is cleared first.
            if (mPages.get(0).updateMaxRows(mTiles.size()) || needsRelayout) {
                needsRelayout = false;
                distributeTiles();
            }
            // Every page copies page 0's row count, so all pages share one grid size.
            final int height = mPages.get(0).rows;
            for (int i = 0; i < mPages.size(); i++) {
                mPages.get(i).rows = height;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // After normal measuring, the height becomes that of the tallest attached page, whatever
        // the height spec allowed; with no children it is 0.
        int maxHeight = 0;
        int N = getChildCount();
        for (int i = 0; i < N; i++) {
            View child = getChildAt(i);
            int childHeight = child.getMeasuredHeight();
            if (childHeight > maxHeight) maxHeight = childHeight;
        }
        setMeasuredDimension(getMeasuredWidth(), maxHeight);
    }

    @Override
    public void onRtlPropertiesChanged(int layoutDirection) {
        super.onRtlPropertiesChanged(layoutDirection);
        // A direction change resets the adapter so pages are re-instantiated at mirrored
        // positions, then returns to the first page.
        if (this.layoutDirection != layoutDirection) {
            this.layoutDirection = layoutDirection;
            setAdapter(mAdapter);
            setCurrentItem(0, false);
            pendingPage = 0;
        }
    }

    public void setExpansion(float expansion) {
        this.expansion = expansion;
        updateSelection();
    }

    @Override
    public void setListening(boolean listening) {
        // Repeated calls with the same value do nothing.
        if (this.listening == listening) return;
        this.listening = listening;
        updateListening();
    }

    public void setPageIndicator(PageIndicator indicator) {
        mPageIndicator = indicator;
    }

    public void setPageListener(PageListener listener) {
        mPageListener = listener;
        // In LTR the listener is told at once that the first page is selected; in RTL no initial
        // call is made. The listener must not be null.
        if (!isLayoutRtl()) mPageListener.onPageSelected(mPages.get(0), true);
    }

    /**
     * Receives the newly selected page; the flag is true when it is the first page in reading
     * order.
     */
    public interface PageListener {
        void onPageSelected(TilePage page, boolean forward);
    }

    public static class TilePage extends TileGrid {

        public TilePage(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public int getTilesPerPage() {
            // At least 1, so a grid with zero columns or rows still reports a usable capacity to
            // updatePages.
            return Math.max(columns * rows, 1);
        }
    }

}
