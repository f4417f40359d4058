package com.solsatia.j2me.bluetooth;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener
{
    int gridWidth;
    int gridHeight;
    int[][] board;
    int blinkInterval;
    Vector deviceList;
    Hashtable imageCache2;

    // Checks whether the two tiles can be linked by a path with at most two turns;
    // when showLine is set, the pieces of that path are collected in deviceList.
    private boolean canConnect(int col1, int row1, int col2, int row2, boolean showLine)
    {
        // flag is reused by every sub-check and is reset before each one. The initial true value
        // only matters for the first straight-run test.
        boolean flag = true;

        // Only tiles with equal values can pair. A cell that holds 0 is taken as empty throughout
        // this method.
        if(board[row1][col1] != board[row2][col2]) return false;

        // Any path from an earlier call is cleared, so a false result, or a true result with
        // showLine off, leaves the list empty.
        deviceList.removeAllElements();
        // Tiles that touch side by side or one above the other are linked with no line to draw, so
        // the list is left empty.
        if((col1 == col2 && (row1 == row2 + 1 || row1 == row2 - 1)) || (row1 == row2 && (col1 == col2 + 1 || col1 == col2 - 1)))
        {
            deviceList.removeAllElements();
            return true;
        }

        // Same column: first try the straight vertical run. After that, try U-shapes that turn out
        // to another column and back.
        if(col1 == col2)
        {
            // Cells strictly between the two rows must all be empty. The endpoint tiles themselves
            // are not checked here.
            for(int i = Math.min(row1, row2) + 1; i < Math.max(row1, row2); i++)
                if(board[i][col1] != 0)
                {
                    flag = false;
                    break;
                }

            if(flag)
            {
                if(showLine)
                    for(int i = Math.min(row1, row2) + 1; i < Math.max(row1, row2); i++) deviceList.addElement(new LinePiece(col1 - 1, i - 1, 2));
                return true;
            }

            // Search left for a column where both row cells are empty and the run between the rows
            // is clear. The scan stops at the first column where either row cell is occupied,
            // because no horizontal leg can pass it.
            for(int j = col1 - 1; j >= 0 && (board[row1][j] == 0 && board[row2][j] == 0); j--)
            {
                flag = true;
                for(int k = Math.min(row1, row2) + 1; k < Math.max(row1, row2); k++)
                    if(board[k][j] != 0)
                    {
                        flag = false;
                        break;
                    }

                if(flag)
                {
                    if(showLine)
                    {
                        // Corner codes 6 and 4 mark the top and bottom turns of a leftward U.
                        // Codes 5 and 3 below mark a rightward U. Code 2 is a vertical segment and
                        // code 1 is a horizontal one.
                        deviceList.addElement(new LinePiece(j - 1, Math.min(row1, row2) - 1, 6));
                        deviceList.addElement(new LinePiece(j - 1, Math.max(row1, row2) - 1, 4));

                        for(int i = Math.min(row1, row2) + 1; i < Math.max(row1, row2); i++) deviceList.addElement(new LinePiece(j - 1, i - 1, 2));

                        for(int l = j + 1; l < col1; l++)
                        {
                            deviceList.addElement(new LinePiece(l - 1, row1 - 1, 1));
                            deviceList.addElement(new LinePiece(l - 1, row2 - 1, 1));
                        }
                    }
                    return true;
                }
            }

            // This is the same U-shaped search to the right. It is bounded by gridWidth - 1.
            for(int col = col1 + 1; col <= gridWidth - 1 && (board[row1][col] == 0 && board[row2][col] == 0); col++)
            {
                flag = true;
                for(int row = Math.min(row1, row2) + 1; row < Math.max(row1, row2); row++)
                    if(board[row][col] != 0)
                    {
                        flag = false;
                        break;
                    }

                if(flag)
                {
                    // Every LinePiece subtracts 1 from the board index, so the overlay grid is
                    // offset by one cell from board; index 3 on board becomes 2 in the overlay.
                    // Keep this shift if pieces are added anywhere else.
                    if(showLine)
                    {
                        deviceList.addElement(new LinePiece(col - 1, Math.min(row1, row2) - 1, 5));
                        deviceList.addElement(new LinePiece(col - 1, Math.max(row1, row2) - 1, 3));

                        for(int row = Math.min(row1, row2) + 1; row < Math.max(row1, row2); row++) deviceList.addElement(new LinePiece(col - 1, row - 1, 2));

                        for(int c = col1 + 1; c < col; c++)
                        {
                            deviceList.addElement(new LinePiece(c - 1, row1 - 1, 1));
                            deviceList.addElement(new LinePiece(c - 1, row2 - 1, 1));
                        }
                    }
                    return true;
                }
            }

        } else
            if(row1 == row2)
            {
                // Cells strictly between the two columns must all be empty for a direct horizontal
                // link.
                for(int k = Math.min(col1, col2) + 1; k < Math.max(col1, col2); k++)
                    if(board[row1][k] != 0)
                    {
                        flag = false;
                        break;
                    }

                if(flag)
                {
                    if(showLine)
                        for(int c = Math.min(col1, col2) + 1; c < Math.max(col1, col2); c++) deviceList.addElement(new LinePiece(c - 1, row1 - 1, 1));
                    return true;
                }

                // Scan upward for a row where both column cells are empty. The scan stops at the
                // first blocked column cell.
                for(int row = row1 - 1; row >= 0 && (board[row][col1] == 0 && board[row][col2] == 0); row--)
                {
                    flag = true;
                    for(int col = Math.min(col1, col2) + 1; col < Math.max(col1, col2); col++)
                        if(board[row][col] != 0)
                        {
                            flag = false;
                            break;
                        }

                    if(flag)
                    {
                        if(showLine)
                        {
                            deviceList.addElement(new LinePiece(Math.min(col1, col2) - 1, row - 1, 6));
                            deviceList.addElement(new LinePiece(Math.max(col1, col2) - 1, row - 1, 5));

                            for(int col = Math.min(col1, col2) + 1; col < Math.max(col1, col2); col++) deviceList.addElement(new LinePiece(col - 1, row - 1, 1));

                            for(int r = row + 1; r < row1; r++)
                            {
                                deviceList.addElement(new LinePiece(col1 - 1, r - 1, 2));
                                deviceList.addElement(new LinePiece(col2 - 1, r - 1, 2));
                            }
                        }
                        return true;
                    }
                }

                // Scan downward, bounded by gridHeight - 1.
                for(int row = row1 + 1; row <= gridHeight - 1 && (board[row][col1] == 0 && board[row][col2] == 0); row++)
                {
                    flag = true;
                    for(int col = Math.min(col1, col2) + 1; col < Math.max(col1, col2); col++)
                        if(board[row][col] != 0)
                        {
                            flag = false;
                            break;
                        }

                    if(flag)
                    {
                        if(showLine)
                        {
                            deviceList.addElement(new LinePiece(Math.min(col1, col2) - 1, row - 1, 4));
                            deviceList.addElement(new LinePiece(Math.max(col1, col2) - 1, row - 1, 3));

                            for(int col = Math.min(col1, col2) + 1; col < Math.max(col1, col2); col++)
                                deviceList.addElement(new LinePiece(col - 1, row - 1, 1));

                            for(int r = row1 + 1; r < row; r++)
                            {
                                deviceList.addElement(new LinePiece(col1 - 1, r - 1, 2));
                                deviceList.addElement(new LinePiece(col2 - 1, r - 1, 2));
                            }
                        }
                        return true;
                    }
                }

            } else
            {
                // Different row and column: search for L- and Z-shapes. Each shape has a vertical
                // leg in some column j and horizontal legs along row1 and row2.
                if(col1 < col2)
                {
                    // Start at col1 itself so that a path going straight down or up from the first
                    // tile is considered.
                    for(int j = col1; j <= gridWidth - 1; j++)
                        if((j == col1 && board[row2][j] == 0) || (j == col2 && board[row1][j] == 0) || (board[row1][j] == 0 && board[row2][j] == 0))
                        {
                            flag = true;
                            // The vertical leg in column j must be clear between the two rows. The
                            // endpoints are excluded.
                            for(int row = Math.min(row1, row2) + 1; row < Math.max(row1, row2); row++)
                                if(board[row][j] != 0)
                                {
                                    flag = false;
                                    break;
                                }

                            if(flag)
                            {
                                // When j reaches col2, the path is a single L-turn: across row1
                                // and then down or up column col2. That path has no second
                                // horizontal leg to check.
                                if(j == col2)
                                {
                                    if(showLine)
                                    {
                                        if(row1 < row2) deviceList.addElement(new LinePiece(j - 1, row1 - 1, 5));
                                        else deviceList.addElement(new LinePiece(j - 1, row1 - 1, 3));

                                        for(int k = Math.min(row1, row2) + 1; k < Math.max(row1, row2); k++)
                                            deviceList.addElement(new LinePiece(j - 1, k - 1, 2));

                                        for(int i = col1 + 1; i < j; i++) deviceList.addElement(new LinePiece(i - 1, row1 - 1, 1));
                                    }
                                    return true;
                                }
                                flag = true;
                                // The second horizontal leg runs along row2 from column j to col2.
                                // The test skips col2 itself because that cell holds the target
                                // tile.
                                for(int l = Math.min(j, col2) + 1; l < Math.max(j, col2); l++)
                                    if(l != col2 && board[row2][l] != 0)
                                    {
                                        flag = false;
                                        break;
                                    }

                                if(flag)
                                {
                                    if(showLine)
                                    {
                                        if(row1 < row2)
                                        {
                                            // A corner piece goes in row1 only when the turn lies
                                            // beyond the start tile. When j == col1, the vertical
                                            // leg starts at the tile, so there is no corner.
                                            if(j != col1) deviceList.addElement(new LinePiece(j - 1, row1 - 1, 5));
                                            if(col2 < j) deviceList.addElement(new LinePiece(j - 1, row2 - 1, 3));
                                            else deviceList.addElement(new LinePiece(j - 1, row2 - 1, 4));
                                        } else
                                        {
                                            if(col2 < j) deviceList.addElement(new LinePiece(j - 1, row2 - 1, 5));
                                            else deviceList.addElement(new LinePiece(j - 1, row2 - 1, 6));
                                            if(col1 != j) deviceList.addElement(new LinePiece(j - 1, row1 - 1, 3));
                                        }

                                        for(int row = Math.min(row1, row2) + 1; row < Math.max(row1, row2); row++)
                                            deviceList.addElement(new LinePiece(j - 1, row - 1, 2));

                                        // The horizontal run along row1 fills the cells strictly
                                        // between col1 and j. When j == col1, it adds nothing.
                                        for(int c = Math.min(j, col1) + 1; c < Math.max(j, col1); c++)
                                            deviceList.addElement(new LinePiece(c - 1, row1 - 1, 1));

                                        for(int c = Math.min(j, col2) + 1; c < Math.max(j, col2); c++)
                                            deviceList.addElement(new LinePiece(c - 1, row2 - 1, 1));
                                    }
                                    return true;
                                }
                            }
                        } else
                            if(j != col1 && board[row1][j] != 0) break;

                    // This scans columns to the left of col1 for a U or Z shape that goes outside
                    // the span between the two tiles. Because col < col1 < col2, neither endpoint
                    // case applies, so both row cells must be empty.
                    for(int col = col1 - 1; col >= 0; col--)
                        if((col == col1 && board[row2][col] == 0) || (col == col2 && board[row1][col] == 0) || (board[row1][col] == 0 && board[row2][col] == 0))
                        {
                            flag = true;
                            for(int row = Math.min(row1, row2) + 1; row < Math.max(row1, row2); row++)
                                if(board[row][col] != 0)
                                {
                                    flag = false;
                                    break;
                                }

                            if(flag)
                            {
                                flag = true;
                                for(int c = Math.min(col, col2) + 1; c < Math.max(col, col2); c++)
                                    if(c != col2 && board[row2][c] != 0)
                                    {
                                        flag = false;
                                        break;
                                    }

                                if(flag)
                                {
                                    if(showLine)
                                    {
                                        if(row1 < row2)
                                        {
                                            deviceList.addElement(new LinePiece(col - 1, row1 - 1, 6));
                                            deviceList.addElement(new LinePiece(col - 1, row2 - 1, 4));
                                        } else
                                        {
                                            deviceList.addElement(new LinePiece(col - 1, row2 - 1, 6));
                                            deviceList.addElement(new LinePiece(col - 1, row1 - 1, 4));
                                        }

                                        for(int row = Math.min(row1, row2) + 1; row < Math.max(row1, row2); row++)
                                            deviceList.addElement(new LinePiece(col - 1, row - 1, 2));

                                        for(int c = Math.min(col, col1) + 1; c < Math.max(col, col1); c++)
                                            deviceList.addElement(new LinePiece(c - 1, row1 - 1, 1));

                                        for(int c = Math.min(col, col2) + 1; c < Math.max(col, col2); c++)
                                            deviceList.addElement(new LinePiece(c - 1, row2 - 1, 1));
                                    }
                                    return true;
                                }
                            }
                        } else
                            if(col != col1 && board[row1][col] != 0) break;

                } else
                    if(col1 > col2)
                    {
                        // This mirrors the col1 < col2 search. It scans from col1 toward column 0
                        // and takes an L-turn when the scan reaches col2.
                        for(int col = col1; col >= 0; col--)
                            if((col == col1 && board[row2][col] == 0) || (col == col2 && board[row1][col] == 0) || (board[row1][col] == 0 && board[row2][col] == 0))
                            {
                                flag = true;
                                for(int row = Math.min(row1, row2) + 1; row < Math.max(row1, row2); row++)
                                    if(board[row][col] != 0)
                                    {
                                        flag = false;
                                        break;
                                    }

                                if(flag)
                                {
                                    if(col == col2)
                                    {
                                        if(showLine)
                                        {
                                            if(row1 < row2) deviceList.addElement(new LinePiece(col - 1, row1 - 1, 6));
                                            else deviceList.addElement(new LinePiece(col - 1, row1 - 1, 4));

                                            for(int row = Math.min(row1, row2) + 1; row < Math.max(row1, row2); row++)
                                                deviceList.addElement(new LinePiece(col - 1, row - 1, 2));

                                            for(int c = col + 1; c < col1; c++) deviceList.addElement(new LinePiece(c - 1, row1 - 1, 1));
                                        }
                                        return true;
                                    }
                                    flag = true;
                                    for(int l = Math.min(col, col2) + 1; l < Math.max(col, col2); l++)
                                        if(l != col2 && board[row2][l] != 0)
                                        {
                                            flag = false;
                                            break;
                                        }

                                    if(flag)
                                    {
                                        if(showLine)
                                        {
                                            if(row1 < row2)
                                            {
                                                if(col != col1) deviceList.addElement(new LinePiece(col - 1, row1 - 1, 6));
                                                if(col2 < col) deviceList.addElement(new LinePiece(col - 1, row2 - 1, 3));
                                                else deviceList.addElement(new LinePiece(col - 1, row2 - 1, 4));
                                            } else
                                            {
                                                if(col2 < col) deviceList.addElement(new LinePiece(col - 1, row2 - 1, 5));
                                                else deviceList.addElement(new LinePiece(col - 1, row2 - 1, 6));
                                                if(col1 != col) deviceList.addElement(new LinePiece(col - 1, row1 - 1, 4));
                                            }

                                            for(int row = Math.min(row1, row2) + 1; row < Math.max(row1, row2); row++)
                                                deviceList.addElement(new LinePiece(col - 1, row - 1, 2));

                                            for(int c = Math.min(col, col1) + 1; c < Math.max(col, col1); c++)
                                                deviceList.addElement(new LinePiece(c - 1, row1 - 1, 1));

                                            for(int c = Math.min(col, col2) + 1; c < Math.max(col, col2); c++)
                                                deviceList.addElement(new LinePiece(c - 1, row2 - 1, 1));
                                        }
                                        return true;
                                    }
                                }
                            } else
                                if(col != col1 && board[row1][col] != 0) break;

                        // This scans columns to the right of col1, beyond both tiles, for a detour
                        // the leftward scan did not find.
                        for(int col = col1 + 1; col <= gridWidth - 1; col++)
                        {
                            if((col == col1 && board[row2][col] == 0) || (col == col2 && board[row1][col] == 0) || (board[row1][col] == 0 && board[row2][col] == 0))
                            {
                                flag = true;
                                for(int row = Math.min(row1, row2) + 1; row < Math.max(row1, row2); row++)
                                    if(board[row][col] != 0)
                                    {
                                        flag = false;
                                        break;
                                    }

                                if(flag)
                                {
                                    flag = true;
                                    for(int c = Math.min(col, col2) + 1; c < Math.max(col, col2); c++)
                                        if(c != col2 && board[row2][c] != 0)
                                        {
                                            flag = false;
                                            break;
                                        }

                                    if(flag)
                                    {
                                        if(showLine)
                                        {
                                            if(row1 < row2)
                                            {
                                                deviceList.addElement(new LinePiece(col - 1, row1 - 1, 5));
                                                deviceList.addElement(new LinePiece(col - 1, row2 - 1, 3));
                                            } else
                                            {
                                                deviceList.addElement(new LinePiece(col - 1, row2 - 1, 5));
                                                deviceList.addElement(new LinePiece(col - 1, row1 - 1, 3));
                                            }

                                            for(int row = Math.min(row1, row2) + 1; row < Math.max(row1, row2); row++)
                                                deviceList.addElement(new LinePiece(col - 1, row - 1, 2));

                                            for(int c = Math.min(col, col1) + 1; c < Math.max(col, col1); c++)
                                                deviceList.addElement(new LinePiece(c - 1, row1 - 1, 1));

                                            for(int c = Math.min(col, col2) + 1; c < Math.max(col, col2); c++)
                                                deviceList.addElement(new LinePiece(c - 1, row2 - 1, 1));
                                        }
                                        return true;
                                    }
                                }
                            } else
                                if(col != col1 && board[row1][col] != 0) break;
                        }

                    }
                // The row-based searches below run after the column-based ones fail. They look for
                // paths whose middle leg is horizontal, in some row between or outside the two
                // tiles.
                if(row1 < row2)
                {
                    for(int row = row1; row <= gridHeight - 1; row++)
                    {
                        // This is the same as the column test with the axes swapped. Row == row1
                        // needs only the col2 cell empty, and row == row2 needs only the col1 cell
                        // empty.
                        if((row == row1 && board[row][col2] == 0) || (row == row2 && board[row][col1] == 0) || (board[row][col1] == 0 && board[row][col2] == 0))
                        {
                            flag = true;
                            for(int col = Math.min(col1, col2) + 1; col < Math.max(col1, col2); col++)
                                if(board[row][col] != 0)
                                {
                                    flag = false;
                                    break;
                                }

                            if(flag)
                            {
                                // When row reaches row2, the path is an L: down column col1 and
                                // then across row2 to the second tile.
                                if(row == row2)
                                {
                                    if(showLine)
                                    {
                                        // Unlike the other pieces, this one uses col1 unshifted
                                        // for its x value, so it lands one cell to the right of
                                        // the other pieces built from col1 - 1.
                                        if(col1 < col2) deviceList.addElement(new LinePiece(col1, row - 1, 4));
                                        else deviceList.addElement(new LinePiece(col1, row - 1, 3));

                                        for(int col = Math.min(col1, col2) + 1; col < Math.max(col1, col2); col++)
                                            deviceList.addElement(new LinePiece(col - 1, row - 1, 1));

                                        for(int r = row1 + 1; r < row; r++) deviceList.addElement(new LinePiece(col1 - 1, r - 1, 2));
                                    }
                                    return true;
                                }
                                flag = true;
                                // The second vertical leg runs in column col2 from the turning row
                                // to row2. The row2 cell is skipped because it holds the target
                                // tile.
                                for(int r = Math.min(row, row2) + 1; r < Math.max(row, row2); r++)
                                    if(r != row2 && board[r][col2] != 0)
                                    {
                                        flag = false;
                                        break;
                                    }

                                if(flag)
                                {
                                    if(showLine)
                                    {
                                        if(col1 < col2)
                                        {
                                            if(row != row1) deviceList.addElement(new LinePiece(col1 - 1, row - 1, 4));
                                            if(row2 < row) deviceList.addElement(new LinePiece(col2 - 1, row - 1, 3));
                                            else deviceList.addElement(new LinePiece(col2 - 1, row - 1, 5));
                                        } else
                                        {
                                            if(row2 < row) deviceList.addElement(new LinePiece(col2 - 1, row - 1, 4));
                                            else deviceList.addElement(new LinePiece(col2 - 1, row - 1, 6));
                                            if(row1 != row) deviceList.addElement(new LinePiece(col1 - 1, row - 1, 3));
                                        }

                                        for(int col = Math.min(col1, col2) + 1; col < Math.max(col1, col2); col++)
                                            deviceList.addElement(new LinePiece(col - 1, row - 1, 1));

                                        for(int r = Math.min(row, row1) + 1; r < Math.max(row, row1); r++)
                                            deviceList.addElement(new LinePiece(col1 - 1, r - 1, 2));

                                        for(int r = Math.min(row, row2) + 1; r < Math.max(row, row2); r++)
                                            deviceList.addElement(new LinePiece(col2 - 1, r - 1, 2));
                                    }
                                    return true;
                                }
                            }
                        } else
                            if(row != row1 && board[row][col1] != 0) break;
                    }

                    // Rows above row1 give a detour that reaches both tiles from above. The
                    // vertical legs run down from that row to row1 and to row2.
                    for(int row = row1 - 1; row >= 0; row--)
                    {
                        if((row == row1 && board[row][col2] == 0) || (row == row2 && board[row][col1] == 0) || (board[row][col1] == 0 && board[row][col2] == 0))
                        {
                            flag = true;
                            for(int col = Math.min(col1, col2) + 1; col < Math.max(col1, col2); col++)
                                if(board[row][col] != 0)
                                {
                                    flag = false;
                                    break;
                                }

                            if(flag)
                            {
                                flag = true;
                                for(int r = Math.min(row, row2) + 1; r < Math.max(row, row2); r++)
                                    if(r != row2 && board[r][col2] != 0)
                                    {
                                        flag = false;
                                        break;
                                    }

                                if(flag)
                                {
                                    if(showLine)
                                    {
                                        if(col1 < col2)
                                        {
                                            deviceList.addElement(new LinePiece(col1 - 1, row - 1, 6));
                                            deviceList.addElement(new LinePiece(col2 - 1, row - 1, 5));
                                        } else
                                        {
                                            deviceList.addElement(new LinePiece(col1 - 1, row - 1, 5));
                                            deviceList.addElement(new LinePiece(col2 - 1, row - 1, 6));
                                        }

                                        for(int col = Math.min(col1, col2) + 1; col < Math.max(col1, col2); col++)
                                            deviceList.addElement(new LinePiece(col - 1, row - 1, 1));

                                        for(int r = row + 1; r < row1; r++)
                                            deviceList.addElement(new LinePiece(col1 - 1, r - 1, 2));

                                        for(int r = row + 1; r < row2; r++)
                                            deviceList.addElement(new LinePiece(col2 - 1, r - 1, 2));
                                    }
                                    return true;
                                }
                            }
                        } else
                            if(row != row1 && board[row][col1] != 0) break;
                    }

                } else
                    if(row1 > row2)
                    {
                        // This mirrors the row1 < row2 case. It scans upward from row1 and takes
                        // an L-turn when the scan reaches row2.
                        for(int row = row1; row >= 0; row--)
                        {
                            if((row == row1 && board[row][col2] == 0) || (row == row2 && board[row][col1] == 0) || (board[row][col1] == 0 && board[row][col2] == 0))
                            {
                                flag = true;
                                for(int col = Math.min(col1, col2) + 1; col < Math.max(col1, col2); col++)
                                    if(board[row][col] != 0)
                                    {
                                        flag = false;
                                        break;
                                    }

                                if(flag)
                                {
                                    if(row == row2)
                                    {
                                        if(showLine)
                                        {
                                            // This piece also passes col1 without the usual minus
                                            // one, just as the row1 < row2 branch does for its
                                            // corner.
                                            if(col1 < col2) deviceList.addElement(new LinePiece(col1, row - 1, 6));
                                            else deviceList.addElement(new LinePiece(col1, row - 1, 5));

                                            for(int col = Math.min(col1, col2) + 1; col < Math.max(col1, col2); col++)
                                                deviceList.addElement(new LinePiece(col - 1, row - 1, 1));

                                            for(int r = row1 + 1; r < row; r++) deviceList.addElement(new LinePiece(col1 - 1, r - 1, 2));
                                        }
                                        return true;
                                    }
                                    flag = true;
                                    for(int r = Math.min(row, row2) + 1; r < Math.max(row, row2); r++)
                                        if(r != row2 && board[r][col2] != 0)
                                        {
                                            flag = false;
                                            break;
                                        }

                                    if(flag)
                                    {
                                        if(showLine)
                                        {
                                            if(col1 < col2)
                                            {
                                                if(row != row1) deviceList.addElement(new LinePiece(col1 - 1, row - 1, 6));
                                                if(row2 < row) deviceList.addElement(new LinePiece(col2 - 1, row - 1, 3));
                                                else deviceList.addElement(new LinePiece(col2 - 1, row - 1, 5));
                                            } else
                                            {
                                                if(row2 < row) deviceList.addElement(new LinePiece(col2 - 1, row - 1, 4));
                                                else deviceList.addElement(new LinePiece(col2 - 1, row - 1, 6));
                                                if(row1 != row) deviceList.addElement(new LinePiece(col1 - 1, row - 1, 5));
                                            }

                                            for(int col = Math.min(col1, col2) + 1; col < Math.max(col1, col2); col++)
                                                deviceList.addElement(new LinePiece(col - 1, row - 1, 1));

                                            for(int r = Math.min(row, row1) + 1; r < Math.max(row, row1); r++)
                                                deviceList.addElement(new LinePiece(col1 - 1, r - 1, 2));

                                            for(int r = Math.min(row, row2) + 1; r < Math.max(row, row2); r++)
                                                deviceList.addElement(new LinePiece(col2 - 1, r - 1, 2));
                                        }
                                        return true;
                                    }
                                }
                            } else
                                if(row != row1 && board[row][col1] != 0) break;
                        }

                        // Rows below row1 give a detour that reaches both tiles from below.
                        for(int row = row1 + 1; row <= gridHeight - 1; row++)
                        {
                            if((row == row1 && board[row][col2] == 0) || (row == row2 && board[row][col1] == 0) || (board[row][col1] == 0 && board[row][col2] == 0))
                            {
                                flag = true;
                                for(int col = Math.min(col1, col2) + 1; col < Math.max(col1, col2); col++)
                                    if(board[row][col] != 0)
                                    {
                                        flag = false;
                                        break;
                                    }

                                if(flag)
                                {
                                    flag = true;
                                    for(int r = Math.min(row, row2) + 1; r < Math.max(row, row2); r++)
                                        if(r != row2 && board[r][col2] != 0)
                                        {
                                            flag = false;
                                            break;
                                        }

                                    if(flag)
                                    {
                                        if(showLine)
                                        {
                                            if(col1 < col2)
                                            {
                                                deviceList.addElement(new LinePiece(col1 - 1, row - 1, 4));
                                                deviceList.addElement(new LinePiece(col2 - 1, row - 1, 3));
                                            } else
                                            {
                                                deviceList.addElement(new LinePiece(col1 - 1, row - 1, 3));
                                                deviceList.addElement(new LinePiece(col2 - 1, row - 1, 4));
                                            }

                                            for(int col = Math.min(col1, col2) + 1; col < Math.max(col1, col2); col++)
                                                deviceList.addElement(new LinePiece(col - 1, row - 1, 1));

                                            for(int r = row1 + 1; r < row; r++)
                                                deviceList.addElement(new LinePiece(col1 - 1, r - 1, 2));

                                            for(int r = row2 + 1; r < row; r++)
                                                deviceList.addElement(new LinePiece(col2 - 1, r - 1, 2));
                                        }
                                        return true;
                                    }
                                }
                            } else
                                if(row != row1 && board[row][col1] != 0) break;
                        }

                    }
            }
        // No shape was found, so the list is cleared again. This makes sure a false result never
        // leaves partial pieces behind.
        deviceList.removeAllElements();
        return false;
    }
}
