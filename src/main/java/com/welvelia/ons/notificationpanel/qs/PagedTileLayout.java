/*
 * A ViewPager that spreads tile records over as many TilePage grids as they need and pages between
 * them. addTile, removeTile and updateResources only set pendingRebuild and request layout.
 * onMeasure then does the rebuild through distributeRecords, which resizes the page list in
 * updatePageCount, re-syncs the PageIndicator and adapter, and refills the pages in order. The
 * adapter reverses page order in RTL, and setCurrentItem and getCurrentPageNumber apply the same
 * mirroring, so callers work with logical page numbers. Only attached pages listen, and only the
 * current page is selected, and only while fully expanded.
 */
package com.welvelia.ons.notificationpanel.qs;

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

public class PagedTileLayout extends ViewPager implements QSPanel.TileListener {
	/**
	 * An ease-out cubic curve: t = 0.5 becomes -0.5, and -0.125 + 1 gives 0.875.
	 */
	private static final android.view.animation.Interpolator SCROLL_INTERPOLATOR = new Interpolator() {
		public float getInterpolation(float t) {
			t -= 1.0f;
			return t * t * t + 1.0f;
		}
	};

	/**
	 * Tiles are kept in insertion order. Capacity and row count are read from tilePages.get(0), so
	 * that page must exist.
	 */
	private final ArrayList<QSPanel.TileRecord> records = new ArrayList<>();
	private final ArrayList<TilePage> tilePages = new ArrayList<>();
	private boolean pendingRebuild = false;
	private Scroller scroller;
	private boolean listening;
	/**
	 * Page to jump to after the next change in page count. -1 means none is pending.
	 */
	private int pendingPage = -1;
	/**
	 * Height from the previous measure. -1 forces a check on the first pass.
	 */
	private int lastHeight = -1;
	private int orientation;
	private float expansion;

	private PageIndicator pageIndicator;
	private PageListener pageListener;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Creates the first page here, before any layout, because capacity and rows are read from
		// it.
		tilePages.add((TilePage) LayoutInflater.from(getContext()).inflate(R.layout.qs_paged_page, this, false));
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean hasOverlappingRendering() {
		return false;
	}

	public PagedTileLayout(android.content.Context context, AttributeSet attrs) {
		super(context, attrs);

		scroller = new Scroller(context, SCROLL_INTERPOLATOR);

		setAdapter(adapter);
		setOnPageChangeListener(new ViewPager.n() {
			@Override
			public void a(int position, float positionOffset, int positionOffsetPixels) {
				if (pageIndicator == null) return;
				// For example, position 1 with offset 0.4 passes 1.4, which the indicator rounds
				// to page 1.
				pageIndicator.setLocation(position + positionOffset);
			}

			@Override
			public void b(int position) {
				// Selection is updated even without an indicator, but the listener is told only
				// when an indicator is set.
				updateSelectedPage();
				if (pageIndicator == null) return;
				if (pageListener != null) {
					final boolean rtl = isLayoutRtl();
					// With 3 pages in RTL, view position 0 is logical page 2.
					final int adapterPosition = rtl ? (tilePages.size() - 1 - position) : position;
					final boolean isFirstPage = adapterPosition == 0;
					pageListener.onPageChanged(tilePages.get(adapterPosition), isFirstPage);
				}
			}
		});
		setCurrentItem(0, false);
		orientation = getResources().getConfiguration().orientation;
		layoutDirection = getLayoutDirection();
	}

	public void setPageIndicator(PageIndicator indicator) {
		pageIndicator = indicator;
	}

	public void setPageListener(PageListener pageListener) {
		this.pageListener = pageListener;
		// In LTR the listener is told about the first page at once. tilePages must already hold a
		// page, so this call has to come after inflation.
		if (!isLayoutRtl()) {
			this.pageListener.onPageChanged(tilePages.get(0), true);
		}
	}

	private int layoutDirection;

	@Override
	public void setCurrentItem(int page, boolean animate) {
		final int adapterCount = adapter.getCount();
		// For example, with 3 pages in RTL, logical page 0 becomes item 2.
		if (isLayoutRtl()) {
			super.setCurrentItem(adapterCount - 1 - page, animate);
		} else {
			super.setCurrentItem(page, animate);
		}
	}

	@Override
	public void onRtlPropertiesChanged(int layoutDirection) {
		super.onRtlPropertiesChanged(layoutDirection);
		// Re-setting the adapter makes the pager rebuild its pages in the new order. pendingPage =
		// 0 re-applies page 0 after the next change in page count.
		if (this.layoutDirection != layoutDirection) {
			this.layoutDirection = layoutDirection;
			setAdapter(adapter);
			setCurrentItem(0, false);
			pendingPage = 0;
		}
	}

	/**
	 * Return the index of the currently displayed page.
	 * <p>
	 * When RTL, this may be different than the View position.
	 */
	private int getCurrentPageNumber() {
		final int currentItem = getCurrentItem();
		final int pageNumber = (layoutDirection == LAYOUT_DIRECTION_RTL) ? tilePages.size() - 1 - currentItem : currentItem;
		return pageNumber;
	}

	@Override
	public void removeTile(QSPanel.TileRecord record) {
		// A rebuild is requested only if the record was actually present.
		if (records.remove(record)) {
			pendingRebuild = true;
			requestLayout();
		}
	}

	@Override
	public void addTile(QSPanel.TileRecord record) {
		records.add(record);
		pendingRebuild = true;
		requestLayout();
	}

	private void distributeRecords() {
		updatePageCount();
		// Every page is filled to the capacity of the first page.
		final int NR = tilePages.get(0).getTileCapacity();
		final int N = records.size();
		// Fill each page up to its capacity before moving on to the next one.
		for (int i = 0, index = 0; i < N; i++) {
			final QSPanel.TileRecord r = records.get(i);
			// A page is skipped once it reaches capacity. With capacity 4 and 9 records, the pages
			// hold 4, 4 and 1.
			if (tilePages.get(index).records.size() == NR) index++;
			tilePages.get(index).addTile(r);
		}
	}

	private void updatePageCount() {
		final int count = records.size();
		// This is ceil(count / capacity), with a minimum of 1. With capacity 4: 9 records gives 2
		// + 1 = 3, 8 gives 2 + 0 = 2, and 0 or 4 gives 1.
		final int NP = Math.max(count / tilePages.get(0).getTileCapacity(), 1) + (count > tilePages.get(0).getTileCapacity() ? 1 - (count % tilePages.get(0).getTileCapacity() == 0 ? 1 : 0) : 0);
		final int N = tilePages.size();
		for (int i = 0; i < N; i++) {
			tilePages.get(i).removeAllViews();
		}
		if (N != NP) {
			while (tilePages.size() < NP) {
				tilePages.add((TilePage) LayoutInflater.from(getContext()).inflate(R.layout.qs_paged_page, this, false));
			}
			while (tilePages.size() > NP) {
				tilePages.remove(tilePages.size() - 1);
			}
			// setPageIndicator must have been called before the page count first changes, because
			// this call has no null check.
			pageIndicator.setNumPages(tilePages.size());
			// Re-setting the adapter makes the pager instantiate pages again for the new count.
			setAdapter(adapter);
			adapter.notifyDataSetChanged();
			if (pendingPage != -1) {
				setCurrentItem(pendingPage, false);
				pendingPage = -1;
			}
		}
	}

    private final PagerAdapter adapter = new PagerAdapter() {
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			// Runs after removal so the detached page stops listening.
			updateListening();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (isLayoutRtl()) {
				position = tilePages.size() - 1 - position;
			}
			final ViewGroup view = tilePages.get(position);
			// A page can still be attached from an earlier adapter pass, and a view can have only
			// one parent.
			if (view.getParent() != null) {
				container.removeView(view);
			}
			container.addView(view);
			updateListening();
			return view;
		}

		@Override
		public int getCount() {
			return tilePages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	};

	private void updateListening() {
		for (TilePage tilePage : tilePages) {
			// A page listens only while it is attached and the layout is listening.
			tilePage.setListening(tilePage.getParent() != null && listening);
		}
	}

	@Override
	public void setListening(boolean listening) {
		if (this.listening == listening) return;
		this.listening = listening;
		updateListening();
	}

	public void setExpansion(float expansion) {
		this.expansion = expansion;
		updateSelectedPage();
	}

	private void updateSelectedPage() {
		// Mid-expansion leaves selection unchanged, so selection settles only at 0 or 1.
		if ((expansion > 0 && expansion < 1)) {
			return;
		}
		final boolean expanded = expansion == 1;
		final int NP = tilePages.size();
		final int pageNumber = getCurrentPageNumber();
		for (int i = 0; i < NP; i++) {
			tilePages.get(i).setSelected(i == pageNumber && expanded);
		}
	}

	@Override
	public int getOffsetTop(QSPanel.TileRecord r) {
		final ViewGroup p = (ViewGroup) r.tileView.getParent();
		// The tile's parent is its page, so the offset is the page's top plus this view's top. A
		// detached tile gives 0.
		return p == null ? 0 : p.getTop() + getTop();
	}

	/**
	 * Updates every page and triggers a relayout if any of them changed.
	 *
	 * @return true if any page has changed.
	 */
	@Override
	public boolean updateResources() {
		boolean changed = false;
		for (int i = 0; i < tilePages.size(); i++) {
			// Uses |= rather than || so every page updates, even after one has already reported a
			// change.
			changed |= tilePages.get(i).updateResources();
		}
		if (changed) {
			pendingRebuild = true;
			requestLayout();
		}
		return changed;
	}

	@Override
	public void computeScroll() {
		// While the scroller runs, its current X drives the scroll and another frame is scheduled,
		// and the superclass step is skipped for that frame.
		if (!scroller.isFinished() && scroller.computeScrollOffset()) {
			b(this.getScrollX() - scroller.getCurrX());
			postInvalidateOnAnimation();
			return;
		}
		if (e()) {
			c();
			setOffscreenPageLimit(1);
		}
		super.computeScroll();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Rows and records are recomputed only when a rebuild is pending or the available height
		// has changed.
		if (pendingRebuild || lastHeight != MeasureSpec.getSize(heightMeasureSpec)) {
			lastHeight = MeasureSpec.getSize(heightMeasureSpec);
			if (tilePages.get(0).updateMaxRows(records.size()) || pendingRebuild) {
				pendingRebuild = false;
				distributeRecords();
			}
			// Copies page 0's row count to every page so all pages share one capacity.
			final int rows = tilePages.get(0).rows;
			final int N = tilePages.size();
			for (int i = 0; i < N; i++) {
				tilePages.get(i).rows = rows;
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Wraps the tallest page instead of filling the spec. For example, pages of 300 and 420 px
		// give 420.
		int height = 0;
		for (int i = 0, N = getChildCount(); i < N; i++) {
			int h = getChildAt(i).getMeasuredHeight();
			if (h > height) {
				height = h;
			}
		}
		setMeasuredDimension(getMeasuredWidth(), height);
	}

	public int getColumnCount() {
		if (tilePages.size() == 0) {
			return 0;
		} else {
			return tilePages.get(0).columns;
		}
	}

	public void setHorizontalSpacing(int horizontalSpacing) {
		for (TilePage tilePage : tilePages) {
			tilePage.setHorizontalSpacing(horizontalSpacing);
		}
		// Spacing changes go through updateResources, so a page that changes triggers a rebuild.
		updateResources();
	}

	public void setVerticalSpacing(int verticalSpacing) {
		for (TilePage tilePage : tilePages) {
			tilePage.setVerticalSpacing(verticalSpacing);
		}
		updateResources();
	}

	@Override
	protected void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only a real change of orientation resets to page 0 and sets pendingPage.
		if ((orientation == newConfig.orientation)) return;
		orientation = newConfig.orientation;
		setCurrentItem(0, false);
		pendingPage = 0;
	}

	public interface PageListener {
		void onPageChanged(TilePage page, boolean isFirst);
	}

	public static class TilePage extends TileLayout {
		public TilePage(android.content.Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public int getTileCapacity() {
			// Kept at least 1 so updatePageCount never divides by zero. For example, 4 columns and
			// 0 rows give 1.
			return Math.max(columns * rows, 1);
		}

		/**
		 * Returns the page's own list, not a copy.
		 */
		public ArrayList<QSPanel.TileRecord> getRecordsIterator() {
			return records;
		}
	}

}
