/*
 * Exercises the canvas's private board rules directly: linking two tiles, checking whether any
 * pair is left, the per-level settings table and shuffling. One MIDlet is started for the whole
 * class; lay swaps in a hand-drawn board, Phone.call reaches the private methods by reflection,
 * and path reads back the line pieces canConnect recorded. Each test lays a board or starts a
 * level first, so earlier tests leave nothing it depends on.
 */
package com.solsatia.j2me.bluetooth;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The board rules under the single-player and Bluetooth rounds, on a started canvas. */
public class RulesTest {
    static Phone phone;
    static GameCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        phone = Phone.fresh();
        canvas = phone.canvas;
    }

    /** Eight rows of eight cells: '.' empty, '#' a tile of its own kind, a letter a tile. */
    static void lay(String... rows) {
        int[][] board = new int[8][8];
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                char ch = rows[r].charAt(c);
                // '#' becomes 99, above every tile value, so it never equals a letter tile;
                // letters count up from 'A' = 1, so 'C' gives 3.
                board[r][c] = ch == '.' ? 0 : ch == '#' ? 99 : ch - 'A' + 1;
            }
        }
        canvas.board = board;
        // Rebuilt from the new board, keyed by tile value, each entry a Vector of
        // GridPosition(col, row).
        canvas.tilePositions.clear();
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                Integer value = new Integer(board[r][c]);
                // Only values 1 to 16 are indexed, so the 99s from '#' never appear here.
                if (board[r][c] != 0 && board[r][c] <= 16) {
                    if (canvas.tilePositions.get(value) == null) {
                        canvas.tilePositions.put(value, new Vector());
                    }
                    ((Vector) canvas.tilePositions.get(value)).addElement(new GridPosition(c, r));
                }
            }
        }
    }

    boolean link(int col1, int row1, int col2, int row2) throws Exception {
        // Unlike matchAPair, which passes false, this passes true as the last argument; these
        // tests then read linePieces.
        return ((Boolean) phone.call("canConnect", col1, row1, col2, row2, true)).booleanValue();
    }

    /** The path canConnect left, as col,row,shape per LinePiece. */
    static String path() {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < canvas.linePieces.size(); i++) {
            LinePiece piece = (LinePiece) canvas.linePieces.elementAt(i);
            // Pieces are joined by single spaces with no leading space, so an empty path reads "".
            s.append(i == 0 ? "" : " ").append(piece.col + "," + piece.row + "," + piece.shape);
        }
        return s.toString();
    }

    @Test
    public void canConnectLinksEqualTilesWithAtMostTwoTurns() throws Exception {
        lay("........",
            "........",
            ".##.....",
            ".#AA....",
            "........",
            "........",
            "........",
            "........");
        assertTrue("adjacent", link(2, 3, 3, 3));
        assertEquals("", path());

        lay("........",
            "########",
            "########",
            "#A..A###",
            "########",
            "########",
            "########",
            "........");
        assertTrue("straight", link(1, 3, 4, 3));
        // Piece coordinates are one less than board cells: the empty cells (2,3) and (3,3) between
        // the two A's read as 1,2 and 2,2.
        assertEquals("1,2,1 2,2,1", path());

        lay("........",
            "........",
            "..A.....",
            "........",
            "....A...",
            "........",
            "........",
            "........");
        assertTrue("one turn", link(2, 2, 4, 4));
        // The pieces stand for board cells (2,4), (2,3) and (3,4): down from (2,2), then right to
        // (4,4).
        assertEquals("1,3,4 1,2,2 2,3,1", path());

        lay("........",
            "........",
            ".A......",
            ".#......",
            ".#......",
            ".A......",
            "........",
            "........");
        assertTrue("two turns through the border", link(1, 2, 1, 5));
        // Column -1 is board column 0, the open border. The path runs along it from row 2 to row
        // 5, around the two walls at column 1.
        assertEquals("-1,1,6 -1,4,4 -1,2,2 -1,3,2", path());
    }

    @Test
    public void canConnectRefusesBlockedPathsAndUnequalTiles() throws Exception {
        lay("........",
            "########",
            "########",
            "###A#A##",
            "########",
            "########",
            "########",
            "........");
        // The wall at (4,3) blocks the straight line and every other route is filled in, so
        // nothing is recorded.
        assertFalse("walled in", link(3, 3, 5, 3));
        assertEquals("", path());

        lay("........",
            ".A......",
            "########",
            "########",
            "########",
            "########",
            ".A######",
            "........");
        // Row 1, row 7 and the border are open, but no route between (1,1) and (1,6) fits in two
        // turns.
        assertFalse("three turns needed", link(1, 1, 1, 6));

        lay("........",
            ".AB.....",
            "........",
            "........",
            "........",
            "........",
            "........",
            "........");
        assertFalse("unequal tiles", link(1, 1, 2, 1));
    }

    @Test
    public void hasPairLeftOnlyWhenAPairCanBeLinked() throws Exception {
        lay("........",
            "########",
            "########",
            "###A#A##",
            "########",
            "########",
            "########",
            "........");
        assertEquals(Boolean.FALSE, phone.call("hasPairLeft"));
        // The board is indexed [row][col], so this clears column 4 of row 3, the wall between the
        // two A's, and opens a straight line.
        canvas.board[3][4] = 0;
        assertEquals(Boolean.TRUE, phone.call("hasPairLeft"));
    }

    @Test
    public void startLevelTakesTheLastTableEntryPastTheEnd() throws Exception {
        // Each row lists a level, then the tileKinds, countdownInterval and minMatchGap it must
        // set. Level 120 lies past the table and must get the same settings as level 11.
        int[][] expected = { { 9, 12, 2, 45 }, { 11, 12, 1, 45 }, { 120, 12, 1, 45 } };
        for (int i = 0; i < expected.length; i++) {
            canvas.level = expected[i][0];
            phone.call("startLevel", expected[i][0]);
            // Puts screenState back to -2, the intro screen the fresh phone was left on.
            canvas.screenState = -2;
            assertEquals(expected[i][1], canvas.tileKinds);
            assertEquals(expected[i][2], canvas.countdownInterval);
            assertEquals(expected[i][3], canvas.minMatchGap);
            assertEquals(36, canvas.activeTiles);
        }
        // Starting level 120 leaves the level capped at 99.
        assertEquals("the level stops at 99", 99, canvas.level);
    }

    @Test
    public void shufflePiecesKeepsEveryTile() throws Exception {
        canvas.level = 0;
        phone.call("startLevel", 0);
        canvas.screenState = -2;
        // Two blanked cells check that shuffling keeps empty cells where they are.
        canvas.board[1][1] = 0;
        canvas.board[6][6] = 0;
        int[] before = census(canvas.board);
        boolean[][] filled = filled(canvas.board);
        phone.call("shufflePieces");
        assertArrayEquals(before, census(canvas.board));
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                assertEquals(filled[r][c], canvas.board[r][c] != 0);
            }
        }
        for (int value = 1; value <= 16; value++) {
            Vector cells = (Vector) canvas.tilePositions.get(new Integer(value));
            assertEquals("cells of " + value, before[value], cells == null ? 0 : cells.size());
            for (int i = 0; cells != null && i < cells.size(); i++) {
                GridPosition cell = (GridPosition) cells.elementAt(i);
                assertEquals(value, canvas.board[cell.y][cell.x]);
            }
        }
    }

    static int[] census(int[][] board) {
        // Indexed by tile value, so every cell must hold 0 to 16; a board from lay with '#' (99)
        // would throw.
        int[] count = new int[17];
        for (int r = 0; r < board.length; r++) {
            for (int c = 0; c < board[r].length; c++) {
                count[board[r][c]]++;
            }
        }
        // Empty cells are counted at index 0 and then zeroed, so the counts cover tiles only.
        count[0] = 0;
        return count;
    }

    static boolean[][] filled(int[][] board) {
        boolean[][] filled = new boolean[8][8];
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                filled[r][c] = board[r][c] != 0;
            }
        }
        return filled;
    }
}
