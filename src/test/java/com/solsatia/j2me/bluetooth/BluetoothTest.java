/*
 * Runs two copies of the game in one JVM over BlueCove's in-process emulator. It checks a
 * Bluetooth round over L2CAP, how the host queues frames that arrive together, and how the right
 * soft key cancels the wait and the search. The class setup records two emulated stack IDs once.
 * Before pressing keys, onHost and onJoiner bind the test thread to one of those IDs, because
 * BlueCove sends each thread's Bluetooth calls to that thread's stack. Keys go in on the test
 * thread while the games' own threads move the canvases on, so every check of their progress polls
 * through await, awaitScreen or awaitState.
 */
package com.solsatia.j2me.bluetooth;

import static com.solsatia.j2me.bluetooth.Phone.*;
import static org.junit.Assert.*;

import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;

import org.junit.BeforeClass;
import org.junit.Test;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

/**
 * Two phones in this JVM, each on its own stack of BlueCove's emulator: the host's keys are
 * pressed on the host's stack, and the threads the game starts itself take the joiner's.
 */
public class BluetoothTest {
    /**
     * Captured on a thread started by runNewEmulatorStack, so it names a second emulated device,
     * separate from the test thread's.
     */
    static Object hostStack;
    static Object joinerStack;

    @BeforeClass
    public static void stacks() throws Exception {
        // The emulator server must be running before any stack is created, since every stack
        // registers with it.
        EmulatorTestsHelper.startInProcessServer();
        // Lets each thread carry its own emulator stack, so the two sides can be two distinct
        // devices in one process.
        EmulatorTestsHelper.useThreadLocalEmulator();
        // The test thread's own stack becomes the joiner.
        joinerStack = BlueCoveImpl.getThreadBluetoothStackID();
        BlueCoveImpl.setDefaultThreadBluetoothStackID(joinerStack);
        // join() blocks until the Runnable has stored hostStack, so every test can rely on both
        // IDs being set.
        EmulatorTestsHelper.runNewEmulatorStack(new Runnable() {
            public void run() {
                try {
                    hostStack = BlueCoveImpl.getThreadBluetoothStackID();
                } catch (Exception e) {
                    // getThreadBluetoothStackID throws a checked exception, which run() cannot
                    // declare; if it fails, hostStack stays null.
                    throw new RuntimeException(e);
                }
            }
        }).join();
    }

    /**
     * After this, Bluetooth calls made on this thread go to the host's device, including those
     * made inside keyPressed.
     */
    void onHost() {
        BlueCoveImpl.setThreadBluetoothStackID(hostStack);
    }

    void onJoiner() {
        BlueCoveImpl.setThreadBluetoothStackID(joinerStack);
    }

    @Test
    public void hostAndJoinerPlayARoundOverL2cap() throws Exception {
        // Both sides use English (language 0).
        final Phone host = Phone.fresh().toMainMenu(0);
        final Phone joiner = Phone.start().toMainMenu(0);
        // one emulator shows one MIDlet: the host's canvas was hidden when the joiner's came up,
        // where on its own phone it stays in view
        host.canvas.showNotify();

        onHost();
        // DOWN, FIRE picks the second main-menu entry, which MainMenuTest maps to screen 2. FIRE
        // there on the first entry then opens the host side: screen 21 with pendingAction 2.
        host.press(DOWN, FIRE).awaitScreen(2);
        host.press(FIRE);
        assertEquals(21, host.canvas.screenState);
        assertEquals(2, host.canvas.pendingAction);

        onJoiner();
        // On screen 2, the second entry starts a search, screen 22. Screen 221 is reached once the
        // search is done, and the one room found must carry the host's device name.
        joiner.press(DOWN, FIRE).awaitScreen(2);
        joiner.press(DOWN, FIRE);
        assertEquals(22, joiner.canvas.screenState);
        joiner.awaitScreen(221);
        assertEquals(1, joiner.canvas.rooms.size());
        assertEquals(host.canvas.deviceName, ((BluetoothPeer) joiner.canvas.rooms.elementAt(0)).friendlyName);
        // FIRE joins the first room (screen 222). The host's screen moves to 211 only once the
        // connection reaches it.
        joiner.press(FIRE);
        assertEquals(222, joiner.canvas.screenState);
        host.awaitScreen(211);

        onHost();
        // The host's FIRE starts the round on both phones (screen 24), and both game states then
        // reach 2.
        host.press(FIRE);
        assertEquals(24, host.canvas.screenState);
        joiner.awaitScreen(24);
        host.awaitState(2);
        joiner.awaitState(2);

        // the pause frame holds the other side, and the resume frame lets it go on
        onJoiner();
        // The joiner's LEFT_SOFT shows up as state 20 on the host; a second press brings the host
        // back to 2.
        joiner.press(LEFT_SOFT);
        host.awaitState(20);
        joiner.press(LEFT_SOFT);
        host.awaitState(2);

        // each board frame shows on the other side, a matched bonus pair plays its effect there,
        // and clearing every normal tile first wins
        joiner.matchAPair();
        // Matching pairs raises bonusCounter; bonus tiles, valued above 12, are only sought once
        // it reaches minMatchGap.
        await("a bonus pair to come", new Condition() {
            public boolean holds() {
                return joiner.canvas.bonusCounter >= joiner.canvas.minMatchGap;
            }
        });
        // Indexed by tile value: entries 14 to 16 hold the state the host must show when the
        // joiner matches a bonus pair of that value.
        int[] effects = new int[17];
        effects[14] = 41;
        effects[15] = 51;
        effects[16] = 7;
        boolean bonusPlayed = false;
        // The loop ends when the joiner's state is 5 (a cleared board, as in LevelTest) or 30.
        while (joiner.canvas.state != 30 && joiner.canvas.state != 5) {
            joiner.awaitState(2);
            int value = joiner.matchAPair();
            // normalTilesLeft counts values 1 to 12 as normal, so anything higher is a bonus pair.
            if (value > 12) {
                host.awaitState(effects[value]);
                bonusPlayed = true;
            }
            // The host's boardData marks each remaining joiner tile with 1. For example, after 34
            // of 36 normal tiles are gone, the host must count two ones. The check also passes
            // once the host has reached state 6 at the end of the round.
            await("the joiner's board on the host", new Condition() {
                public boolean holds() {
                    return countOnes(host.canvas.boardData) == joiner.normalTilesLeft() || host.canvas.state == 6;
                }
            });
        }
        assertTrue(bonusPlayed);
        // The joiner cleared its board first, so it ends in 5 and the host in 6.
        host.awaitState(6);
        joiner.awaitState(5);

        // leaving a finished round tells the other side it was disconnected
        joiner.press(RIGHT_SOFT);
        assertEquals(2, joiner.canvas.screenState);
        host.awaitScreen(21);
        assertEquals("Disconnected", host.canvas.statusText);
        // pendingAction 3 is also what the host shows after its wait is cancelled in the last
        // test.
        assertEquals(3, host.canvas.pendingAction);
    }

    /**
     * Counts cells equal to exactly 1; any other non-zero value is ignored.
     */
    static int countOnes(byte[] cells) {
        int n = 0;
        for (int i = 0; i < cells.length; i++) {
            if (cells[i] == 1) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void framesThatArriveTogetherAreQueuedApart() throws Exception {
        final Phone host = Phone.fresh().toMainMenu(0);
        onHost();
        host.press(DOWN, FIRE).awaitScreen(2);
        host.press(FIRE);
        // Looks up the L2CAP URL of the service the host now offers through connectionNotifier. In
        // JSR-82's getConnectionURL, 0 asks for no authentication or encryption and false means
        // the caller need not be master.
        String url = LocalDevice.getLocalDevice().getRecord(host.canvas.connectionNotifier).getConnectionURL(0, false);

        // the peer's pause frame and board frame come in before the host's screen reads any
        onJoiner();
        // Opened on the joiner's stack, so the host sees a connection from a second device,
        // without a second MIDlet.
        L2CAPConnection peer = (L2CAPConnection) Connector.open(url);
        host.awaitScreen(211);
        // A 37-byte frame led by 3, zero elsewhere.
        byte[] board = new byte[37];
        board[0] = 3;
        peer.send(new byte[] { 4 });
        peer.send(board);
        // Both sends go out before the host reads either, so this shows each L2CAP packet becomes
        // its own entry in incomingMessages, in order, neither merged nor split.
        await("both frames in the queue", new Condition() {
            public boolean holds() {
                return host.canvas.incomingMessages.size() == 2;
            }
        });
        byte[] first = (byte[]) host.canvas.incomingMessages.elementAt(0);
        byte[] second = (byte[]) host.canvas.incomingMessages.elementAt(1);
        assertEquals(1, first.length);
        assertEquals(4, first[0]);
        assertArrayEquals(board, second);
        // Closing the raw connection sends the host back to screen 21.
        peer.close();
        host.awaitScreen(21);
    }

    @Test
    public void theRightSoftKeyCancelsTheWaitAndTheSearch() throws Exception {
        final Phone phone = Phone.fresh().toMainMenu(0);
        onJoiner();
        phone.press(DOWN, FIRE).awaitScreen(2);
        // On screen 2, FIRE starts hosting and RIGHT_SOFT cancels it; pendingAction turns 3 once
        // the wait has ended on its own thread.
        phone.press(FIRE, RIGHT_SOFT);
        await("the wait to end", new Condition() {
            public boolean holds() {
                return phone.canvas.pendingAction == 3;
            }
        });
        phone.press(RIGHT_SOFT);
        assertEquals(2, phone.canvas.screenState);

        phone.press(DOWN, FIRE);
        assertEquals(22, phone.canvas.screenState);
        // The search is cancelled the same way; it ends with pendingAction 6 and the status text
        // below.
        phone.press(RIGHT_SOFT);
        await("the search to end", new Condition() {
            public boolean holds() {
                return phone.canvas.pendingAction == 6;
            }
        });
        assertEquals("No suitable host", phone.canvas.statusText);
        phone.press(RIGHT_SOFT);
        assertEquals(2, phone.canvas.screenState);
    }
}
