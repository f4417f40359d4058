/*
 * Toggles the sound setting from its menu screen and checks both the flag and settings record 1,
 * then restarts the MIDlet to check the saved setting is read back.
 */
package com.solsatia.j2me.bluetooth;

import static com.solsatia.j2me.bluetooth.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class SoundTest {
    @Test
    public void fireFlipsTheSoundAndTheNextStartReadsItBack() throws Exception {
        Phone phone = Phone.fresh().toMainMenu(0);
        assertTrue(phone.canvas.soundEnabled);
        // Three DOWNs reach the fourth entry, sound, which is screen 7; sound starts on for a
        // fresh phone.
        phone.press(DOWN, DOWN, DOWN, FIRE);
        assertEquals(7, phone.canvas.screenState);
        phone.press(FIRE);
        assertFalse(phone.canvas.soundEnabled);
        // The flip is written to settings record 1 at once, 0 for off.
        assertEquals(0, settingsRecord(1));

        phone = Phone.start().toMainMenu(0);
        assertFalse(phone.canvas.soundEnabled);
        // LEFT_SOFT flips the sound on this screen too, writing 1 back.
        phone.press(DOWN, DOWN, DOWN, FIRE, LEFT_SOFT);
        assertTrue(phone.canvas.soundEnabled);
        assertEquals(1, settingsRecord(1));
        phone.press(RIGHT_SOFT);
        assertEquals(0, phone.canvas.screenState);
    }
}
