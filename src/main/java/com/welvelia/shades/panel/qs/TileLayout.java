/*
 * Lays out tile views in a grid and keeps the records list, the child views and each tile's
 * listening state in step through addTile, removeTile, removeAllViews and setListening.
 * updateResources chooses the column and row counts, onMeasure derives the cell width and total
 * height from them, and onLayout places records row by row, mirrored for right-to-left layouts.
 * Only the first columns*rows records receive a position.
 */
package com.welvelia.shades.panel.qs;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.ArrayList;

import settings.AppSettings;

public class TileLayout extends ViewGroup implements QSPanel.TileContainer {

    public int rows = 1;
    public int columns;
    public final ArrayList<QSPanel.TileRecord> records = new ArrayList<>();
    public boolean listening;

    public int cellWidth;
    public int cellHeight;
    public int horizontalGap;
    public int verticalGap;
    public int bottomPadding;

    public boolean largeScreenMode;

    /**
     * Field initializers run before the constructor body, so the updateResources call in the
     * constructor already sees these settings-based limits.
     */
    public int maxRows = AppSettings.numRows;
    public int minColumns = AppSettings.numColumns;
    public boolean fixedRows;

    public TileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusableInTouchMode(true);
        updateResources();
    }

    public void setBlockLandscape(boolean block) {
        blockLandscape = block;
    }

    public boolean blockLandscape;

    @Override
    public boolean updateResources() {
        Resources res = getResources();
        int columns = minColumns;
        int rows = maxRows;
        // When landscape is not blocked and the boolean resource is set, columns become at least 7
        // and rows are capped by an integer resource. Otherwise the settings values are used as
        // they are.
        if (!blockLandscape && res.getBoolean(2131034119)) {
            columns = Math.max(columns, 7);
            rows = Math.min(rows, res.getInteger(2131427375));
            largeScreenMode = true;
        } else {
            largeScreenMode = false;
        }

        cellHeight = res.getDimensionPixelSize(2131166194);
        horizontalGap = res.getDimensionPixelSize(2131166195);
        verticalGap = res.getDimensionPixelSize(2131166199);
        bottomPadding = res.getDimensionPixelSize(2131166197);
        // The return value reports only a change in grid shape. Cell sizes are refreshed on every
        // call without triggering a layout.
        if (this.columns == columns && this.rows == rows) {
            return false;
        }
        this.columns = columns;
        this.rows = rows;
        requestLayout();
        return true;
    }

    public void addTileView(QSPanel.TileRecord tile) {
        addView(tile.tileView);
    }

    @Override
    public final boolean hasOverlappingRendering() {
        return false;
    }

    public ArrayList<QSPanel.TileRecord> getRecordsIterator() {
        return records;
    }

    @Override
    public final int getOffsetTop(QSPanel.TileRecord tileRecord) {
        return 0;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutTiles(records.size());
    }

    public int getColumnLeft(int column) {
        // Each column starts one cell plus one gap further right, offset by half a gap. With
        // cellWidth 100 and gap 8, column 2 starts at 220.
        return (cellWidth + horizontalGap) * column + horizontalGap / 2;
    }

    public final void layoutTiles(int visibleCount) {
        final boolean isRtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        int row = 0, column = 0;
        final int numTiles = visibleCount;
        final int maxTiles = columns * rows;
        // Walks records in order and wraps to the next row when column reaches the column count,
        // so with 4 columns the fifth record goes to row 1, column 0. Records marked GONE still
        // take a cell here, and in right-to-left layouts column 0 maps to the rightmost slot.
        for (int i = 0; i < Math.min(numTiles, maxTiles); ++i, ++column) {
            if (column == this.columns) {
                column = 0;
                ++row;
            }
            final QSPanel.TileRecord tileRecord = this.records.get(i);
            final int top = ((cellHeight + verticalGap) * row);
            final int leftBounds = getColumnLeft(isRtl ? columns - column - 1 : column);
            final int rightBounds = leftBounds + cellWidth;
            final int bottomBounds = top + tileRecord.tileView.getMeasuredHeight();

            tileRecord.tileView.layout(leftBounds, top, rightBounds, bottomBounds);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final ArrayList<QSPanel.TileRecord> records = this.records;
        final int numTiles = records.size();
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // Without a height limit, rows become the ceiling of tiles/columns; for example, 10
            // tiles in 4 columns give 3.
            rows = (numTiles + columns - 1) / columns;
        }
        // Subtracts one gap per column from the width and splits the rest evenly: 440 wide, gap 8
        // and 4 columns give 102.
        cellWidth = (width - horizontalGap * (columns)) / columns;
        for (QSPanel.TileRecord record : records) {
            if (record.tileView.getVisibility() == GONE) {
                continue;
            }
            record.tileView.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        }
        // bottomPadding is added here and subtracted again below. For a positive row count the
        // measured height is therefore rows cells plus rows-1 gaps; for example, 3 rows of 100
        // with gap 10 give 320.
        int height = ((rows == 0) ? 0 : ((cellHeight + verticalGap) * rows + bottomPadding
                - verticalGap));
        if (height < 0) height = 0;
        setMeasuredDimension(width, height - bottomPadding);
    }

    @Override
    public final void removeTile(QSPanel.TileRecord record) {
        records.remove(record);
        // Stops the tile listening before its view is detached.
        record.tile.setListening(this, false);
        removeView(record.tileView);
    }

    @Override
    public final void removeAllViews() {
        for (QSPanel.TileRecord record : records) {
            record.tile.setListening(this, false);
        }
        records.clear();
        super.removeAllViews();
    }

    @Override
    public final void addTile(QSPanel.TileRecord record) {
        records.add(record);
        // A new tile starts listening only if the layout currently is.
        record.tile.setListening(this, listening);
        addTileView(record);
    }

    @Override
    public void setListening(boolean listening) {
        // Only a change of state is pushed to the tiles.
        if (this.listening == listening) return;
        this.listening = listening;
        for (QSPanel.TileRecord record : records) {
            record.tile.setListening(this, this.listening);
        }
    }
    
}
