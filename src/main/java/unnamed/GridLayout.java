/*
 * Lays out a grid of sprites. The constructor sizes each column to its widest cell and each row to
 * its tallest cell. draw places each cell centred in its column and row, and draws only the cells
 * that overlap the vertical range from 0 to 176.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GridLayout extends Sprite {

    private Sprite[][] cells;
    private int rows;
    private int columns;
    private int[] colWidths;
    private int[] rowHeights;
    private int hGap;
    private int vGap;

    public GridLayout(Sprite[][] cells, int hGap, int vGap) {

        this.cells = cells;

        this.hGap = hGap;
        this.vGap = vGap;

        // Rows may differ in length; columns becomes the length of the longest row, and shorter
        // rows just leave their trailing columns empty.
        rows = this.cells.length;
        columns = 0;
        for (int i = 0; i < rows; i++) {
            if (columns < this.cells[i].length) {
                columns = this.cells[i].length;
            }
        }

        rowHeights = new int[rows];
        colWidths = new int[columns];
        for (int i = 0; i < columns; i++) {
            colWidths[i] = 0;
        }

        height = 0;
        for (int i = 0; i < rows; i++) {
            rowHeights[i] = 0;
            for (int j = 0; j < this.cells[i].length; j++) {
                Sprite s = this.cells[i][j];
                if (rowHeights[i] < s.getHeight()) {
                    rowHeights[i] = s.getHeight();
                }
                if (colWidths[j] < s.getWidth()) {
                    colWidths[j] = s.getWidth();
                }
            }
            height += rowHeights[i];
        }
        // Gaps are counted only between rows: two rows of heights 10 and 20 with vGap 4 give a
        // height of 10 + 20 + 4 = 34.
        height += (rows - 1) * this.vGap;

        width = 0;
        for (int i = 0; i < columns; i++) {
            width += colWidths[i];
        }
        width += (columns - 1) * this.hGap;
    }

    public void draw(Graphics g, int x, int y, int options) {

        // set X coordinate
        if ((options & Graphics.HCENTER) != 0) {
            x -= width / 2;
        }
        if ((options & Graphics.RIGHT) != 0) {
            x -= width;
        }
        // set Y coordinate
        if ((options & Graphics.BOTTOM) != 0) {
            y -= height;
        }

        int xx;
        int yy = y;

        for (int i = 0; i < cells.length; i++) {
            xx = x;
            for (int j = 0; j < cells[i].length; j++) {
                Sprite s = cells[i][j];
                // Cells are drawn with HCENTER at the column's midpoint, hence half the column
                // width; dy centres vertically, e.g. row height 20 and cell height 10 give dy 5.
                int dx = colWidths[j] >> 1;
                int dy = (rowHeights[i] - s.getHeight()) >> 1;
                if (s.intersects(yy + dy, 0, 176)) {
                    s.draw(g, xx + dx, yy + dy, Graphics.HCENTER | Graphics.TOP);
                }
                xx += colWidths[j] + hGap;
            }
            yy += rowHeights[i] + vGap;
        }
    }
}
