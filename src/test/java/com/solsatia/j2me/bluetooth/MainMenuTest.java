/*
 * Walks the main menu: each entry opens its screen and returns with RIGHT_SOFT, the last entry
 * ends the MIDlet, and the About page ignores every key except RIGHT_SOFT.
 */
package com.solsatia.j2me.bluetooth;

import static com.solsatia.j2me.bluetooth.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MainMenuTest {
    @Test
    public void theSevenEntriesLeadToTheirScreensAndExit() throws Exception {
        final Phone phone = Phone.fresh().toMainMenu(0);
        // new game, Bluetooth, rank list, sound, help, About
        int[] screens = { 1, 2, 3, 7, 4, 5 };
        for (int entry = 0; entry < screens.length; entry++) {
            // mainMenuIndex follows each DOWN, so entry i is focused on loop pass i.
            assertEquals(entry, phone.canvas.mainMenuIndex);
            phone.press(FIRE).awaitScreen(screens[entry]);
            // New game goes into play, so it is paused before RIGHT_SOFT leaves, as LevelTest
            // does.
            if (entry == 0) {
                phone.awaitState(2);
                phone.press(LEFT_SOFT);
            }
            phone.press(RIGHT_SOFT).awaitScreen(0);
            phone.press(DOWN);
        }
        // After six DOWNs the focus is on the seventh entry, exit.
        phone.press(FIRE);
        await("the MIDlet to end", new Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != phone.midlet;
            }
        });
        // The canvas still takes keys after the MIDlet has ended.
        phone.press(DOWN);
        assertEquals("the menu wraps from exit to new game", 0, phone.canvas.mainMenuIndex);
    }

    @Test
    public void aboutPageStaysUntilTheRightSoftKey() throws Exception {
        Phone phone = Phone.fresh().toMainMenu(1);
        // Two UPs from entry 0 wrap to entry 5, About; this one runs in simplified Chinese.
        phone.press(UP, UP).press(FIRE);
        assertEquals(5, phone.canvas.screenState);
        phone.press(FIRE, LEFT_SOFT, DOWN);
        assertEquals(5, phone.canvas.screenState);
        phone.press(RIGHT_SOFT);
        assertEquals(0, phone.canvas.screenState);
    }
}
