package com.elrorio.inet.terminal;

import java.util.LinkedList;

/**
 * The cells of a terminal screen, its {@link Cursor} and the rows that scrolled off its top
 * (up to the size of the history buffer). Rows and columns are counted from 1.
 */
public class Screen {

    private final int maxRow;
    private final int maxCol;
    private final int historySize;
    private final Cell[][] rows;
    private final LinkedList<Cell[]> history = new LinkedList<Cell[]>();
    private final Cursor cursor = new Cursor();
    private boolean originMode;

    /**
     * Creates a blank screen with a tab stop every 8 columns.
     *
     * @param rows          the number of rows;
     * @param cols          the number of columns;
     * @param historyBuffer the number of rows kept after they scroll off the top.
     */
    public Screen(int rows, int cols, int historyBuffer) {
        maxRow = rows;
        maxCol = cols;
        historySize = historyBuffer;
        this.rows = new Cell[rows][];
        for (int r = 0; r < rows; r++) {
            this.rows[r] = newRow(null);
        }
    }

    /**
     * Creates a copy of the given screen, its history and its cursor.
     */
    public Screen(Screen screen) {
        maxRow = screen.maxRow;
        maxCol = screen.maxCol;
        historySize = screen.historySize;
        rows = new Cell[maxRow][];
        for (int r = 0; r < maxRow; r++) {
            rows[r] = copyRow(screen.rows[r]);
        }
        for (Cell[] row : screen.history) {
            history.add(copyRow(row));
        }
        cursor.row = screen.cursor.row;
        cursor.column = screen.cursor.column;
        originMode = screen.originMode;
    }

    public int getMaxRow() {
        return maxRow;
    }

    public int getMaxCol() {
        return maxCol;
    }

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Erases the whole screen; the cursor stays where it is.
     */
    public void erase() {
        for (Cell[] row : rows) {
            for (Cell cell : row) cell.erase();
        }
    }

    /**
     * Erases the cells from the cursor to the given position, both included, in either direction.
     */
    public void erase(int row, int col) {
        int from = (cursor.row - 1) * maxCol + cursor.column - 1;
        int to = (row - 1) * maxCol + col - 1;
        for (int i = Math.min(from, to); i <= Math.max(from, to); i++) {
            rows[i / maxCol][i % maxCol].erase();
        }
    }

    /**
     * Erases the columns from one to another, both included, in the cursor's row.
     */
    public void eraseLine(int fromCol, int toCol) {
        for (int c = fromCol; c <= toCol; c++) {
            rows[cursor.row - 1][c - 1].erase();
        }
    }

    /**
     * Clears every tab stop.
     */
    public void clearTabs() {
        for (Cell[] row : rows) {
            for (Cell cell : row) cell.setTabstop(false);
        }
    }

    /**
     * Sets or resets origin mode; either way the cursor goes to the home position.
     */
    public void setOriginMode(boolean originMode) {
        this.originMode = originMode;
        cursor.row = 1;
        cursor.column = 1;
    }

    /**
     * Gives the text of the history and then of the screen, a line for each row, without the
     * blanks that end a row.
     */
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (Cell[] row : history) appendRow(text, row);
        for (Cell[] row : rows) appendRow(text, row);
        return text.substring(0, text.length() - 1);
    }

    private void appendRow(StringBuilder text, Cell[] row) {
        int end = row.length;
        while (end > 0 && row[end - 1].getValue() == ' ') end--;
        for (int c = 0; c < end; c++) text.append(row[c].getValue());
        text.append('\n');
    }

    /**
     * A blank row, with the tab stops of the given row or one every 8 columns.
     */
    private Cell[] newRow(Cell[] tabs) {
        Cell[] row = new Cell[maxCol];
        for (int c = 0; c < maxCol; c++) {
            row[c] = new Cell();
            row[c].setTabstop(tabs == null ? c > 0 && c % 8 == 0 : tabs[c].isTabstop());
        }
        return row;
    }

    private Cell[] copyRow(Cell[] row) {
        Cell[] copy = new Cell[row.length];
        for (int c = 0; c < row.length; c++) copy[c] = new Cell(row[c]);
        return copy;
    }

    /**
     * The position where the next character is printed.
     */
    public class Cursor {

        private int row = 1;
        private int column = 1;

        public int row() {
            return row;
        }

        public int column() {
            return column;
        }

        /**
         * Moves right, stopping at the last column.
         */
        public void moveRight(int n) {
            column = Math.min(column + n, maxCol);
        }

        /**
         * Moves left, stopping at the first column.
         */
        public void moveLeft(int n) {
            column = Math.max(column - n, 1);
        }

        /**
         * Moves to the first column of the row.
         */
        public void moveHome() {
            column = 1;
        }

        /**
         * Moves down a row; at the bottom the screen scrolls up instead, its top row going to
         * the history and a blank row coming in below.
         */
        public void scrollUp() {
            if (row < maxRow) {
                row++;
                return;
            }
            Cell[] top = rows[0];
            System.arraycopy(rows, 1, rows, 0, maxRow - 1);
            rows[maxRow - 1] = newRow(top);
            if (historySize > 0) {
                history.add(top);
                if (history.size() > historySize) history.removeFirst();
            }
        }

        /**
         * Moves up a row; at the top the screen scrolls down instead, its bottom row dropped
         * and a blank row coming in above.
         */
        public void scrollDown() {
            if (row > 1) {
                row--;
                return;
            }
            Cell[] bottom = rows[maxRow - 1];
            System.arraycopy(rows, 0, rows, 1, maxRow - 1);
            rows[0] = newRow(bottom);
        }

        /**
         * Returns the cell under the cursor.
         */
        public Cell getCell() {
            return rows[row - 1][column - 1];
        }
    }
}
