/*
 * Plays real games on the emulator. Each test starts a game through the menu and overwrites the
 * dealt board's colours with deal. It then moves the cursor with keys or taps cells, and runs
 * frames until the board clears, settles or changes phase. Public board and config fields are read
 * directly; private ones such as progressWidth and phase are read through EmulatorCase.field.
 * Colours are written as digits, and 0 is the tile expected to clear a whole colour.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest extends EmulatorCase {
    // rows 3 to 8 of every board: no run, and a spare move in rows 7 and 8 away from the test's own
    private static final String[] BOTTOM = { "12345671", "34567123", "56712345", "71234567", "23256712", "22671234" };
    // row 1 holds 1 1 _ 1 1 over a 1 at (3, 2)
    private static final String ROW2 = "67123456";

    /** Sets the dealt board's rows 1, 2, ... from the top; the rest from BOTTOM. */
    private GameBoard deal(String... top) {
        GameBoard board = canvas.board;
        for (int y = 1; y <= 8; y++) {
            // Needs at least two top rows; with only one, row 2 would read BOTTOM[-1].
            String row = y <= top.length ? top[y - 1] : BOTTOM[y - 3];
            for (int x = 1; x <= 8; x++) {
                // The grid is indexed 1 to 8 inside a border, and a '3' becomes colour 3.
                board.grid[y][x] = row.charAt(x - 1) - '0';
            }
        }
        return board;
    }

    private void tapCell(int col, int row) {
        // Cells are 30 pixels apart starting at (15, 35), so cell (3, 2) is tapped at (75, 65).
        tap(15 + (col - 1) * 30, 35 + (row - 1) * 30);
    }

    /** Taps two cells and runs frames until the first clear shows (-1 on the board). */
    private boolean swapUntilCleared(GameBoard board, int col1, int row1, int col2, int row2) {
        tapCell(col1, row1);
        tapCell(col2, row2);
        return untilCleared(board);
    }

    /**
     * Scans only the visible 8x8 for -1, the value a cleared cell shows, for at most 100 frames.
     */
    private boolean untilCleared(GameBoard board) {
        for (int i = 0; i < 100; i++) {
            frames(1);
            for (int y = 1; y < 9; y++) {
                for (int x = 1; x < 9; x++) {
                    if (board.grid[y][x] == -1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Test
    public void keysMoveTheCursorAndASwapMakingThreeClearsScoresAndRefills() {
        startGame(0);
        GameBoard board = deal("11671234", ROW2);
        // the cursor starts at (4, 4) and wraps at the edges
        press(-1, 50, -1, -1);
        // From row 4, up, 2 and two more ups pass rows 3, 2 and 1 and wrap to row 8.
        assertEquals(8, board.cursorRow);
        // 8 moves down and wraps back to row 1; left takes column 4 to 3.
        press(56, -3);
        assertEquals(1, board.cursorRow);
        assertEquals(3, board.cursorCol);
        // Selects (3, 1), moves down to (3, 2) and fires to swap, so the 1 from row 2 completes 1
        // 1 1 in row 1.
        press(-5, -2, -5);
        for (int i = 0; i < 20 && board.score == 0; i++) {
            frames(1);
        }
        // Three tiles at 20 points each.
        assertEquals(60, board.score);
        assertEquals(-1, board.grid[1][1]);
        assertEquals(-1, board.grid[1][3]);
        settle();
        for (int x = 1; x < 9; x++) {
            assertTrue(board.grid[1][x] > 0);
        }
        assertEquals(2, board.state);
    }

    @Test
    public void aSwapThatMatchesNothingSwapsBack() {
        startGame(0);
        GameBoard board = deal("11671234", ROW2);
        // (8, 1) holds 4 and (8, 2) holds 6; once swapped, neither makes a line in its row or
        // column, so both go back.
        tapCell(8, 1);
        tapCell(8, 2);
        settle();
        assertEquals(4, board.grid[1][8]);
        assertEquals(6, board.grid[2][8]);
        assertEquals(0, board.score);
    }

    @Test
    public void aRunOfFourMarksTheSwappedTileAndARunOfFiveMakesAZeroTile() {
        startGame(0);
        GameBoard board = deal("11612234", ROW2);
        // Raising the 1 makes 1 1 1 1: three tiles score 20 each and (1, 3) is left holding 21.
        assertTrue(swapUntilCleared(board, 3, 2, 3, 1));
        assertEquals(21, board.grid[1][3]);
        assertEquals(60, board.score);

        freshCanvas();
        startGame(0);
        board = deal("11611234", ROW2);
        // With five 1s, four are cleared for 80 and the zero tile is left at (1, 3).
        assertTrue(swapUntilCleared(board, 3, 2, 3, 1));
        assertEquals(0, board.grid[1][3]);
        assertEquals(80, board.score);
    }

    @Test
    public void aMarkedTileClearsItsBlockAndAZeroTileClearsItsColour() throws Exception {
        startGame(0);
        GameBoard board = deal("45671234", "11523456", "12145671");
        // 21 is the value a run of four 1s left in the previous test, so it joins a line of 1s
        // here.
        board.grid[2][2] = 21;
        // Raising the 1 from (3, 3) makes 1 21 1 in row 2. The marked tile then clears the 3x3
        // block around (2, 2), and (2, 4) lies outside that block.
        assertTrue(swapUntilCleared(board, 3, 3, 3, 2));
        for (int y = 1; y <= 3; y++) {
            for (int x = 1; x <= 3; x++) {
                assertEquals(-1, board.grid[y][x]);
            }
        }
        assertEquals(2, board.grid[2][4]);

        freshCanvas();
        startGame(0);
        board = deal("05671234", ROW2);
        // Counts the 5s first; swapping the zero tile at (1, 1) with the 5 at (2, 1) should clear
        // every one of them.
        int fives = 0;
        for (int y = 1; y < 9; y++) {
            for (int x = 1; x < 9; x++) {
                fives += board.grid[y][x] == 5 ? 1 : 0;
            }
        }
        tapCell(1, 1);
        tapCell(2, 1);
        // Waits for board state 6 before editing savedGrid.
        for (int i = 0; i < 20 && board.state != 6; i++) {
            frames(1);
        }
        // the swap's move fills the hidden row 0 with new tiles: 5s there are not on the board
        for (int x = 0; x < 10; x++) {
            board.savedGrid[0][x] = 5;
        }
        assertTrue(untilCleared(board));
        int cleared = 0;
        for (int y = 1; y < 9; y++) {
            for (int x = 1; x < 9; x++) {
                assertFalse(board.grid[y][x] == 5);
                cleared += board.grid[y][x] == -1 ? 1 : 0;
            }
        }
        // every 5 and the 0 tile that became one
        assertEquals(fives + 1, cleared);
        // clearedCount must agree with the cells marked -1 on the grid.
        assertEquals(fives + 1, field(board, "clearedCount"));
    }

    @Test
    public void theHintCostsBarOnlyOnceWhileItShows() throws Exception {
        GameBoard board = startGame(0);
        // The bar starts at 80. The hint takes 10, and repeated presses while hintTimer runs take
        // nothing more.
        assertEquals(80, field(board, "progressWidth"));
        press(-7);
        frames(1);
        assertTrue(board.hintTimer > 0);
        assertEquals(70, field(board, "progressWidth"));
        press(-7, -7);
        frames(1);
        assertEquals(70, field(board, "progressWidth"));
    }

    @Test
    public void aFullBarWinsAndAKeyStartsTheNextLevel() throws Exception {
        GameBoard board = startGame(0);
        // A score of 1984 fills the bar, and the next frame enters phase 7. After 60 frames the
        // level is still 1; a key then moves to level 2 on the same board with the score reset.
        board.score = 1984;
        frames(1);
        assertEquals(7, field(board, "phase"));
        frames(60);
        assertEquals(1, GameConfig.level);
        press(-5);
        assertEquals(2, GameConfig.level);
        assertEquals(0, board.score);
        assertEquals(0, field(board, "phase"));
        assertSame(board, canvas.board);
    }

    @Test
    public void anEmptyBarInTimedModeAndABoardWithNoMoveLoseBackToTheMenu() throws Exception {
        GameBoard board = startGame(1);
        // With GameConfig.timed set to 200, the next frame already reaches phase 8.
        GameConfig.timed = 200;
        frames(1);
        assertEquals(8, field(board, "phase"));
        // keys are ignored while the board shakes and scatters
        press(-6);
        // 100 frames are enough for the board to hand back to the menu.
        frames(100);
        assertEquals(1, canvas.state);

        freshCanvas();
        startGame(0);
        // All eight rows are given, so BOTTOM's spare move is gone and no swap can make a line.
        board = deal("45671234", ROW2, "12345671", "34567123", "56712345", "71234567",
            "23456712", "45671234");
        frames(1);
        assertEquals(8, field(board, "phase"));
        frames(100);
        assertEquals(1, canvas.state);
    }

    @Test
    public void theLeftSoftKeyPausesAndBothAnswersDoWhatTheySay() {
        GameBoard board = startGame(0);
        // -6 opens the in-game menu and -7 there resumes the same board; later, -6 twice pauses
        // and answers yes.
        press(-6);
        frames(1);
        assertEquals(2, canvas.state);
        press(-7);
        frames(1);
        assertEquals(9, canvas.state);
        assertSame(board, canvas.board);
        press(-6);
        frames(1);
        press(-6);
        frames(1);
        assertEquals(1, canvas.state);
        // a new game is a new board
        press(-5);
        frames(1);
        assertNotSame(board, canvas.board);
    }

    @Test
    public void tapsSelectAndSwapAndTheBottomCornersAreSoftKeys() {
        startGame(0);
        GameBoard board = deal("11671234", ROW2);
        // A tap on a cell selects it, giving board state 3 with selCol and selRow set.
        tapCell(3, 2);
        frames(1);
        assertEquals(3, board.state);
        assertEquals(3, board.selCol);
        assertEquals(2, board.selRow);
        tapCell(3, 1);
        for (int i = 0; i < 20 && board.score == 0; i++) {
            frames(1);
        }
        assertEquals(60, board.score);
        settle();
        // Taps in the bottom corners act as soft keys: the left one opens the in-game menu, and
        // the right one shows the hint after -7 resumes.
        tap(20, 300);
        frames(1);
        assertEquals(2, canvas.state);
        press(-7);
        frames(1);
        tap(220, 300);
        frames(1);
        assertTrue(board.hintTimer > 0);
    }

    @Test
    public void theBarShrinksWithTimeInTimedModeAndStaysInEndlessMode() throws Exception {
        GameBoard board = startGame(1);
        // In timed mode the bar loses one unit over 31 frames.
        int bar = field(board, "progressWidth");
        frames(31);
        assertEquals(bar - 1, field(board, "progressWidth"));

        freshCanvas();
        board = startGame(2);
        // In endless mode even a huge score leaves the bar at 80 and the phase at 0.
        board.score = 100000;
        frames(1);
        assertEquals(80, field(board, "progressWidth"));
        assertEquals(0, field(board, "phase"));
    }
}
