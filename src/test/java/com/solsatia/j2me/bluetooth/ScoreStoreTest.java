/*
 * Uses the rank engine's ScoreStore on its own record store to check that each category keeps its
 * four highest scores, highest first. It also checks when a new score qualifies: always while a
 * category has room, and only above the lowest once it is full.
 */
package com.solsatia.j2me.bluetooth;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import com.solsatia.j2me.rankengin.ScoreRecord;
import com.solsatia.j2me.rankengin.ScoreStore;

public class ScoreStoreTest {
    /**
     * Renders records as name and score run together, separated by spaces, for example "B30 D20
     * A10".
     */
    static String names(Vector records) {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < records.size(); i++) {
            ScoreRecord record = (ScoreRecord) records.elementAt(i);
            s.append(i == 0 ? "" : " ").append(record.name + record.score);
        }
        return s.toString();
    }

    @Test
    public void aCategoryKeepsItsFourHighestScoresHighestFirst() throws Exception {
        // Starts a MIDlet first, since the emulator's record stores are only there once one has
        // started.
        Phone.fresh();
        try {
            // Removes any store left by an earlier run, so the category starts empty.
            RecordStore.deleteRecordStore("Rank Rules");
        } catch (Exception e) {
            // not there yet
        }
        ScoreStore store = ScoreStore.getInstance();
        store.openStore("Rank Rules");
        try {
            String[] names = { "A", "B", "C", "D" };
            int[] categories = { 1, 1, 2, 1 };
            int[] scores = { 10, 30, 20, 20 };
            for (int i = 0; i < names.length; i++) {
                store.saveScore(new ScoreRecord(categories[i], 4, names[i], scores[i]));
            }
            // Categories are kept apart, and within one the order is by descending score, not by
            // insertion.
            assertEquals("B30 D20 A10", names(store.loadByCategory(1)));
            assertEquals("C20", names(store.loadByCategory(2)));

            // With only three entries the category has room, so even a score of 1 qualifies.
            assertTrue(store.qualifiesForRank(new ScoreRecord(1, 4, "ANY", 1)));
            store.saveScore(new ScoreRecord(1, 4, "E", 40));
            // With E40 the category holds four, and its lowest is A10; a score must beat 10, not
            // equal it.
            assertFalse("a tie with the lowest", store.qualifiesForRank(new ScoreRecord(1, 4, "ANY", 10)));
            assertTrue(store.qualifiesForRank(new ScoreRecord(1, 4, "ANY", 11)));
            store.saveScore(new ScoreRecord(1, 4, "F", 5));
            store.saveScore(new ScoreRecord(1, 4, "G", 15));
            // F5 is too low to enter, while G15 pushes out A10.
            assertEquals("E40 B30 D20 G15", names(store.loadByCategory(1)));
            assertTrue("another category has room", store.qualifiesForRank(new ScoreRecord(2, 4, "ANY", 1)));
        } finally {
            // Closed even when an assertion fails, so later tests can open stores again.
            store.closeStore();
        }
    }
}
