/*
 * Plays single-player levels through key presses: a matched and an unmatched pick, a timer running
 * out, a cleared board with its saved progress, a new game from the continue menu, and pause. Each
 * test starts its own MIDlet from known record stores and polls the canvas while the game thread
 * runs.
 */
package com.solsatia.j2me.bluetooth;

import static com.solsatia.j2me.bluetooth.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class LevelTest {
    @Test
    public void aLinkedPairGoesAndScoresAndAnUnlinkedPairStays() throws Exception {
        Phone phone = Phone.fresh().toMainMenu(0).play();
        GameCanvas canvas = phone.canvas;
        // A level starts with 36 tiles on the board.
        assertEquals(36, canvas.activeTiles);
        // two different tiles never link
        int[][] board = canvas.board;
        int col = 2;
        // Finds a cell in row 1 whose tile differs from the one at column 1; since they differ, no
        // path can link them.
        while (board[1][col] == board[1][1]) {
            col++;
        }
        phone.pick(1, 1);
        phone.pick(col, 1);
        // A mismatch passes through state 4 before play resumes in state 2, with no score, no
        // tiles removed and the first pick cleared (firstCol -1).
        assertEquals(4, canvas.state);
        phone.awaitState(2);
        assertEquals(0, canvas.score);
        assertEquals(36, canvas.activeTiles);
        assertEquals(-1, canvas.firstCol);

        phone.matchAPair();
        // A linked pair removes two tiles and scores at least 2.
        assertEquals(34, canvas.activeTiles);
        assertTrue(canvas.score >= 2);
    }

    @Test
    public void theTimerRunningOutEndsTheLevel() throws Exception {
        // The saved level byte 10 puts the game at level 10, where the countdown interval is 1, so
        // the timer soon runs out.
        Phone phone = Phone.savedAt(10).toMainMenu(0).play();
        assertEquals(10, phone.canvas.level);
        assertEquals(1, phone.canvas.countdownInterval);
        phone.awaitState(6);
        assertEquals(0, phone.canvas.timerValue);
        // Once the timer has run out, FIRE and LEFT_SOFT leave state 6 in place.
        phone.press(FIRE, LEFT_SOFT);
        assertEquals(6, phone.canvas.state);
        phone.press(RIGHT_SOFT);
        assertEquals("no score, no rank", 0, phone.canvas.screenState);
    }

    @Test
    public void clearingTheBoardPassesTheLevelAndContinueOffersTheNext() throws Exception {
        Phone phone = Phone.fresh().toMainMenu(0).play();
        // Each match plays out before the next pick, so the loop waits for state 2 again unless
        // that match cleared the board.
        while (phone.canvas.state != 5) {
            phone.matchAPair();
            if (phone.canvas.state != 5) {
                phone.awaitState(2);
            }
        }
        // Settings record 2 holds the level to continue from; passing level 0 stores 1 there.
        await("the next level saved", new Condition() {
            public boolean holds() {
                return settingsRecord(2) == 1;
            }
        });
        phone.press(LEFT_SOFT);
        assertEquals(1, phone.canvas.level);

        // A new start reads the saved level back. FIRE on new game then shows the continue menu
        // (101), whose first entry resumes at level 1, with 6 tile kinds and a score of 0.
        phone = Phone.start().toMainMenu(0);
        phone.press(FIRE);
        assertEquals(101, phone.canvas.screenState);
        phone.press(FIRE).awaitScreen(1);
        assertEquals(1, phone.canvas.level);
        assertEquals(6, phone.canvas.tileKinds);
        assertEquals(0, phone.canvas.score);
    }

    @Test
    public void newGameFromTheContinueMenuStartsOverAtLevelOne() throws Exception {
        Phone phone = Phone.savedAt(3).toMainMenu(0);
        // The continue menu's second entry starts over at level 0 and also resets the saved level
        // to 0.
        phone.press(FIRE, DOWN, FIRE).awaitScreen(1);
        assertEquals(0, phone.canvas.level);
        assertEquals(0, settingsRecord(2));
    }

    @Test
    public void leftSoftKeyPausesAndResumesAndRightSoftKeyLeavesForTheMenu() throws Exception {
        Phone phone = Phone.fresh().toMainMenu(0).play();
        phone.press(LEFT_SOFT);
        assertEquals(20, phone.canvas.state);
        int timer = phone.canvas.timerValue;
        // One second is longer than a tick of the countdown, so a running timer would have changed
        // by now.
        Thread.sleep(1000);
        assertEquals("the timer stops while paused", timer, phone.canvas.timerValue);
        phone.press(LEFT_SOFT);
        assertEquals(2, phone.canvas.state);
        // The first LEFT_SOFT pauses again; RIGHT_SOFT then leaves for the main menu.
        phone.press(LEFT_SOFT, RIGHT_SOFT);
        assertEquals(0, phone.canvas.screenState);
    }
}
