/*
 * Plays a short level after two scores have been saved in the rank store, then enters a name on
 * the name screen. It checks the three-letter limit, the key that deletes letters and that an
 * empty name is refused, and that the saved name lands between the two earlier scores on the rank
 * list.
 */
package com.solsatia.j2me.bluetooth;

import static com.solsatia.j2me.bluetooth.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

import com.solsatia.j2me.rankengin.ScoreRecord;
import com.solsatia.j2me.rankengin.ScoreStore;

public class RankTest {
    @Test
    public void aQualifyingScoreIsNamedSavedAndListedHighestFirst() throws Exception {
        // At level 10 the timer runs out fast, so one pair gives a small non-zero score, which
        // ranks between the records LOW 1 and TOP 5000 saved below.
        Phone phone = Phone.savedAt(10);
        ScoreStore store = ScoreStore.getInstance();
        store.openStore("Game Rank");
        store.saveScore(new ScoreRecord(1, 4, "LOW", 1));
        store.saveScore(new ScoreRecord(1, 4, "TOP", 5000));
        store.closeStore();

        phone.toMainMenu(0).play().matchAPair();
        int score = phone.canvas.score;
        phone.awaitState(6);
        phone.press(RIGHT_SOFT);
        // A qualifying score leads to the name screen (31) rather than straight back to the main
        // menu.
        assertEquals(31, phone.canvas.screenState);

        // Each FIRE adds the focused letter; the fourth press adds nothing.
        phone.press(FIRE, RIGHT, FIRE, RIGHT, FIRE, RIGHT, FIRE);
        assertEquals("at most three letters", "ABC", phone.canvas.playerName);
        phone.press(DOWN, DOWN, RIGHT, RIGHT, RIGHT);
        assertEquals(26, phone.canvas.focusIndex);
        // Three letters and four presses on focus 26 leave an empty name, so that key removes a
        // letter each time and does nothing on an empty name.
        phone.press(FIRE, FIRE, FIRE, FIRE);
        assertEquals("", phone.canvas.playerName);
        phone.press(LEFT_SOFT, RIGHT, FIRE);
        assertEquals("an empty name is refused", 31, phone.canvas.screenState);

        // This FIRE adds the single letter G; LEFT_SOFT then saves the name and opens the rank
        // list (screen 3).
        phone.press(UP, UP, LEFT, FIRE, LEFT_SOFT);
        assertEquals(3, phone.canvas.screenState);
        String[] names = { "TOP", "G", "LOW" };
        int[] scores = { 5000, score, 1 };
        assertEquals(3, phone.canvas.rankList.size());
        for (int i = 0; i < names.length; i++) {
            ScoreRecord record = (ScoreRecord) phone.canvas.rankList.elementAt(i);
            assertEquals(names[i], record.name);
            assertEquals(scores[i], record.score);
        }
        phone.press(RIGHT_SOFT);
        assertEquals(0, phone.canvas.screenState);
    }
}
