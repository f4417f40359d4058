/*
 * JUnit tests that drive the game through Phone, which builds a fresh canvas for each test,
 * presses keys and waits for screen states, then check the canvas fields set during start-up.
 */
package com.solsatia.j2me.bluetooth;

import static com.solsatia.j2me.bluetooth.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void introEndsInTheLanguageScreen() throws Exception {
        Phone phone = Phone.fresh();
        assertEquals(-5, phone.canvas.screenState);
        phone.awaitScreen(-2);
        assertEquals(28, phone.canvas.introStep);
    }

    @Test
    public void eachLanguageLoadsItsHelpPagesAndReachesTheMainMenu() throws Exception {
        for (int language = 0; language < 3; language++) {
            Phone phone = Phone.fresh().toMainMenu(language);
            GameCanvas canvas = phone.canvas;
            assertEquals(language, canvas.language);
            Object[] helpScreens = { canvas.englishHelp, canvas.simplifiedHelp, canvas.traditionalHelp };
            for (int other = 0; other < helpScreens.length; other++) {
                // Exactly one help array may be loaded: the one whose index equals the chosen
                // language, and the message names both indexes on failure.
                assertEquals("language " + language + ", help screen " + other, other == language, helpScreens[other] != null);
            }
        }
    }

    @Test
    public void languageChoiceWrapsAtBothEnds() throws Exception {
        Phone phone = Phone.fresh();
        phone.awaitScreen(-2);
        // From language 0, UP must land on 2 and DOWN return to 0.
        phone.press(UP);
        assertEquals(2, phone.canvas.language);
        phone.press(DOWN);
        assertEquals(0, phone.canvas.language);
    }
}
