/*
 * Pages the help text in each of the three languages. Each page is read back from the help's
 * scroll offset rather than from anything drawn.
 */
package com.solsatia.j2me.bluetooth;

import static com.solsatia.j2me.bluetooth.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class HelpTest {
    /**
     * Turns the active language's scroll offset into a page number counted from 1: page 1 sits at
     * 40 and each page is 80 lower. So 40 gives page 1, -40 gives 2 and -760 gives 11.
     */
    static int page(GameCanvas canvas) {
        int offset = canvas.language == 0 ? canvas.englishHelp.briefOffset
                : canvas.language == 1 ? canvas.simplifiedHelp.rulesY : canvas.traditionalHelp.rulesY;
        return -(offset - 40) / 80 + 1;
    }

    @Test
    public void downAndUpPageThroughAndWrapAndBackResetsThePage() throws Exception {
        // English has 11 pages, simplified and traditional Chinese 8 each
        int[] pages = { 11, 8, 8 };
        for (int language = 0; language < pages.length; language++) {
            Phone phone = Phone.fresh().toMainMenu(language);
            // Three UPs from entry 0 wrap round the seven-entry menu to entry 4, help.
            phone.press(UP, UP, UP, FIRE);
            assertEquals(4, phone.canvas.screenState);
            assertEquals(1, page(phone.canvas));
            for (int p = 2; p <= pages[language]; p++) {
                phone.press(DOWN);
                assertEquals(p, page(phone.canvas));
            }
            // FIRE on the last page moves on to page 1.
            phone.press(FIRE);
            assertEquals("the last page wraps to the first", 1, page(phone.canvas));
            phone.press(UP);
            assertEquals("the first page wraps to the last", pages[language], page(phone.canvas));
            phone.press(UP);
            assertEquals(pages[language] - 1, page(phone.canvas));
            // RIGHT_SOFT leaves for the main menu, and the next visit starts again on page 1.
            phone.press(RIGHT_SOFT);
            assertEquals(0, phone.canvas.screenState);
            assertEquals(1, page(phone.canvas));
        }
    }
}
