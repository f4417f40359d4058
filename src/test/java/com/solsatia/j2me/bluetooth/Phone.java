package com.solsatia.j2me.bluetooth;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts MyMIDlet the way MicroEmulator's headless runner does, in this JVM, and drives its
 * canvas through keyPressed while the canvas's own thread runs the game.
 */
final class Phone {
    /**
     * Key codes handed straight to keyPressed.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    final MyMIDlet midlet;
    final GameCanvas canvas;

    /**
     * The display's current screen is set some time after the start returns, so it is polled for,
     * then kept.
     */
    private Phone(final MyMIDlet midlet) throws InterruptedException {
        this.midlet = midlet;
        await("the canvas on the display", new Condition() {
            public boolean holds() {
                return midlet.display.getCurrent() != null;
            }
        });
        this.canvas = (GameCanvas) midlet.display.getCurrent();
    }

    /** A new start of the MIDlet; the record stores of earlier starts are kept. */
    static Phone start() throws InterruptedException {
        // Only the first start runs Headless.main, which sets up the emulator; later ones restart
        // the MIDlet inside it, keeping its record stores.
        if (MIDletBridge.getMicroEmulator() instanceof Common) {
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        } else {
            // The system class loader makes the MIDlet's GameCanvas the same class as the tests',
            // so the cast in the constructor holds.
            Headless.main(new String[] { "--appclassloader", "system", MyMIDlet.class.getName() });
        }
        return new Phone((MyMIDlet) MIDletBridge.getCurrentMIDlet());
    }

    /** A first start on a phone that has never run the game. */
    static Phone fresh() throws Exception {
        wipe();
        return start();
    }

    /** A start on a phone whose last game passed the level before this one, sound on. */
    static Phone savedAt(int level) throws Exception {
        // the emulator's record stores are there once a MIDlet has started
        fresh();
        RecordStore settings = RecordStore.openRecordStore("Game Setting", true);
        // Record 1 is the sound flag (1 on) and record 2 the level, as settingsRecord reads them;
        // the second start reads them back.
        settings.addRecord(new byte[] { 1 }, 0, 1);
        settings.addRecord(new byte[] { (byte) level }, 0, 1);
        settings.closeRecordStore();
        return start();
    }

    static void wipe() {
        String[] stores = { "Game Setting", "Game Rank" };
        for (int i = 0; i < stores.length; i++) {
            try {
                // Deleting a store that is not there throws; that is ignored.
                RecordStore.deleteRecordStore(stores[i]);
            } catch (Exception e) {
                // not there yet
            }
        }
    }

    static byte settingsRecord(int id) {
        try {
            RecordStore settings = RecordStore.openRecordStore("Game Setting", false);
            // Only the first byte is read; any failure fails the test.
            byte value = settings.getRecord(id)[0];
            settings.closeRecordStore();
            return value;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    interface Condition {
        boolean holds();
    }

    /**
     * Polls every 20 ms for up to 30 s. The condition may run many times, so it must only read.
     */
    static void await(String what, Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    void awaitScreen(final int screen) throws InterruptedException {
        // The "now" value is the one when the wait begins, not at the timeout.
        await("screen " + screen + " (now " + canvas.screenState + ")", new Condition() {
            public boolean holds() {
                return canvas.screenState == screen;
            }
        });
    }

    void awaitState(final int state) throws InterruptedException {
        await("state " + state + " (now " + canvas.state + ")", new Condition() {
            public boolean holds() {
                return canvas.state == state;
            }
        });
    }

    /** Presses the keys, painting the screen after each as the display would. */
    Phone press(int... keys) {
        for (int i = 0; i < keys.length; i++) {
            canvas.keyPressed(keys[i]);
            // A new 128x160 image each time; nothing reads what is drawn.
            canvas.paint(Image.createImage(128, 160).getGraphics());
        }
        return this;
    }

    /** Through the intro and the language screen (0 English, 1 simplified, 2 traditional). */
    Phone toMainMenu(int language) throws InterruptedException {
        // The language screen; the language index is the number of DOWN presses.
        awaitScreen(-2);
        for (int i = 0; i < language; i++) {
            press(DOWN);
        }
        press(FIRE);
        awaitScreen(0);
        return this;
    }

    /** From the main menu into the level the menu offers, up to its first move. */
    Phone play() throws InterruptedException {
        press(FIRE);
        // With a saved level the continue menu (101) comes first, and its first entry continues.
        if (canvas.screenState == 101) {
            press(FIRE);
        }
        awaitScreen(1);
        awaitState(2);
        return this;
    }

    /** Calls one of the canvas's private rules, as the game itself does. */
    Object call(String name, Object... args) throws Exception {
        Method[] methods = GameCanvas.class.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            // Matches by name and argument count only, and the first such method wins. invoke
            // unboxes the boxed ints.
            if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
                methods[i].setAccessible(true);
                return methods[i].invoke(canvas, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Finds two equal tiles that canConnect links, picks them with the arrow keys and FIRE, waits
     * for the match to play out and returns the tile value.
     */
    int matchAPair() throws Exception {
        int[][] board = canvas.board;
        // Only inner cells are searched, row by row, so the first linkable pair in reading order
        // is taken; the outer ring is left free for paths.
        for (int r1 = 1; r1 < board.length - 1; r1++)
            for (int c1 = 1; c1 < board[0].length - 1; c1++)
                for (int r2 = 1; r2 < board.length - 1; r2++)
                    for (int c2 = 1; c2 < board[0].length - 1; c2++)
                        if (board[r1][c1] != 0 && (r1 != r2 || c1 != c2) && board[r1][c1] == board[r2][c2]
                                && ((Boolean) call("canConnect", c1, r1, c2, r2, false)).booleanValue()) {
                            // Read before picking, since the match empties the cells.
                            int value = board[r1][c1];
                            pick(c1, r1);
                            pick(c2, r2);
                            // State 3 lasts while the match plays out.
                            await("the matched pair to go", new Condition() {
                                public boolean holds() {
                                    return canvas.state != 3;
                                }
                            });
                            return value;
                        }
        throw new AssertionError("no pair to match");
    }

    /** Moves the focus to a cell and presses FIRE on it. */
    void pick(int col, int row) {
        // Only RIGHT and DOWN are pressed, so a cell left of or above the focus is reached only by
        // the focus wrapping; a cell never reached loops here.
        while (canvas.focusCol != col) {
            press(RIGHT);
        }
        while (canvas.focusRow != row) {
            press(DOWN);
        }
        press(FIRE);
    }

    int normalTilesLeft() {
        int n = 0;
        for (int r = 0; r < canvas.board.length; r++) {
            for (int c = 0; c < canvas.board[r].length; c++) {
                // Values 1 to 12 are normal tiles; higher values are bonus tiles.
                if (canvas.board[r][c] != 0 && canvas.board[r][c] <= 12) {
                    n++;
                }
            }
        }
        return n;
    }
}
