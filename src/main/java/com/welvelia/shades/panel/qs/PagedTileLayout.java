/*
 * Spreads tile records over a horizontally paged set of TilePage views and keeps the page count,
 * rows and listening state in step with layout. addTile, removeTile, relayout and updateResources
 * only mark a relayout and request layout. onMeasure does the work: it fits the first page's rows
 * to the tile count and calls distributeTiles, which adds or drops pages and refills them in
 * order. The adapter maps pager positions onto the pages list, reversed in RTL. The page-change
 * listener passes the scroll position to the indicator and the selected page to the pageListener.
 */
package com.welvelia.shades.panel.qs;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welvelia.shades.panel.qs.QSBasePanel.TileContainer;
import com.welvelia.shades.panel.qs.QSBasePanel.TileRecord;

import app.widget.DecelerateCubicInterpolator;

import java.util.ArrayList;

public class PagedTileLayout extends ViewPager implements TileContainer {

    public static final DecelerateCubicInterpolator scrollInterpolator = new DecelerateCubicInterpolator();
    public final Scroller scroller;
    public final ArrayList<TileRecord> tiles = new ArrayList<>();
    public final ArrayList<TilePage> pages = new ArrayList<>();
    /**
     * Whether the host wants tiles listening; a page listens only while this is true and the page
     * has a parent (see refreshPageListening).
     */
    public boolean listening;
    public PageIndicator pageIndicator;
    public float expansion;
    public PageListener pageListener;
    /**
     * Set by any change to tiles, rows or resources; onMeasure clears it after distributeTiles has
     * run.
     */
    public boolean needsRelayout = false;
    /**
     * Page to select after the next page-count change in distributeTiles; -1 means none.
     * Orientation and direction changes set it to 0.
     */
    public int pendingPage = -1;
    public int layoutDirection;
    /**
     * Height of the last height spec; a different height makes onMeasure fit the rows again.
     */
    public int lastMeasuredHeight = -1;
    public int orientation;
    public boolean blockLandscape;

    public PagedTileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context, scrollInterpolator);

        // mAdapter's initializer runs after super() and before this body, so the field is already
        // set here.
        setAdapter(mAdapter);
        setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshPageSelection();
                if (pageIndicator == null) {
                    return;
                }
                if (pageListener != null){
                    // In RTL the first page sits at the last pager position: with 3 pages,
                    // position 2 is the first page and maps to pages.get(3 - 1 - 2) =
                    // pages.get(0).
                    boolean isFirstPage = position == (isLayoutRtl() ? pages.size() - 1 : 0);
                    pageListener.onPageChanged(pages.get(isLayoutRtl() ? pages.size() - 1 - position : position), isFirstPage);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageIndicator == null) {
                    return;
                }
                // Position plus offset gives a fractional page, e.g. 1.5 halfway from the second
                // page to the third.
                pageIndicator.setLocation(position + positionOffset);
            }
        });
        setCurrentItem(0, false);
        orientation = getResources().getConfiguration().orientation;
        layoutDirection = getLayoutDirection();
    }

    private int getCurrentPageNumber() {
        int item = getCurrentItem();
        // Map the pager position to the page index in RTL
        return (layoutDirection == View.LAYOUT_DIRECTION_RTL) ? pages.size() - 1 - item : item;
    }

    @Override
    public final void setCurrentItem(int item, boolean smoothScroll) {
        // Callers pass a page index, which is mirrored to a pager position in RTL, so item 0 lands
        // on the last position, which holds pages.get(0).
        super.setCurrentItem(isLayoutRtl() ? pages.size() - 1 - item : item, smoothScroll);
    }

    /**
     * Rows and columns were changed from outside, so the tiles are distributed again.
     */
    public final void relayout() {
        // Tiles move only in onMeasure; the flag makes it redistribute even when the row count is
        // unchanged.
        needsRelayout = true;
        requestLayout();
    }

    public final void setRows(int maxRows) {
        for (TilePage page : pages) {
            page.maxRows = maxRows;
        }
        // A relayout is requested only if some page's updateResources returns true.
        updateResources();
    }

    public void setPageListener(PageListener listener) {
        pageListener = listener;
        // In LTR the listener gets the first page at once; in RTL it first hears from
        // onPageSelected. pages must already hold a page, which onFinishInflate adds.
        if (!isLayoutRtl()) {
            pageListener.onPageChanged(pages.get(0), true);
        }
    }

    public void setExpansion(float expansion) {
        this.expansion = expansion;
        refreshPageSelection();
    }

    @Override
    public final void onRtlPropertiesChanged(int layoutDirection) {
        super.onRtlPropertiesChanged(layoutDirection);
        if (this.layoutDirection != layoutDirection) {
            this.layoutDirection = layoutDirection;
            // Setting the adapter again makes the pager instantiate the pages again through
            // instantiateItem, which maps positions by the new direction.
            setAdapter(mAdapter);
            setCurrentItem(0, false);
            pendingPage = 0;
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a real orientation change resets to the first page.
        if (orientation == newConfig.orientation) {
            return;
        }
        orientation = newConfig.orientation;
        setCurrentItem(0, false);
        pendingPage = 0;
    }

    public final void refreshPageSelection() {
        // While partly expanded the selection is left as it is; at 0 every page is deselected, and
        // at 1 only the current page is selected.
        if (expansion > 0 && expansion < 1) {
            return;
        }
        boolean currentlySelectedPage = (expansion == 1);
        int currentPage = getCurrentPageNumber();
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).setSelected((i == currentPage) && currentlySelectedPage);
        }
    }

    @Override
    public void setListening(boolean listening) {
        if (this.listening == listening) return;
        this.listening = listening;
        refreshPageListening();
    }

    public final void refreshPageListening() {
        for (TilePage page : pages) {
            // Pages the adapter has removed from the pager have no parent and are told to stop
            // listening.
            page.setListening(page.getParent() != null && listening);
        }
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // The pager starts with one page because onMeasure and distributeTiles read pages.get(0);
        // the adapter attaches it, so it is inflated with attachToRoot false.
        TilePage tilePage =
                (TilePage) LayoutInflater.from(getContext()).inflate(2131558686,
                        this, false);
        pages.add(tilePage);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public final boolean hasOverlappingRendering() {
        // Returning false lets the framework apply alpha without an offscreen layer.
        return false;
    }

    @Override
    public final void computeScroll() {
        if (!scroller.isFinished()) {
            if (scroller.computeScrollOffset()) {
                // Fake dragging is never started, so an active scroll fails here
                getScrollX();
                scroller.getCurrX();
                throw new IllegalStateException("No fake drag in progress. Call beginFakeDrag first.");
            }
        }
        super.computeScroll();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rows are fitted again only when a relayout is pending or the height spec changed.
        if (needsRelayout || lastMeasuredHeight != View.MeasureSpec.getSize(heightMeasureSpec)) {
            lastMeasuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
            // Fit the rows of the first page to the number of tiles
            TilePage firstPage = pages.get(0);
            int oldRows = firstPage.rows;
            // Row counts below 1 are raised to 1 so the comparison below starts from at least one
            // row.
            if (oldRows <= 1) {
                firstPage.rows = 1;
            }
            // Ceiling division: 10 tiles in 4 columns need (10 + 3) / 4 = 3 rows.
            int neededRows = (tiles.size() + firstPage.columns - 1) / firstPage.columns;
            // If the current rows already hold every tile, shrink to what is needed; otherwise
            // grow to maxRows unless rows are fixed. Rows 4 with 3 needed gives 3; rows 2 with 3
            // needed, not fixed, gives maxRows.
            if (firstPage.rows >= neededRows) {
                firstPage.rows = neededRows;
            } else if (!firstPage.fixedRows) {
                firstPage.rows = firstPage.maxRows;
            }
            // Tiles are redistributed only if the row count moved or a relayout was asked for.
            if (oldRows != firstPage.rows || needsRelayout) {
                needsRelayout = false;
                distributeTiles();
            }
            // Every page takes the first page's row count so all pages measure alike.
            int rows = pages.get(0).rows;
            for (int i = 0; i < pages.size(); i++) {
                pages.get(i).rows = rows;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The pager is as tall as its tallest measured child: pages of 300 and 200 px give 300, so
        // a short last page does not shrink it.
        int height = 0;
        int N = getChildCount();
        for (int i = 0; i < N; i++) {
            int childHeight = getChildAt(i).getMeasuredHeight();
            if (childHeight > height) {
                height = childHeight;
            }
        }
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    public final boolean updateResources() {
        boolean changed = false;
        for (int i = 0; i < pages.size(); i++) {
            // |= still calls updateResources on every page after one reports a change.
            changed |= pages.get(i).updateResources();
        }
        if (changed) {
            needsRelayout = true;
            requestLayout();
        }
        return changed;
    }

    @Override
    public final void removeTile(TileRecord tile) {
        // Removing a tile that is not in the list changes nothing and skips the relayout.
        if (tiles.remove(tile)) {
            needsRelayout = true;
            requestLayout();
        }
    }

    @Override
    public final void addTile(TileRecord tile) {
        // The list allows duplicates, so a record added twice is stored twice.
        tiles.add(tile);
        needsRelayout = true;
        requestLayout();
    }

    private void distributeTiles() {
        final int NP = pages.size();
        int NT = tiles.size();

        TilePage firstPage = pages.get(0);
        // Kept at least 1 so the divisions below never divide by zero.
        final int viewsPerPage = Math.max(firstPage.columns * firstPage.rows, 1);
        // numPages is the ceiling of NT / viewsPerPage with a minimum of 1: 13 tiles at 12 per
        // page give 1 + 1 = 2 pages, 12 tiles give 1, and 0 tiles still give 1.
        int numPages = Math.max(NT / viewsPerPage, 1);
        if (NT > viewsPerPage) {
            numPages += NT % viewsPerPage == 0 ? 0 : 1;
        }

        // Clear the existing pages before redistributing the tiles.
        for (int i = 0; i < NP; i++) {
            pages.get(i).removeAllViews();
        }
        // Add/remove pages if we need to.
        if (NP != numPages) {
            while (pages.size() < numPages) {
                TilePage page = (TilePage) LayoutInflater.from(getContext()).inflate(
                        2131558686, this, false);
                pages.add(page);
                // With blockLandscape set, each added page copies minColumns from the first page
                // and is blocked from landscape too.
                if (blockLandscape && pages.size() >= 2) {
                    TilePage currentPage = pages.get(pages.size() - 1);
                    currentPage.minColumns = pages.get(0).minColumns;
                    currentPage.setBlockLandscape(true);
                    currentPage.updateResources();
                }
            }
            while (pages.size() > numPages) {
                pages.remove(pages.size() - 1);
            }
            // pageIndicator must be set before the page count changes.
            pageIndicator.setNumPages(pages.size());
            PagerAdapter adapter = mAdapter;
            // Setting the adapter again, then notifying it, makes the pager rebuild its items for
            // the new page count.
            setAdapter(adapter);
            adapter.notifyDataSetChanged();
            if (pendingPage != -1) {
                setCurrentItem(pendingPage, false);
                pendingPage = -1;
            }
        }
        // Re-distribute the tiles amongst the existing pages.
        firstPage = pages.get(0);
        final int vpp = Math.max(firstPage.columns * firstPage.rows, 1);
        NT = tiles.size();
        int v = 0;
        // Tiles fill pages in list order, moving on once the current page holds vpp records: with
        // vpp 8 the ninth tile starts the second page.
        for (int j = 0; j < NT; j++) {
            TileRecord r = tiles.get(j);
            if (pages.get(v).records.size() == vpp) {
                v++;
            }
            pages.get(v).addTile(r);
        }
    }

    @Override
    public final int getOffsetTop(TileRecord tile) {
        // The offset is this layout's top plus the top of the page holding the tile view, e.g. 40
        // + 0 = 40; a tile view without a parent gives 0.
        ViewGroup parent = (ViewGroup) tile.tileView.getParent();
        if (parent == null) {
            return 0;
        }
        int page = parent.getTop();
        return getTop() + page;
    }

    public int getColumnCount() {
        // No pages means no columns to report.
        if (pages.size() == 0) {
            return 0;
        }
        return pages.get(0).columns;
    }

    /**
     * The TilePage views themselves serve as the pager's item objects, so isViewFromObject is an
     * identity check.
     */
    public final PagerAdapter mAdapter = new PagerAdapter() {
        @Override
        public final int getCount() {
            return pages.size();
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public final ViewGroup instantiateItem(ViewGroup container, int position) {
            // In RTL, position 0 is served by the last page in the list.
            int newPosition = position;
            if (isLayoutRtl()) {
                newPosition = pages.size() - 1 - position;
            }
            ViewGroup view = pages.get(newPosition);
            // A view can have only one parent, so a page still attached is removed before it is
            // added again.
            if (view.getParent() != null) {
                container.removeView(view);
            }
            container.addView(view);
            // Attaching or removing a page changes which pages may listen.
            refreshPageListening();
            return view;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            refreshPageListening();
        }
    };

    public interface PageListener {
        void onPageChanged(TilePage page, boolean isFirstPage);
    }


    /**
     * The inflated page layouts are cast to this TileLayout subclass.
     */
    public static class TilePage extends TileLayout {

        public TilePage(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

    public void setPageIndicator(PageIndicator indicator) {
        pageIndicator = indicator;
    }

    public void setBlockLandscape(boolean blockLandscape) {
        this.blockLandscape = blockLandscape;
        // Existing pages are updated here; pages added later get the flag in distributeTiles.
        for (TilePage page : pages) {
            page.setBlockLandscape(blockLandscape);
        }
    }
}
