package com.solsatia.j2me.bluetooth;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.UUID;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends Canvas 
implements Runnable, PlayerListener
{
    // three entries per level: countdown, countdown interval, match gap
    final int[] levelConfig;
    int stateBackup;
    static final UUID serviceUuid;
    DiscoveryAgent discoveryAgent;
    int boardLeft;
    int boardTop;
    int blockWidth;
    int blockHeight;
    Hashtable imageCache2;
    int countdown;
    int cursorToggle;
    int cycleCount;
    int hintFlag;
    int pendingAction;
    String statusMessage;
    String buttonText;
    BluetoothLink audioPlayer;
    int gridWidth;
    int gridHeight;
    int level;
    L2CAPConnection clientConnection;
    int idleTicks;
    int firstCol;
    int firstRow;
    int focusCol;
    int secondCol;
    int focusRow;
    int secondRow;
    int actionCount;
    boolean running;
    Vector eventQueue;
    int minMatchGap;
    int language;
    int progressMax;
    int hintCol1;
    int hintCol2;
    int hintRow1;
    int hintRow2;
    int[][] board;
    int boardRows;
    int boardCols;
    MyMIDlet midlet;
    Random rnd;
    byte[] boardData;
    int connectionRole;
    int screen;
    boolean isSoundEnabled;
    Player player;
    int state;
    int progress;
    int bonus;
    int countdownInterval;
    int bonusCoolDown;

    public final void paint(Graphics g) {
    // Drawing is clipped to a fixed 128x160 area whatever the real canvas size.
    g.setClip(0, 0, 128, 160);
    if (this.screen == -5) {
        drawScene(g);
    } else if (this.screen == -2) {
        drawLanguageChoices(g);
    } else if (this.screen != -1) {
        if (this.screen == 0) {
            drawMainMenu(g);
        } else if (this.screen == 101) {
            paintMainMenu2(g);
        } else if (this.screen == 4) {
            drawLanguageMenuChar(g);
        } else if (this.screen == 5) {
            drawAbout(g);
        } else if (this.screen != 7) {
            if (this.screen == 7) {
                paintSoundMenu(g);
            }
        } else {
            paintSoundMenu(g);
        }
    }

    // This second chain runs even after the first one has drawn, so a screen id should appear in
    // only one of the two chains.
    if (this.screen == 2) {
        paintMenu(g);
    } else if (this.screen == 21) {
        paintSecondaryMenu(g);
    } else if (this.screen == 22) {
        paintDialog(g);
    } else if (this.screen == 221) {
        paintRules(g);
    } else if (this.screen == 222) {
        paintMenu2(g);
    } else if (this.screen == 211) {
        drawMenu(g);
    } else if (this.screen == 24) {
        paintGame(g);
    } else if (this.screen == 3) {
        drawRankList(g);
    } else if (this.screen == 31) {
        drawNameEntry(g);
    } else if (this.screen == 1) {
        paintBoard(g);
    }
}

    private void playMusic(String fileName)
    {
        // With sound off, any player already playing is left running.
        if (isSoundEnabled) {
            if (player != null) {
                player.close();
            }
            try {
                player = Manager.createPlayer(getClass().getResourceAsStream(fileName), "audio/midi");
                player.start();
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
    }

    public final void playerUpdate(Player player, String event, Object data) {
        // Whatever player reports end of media is closed here.
        if (event.equals("endOfMedia")) {
        	player.close();
        }
    }
    
    private void leaveGame() {
        // The leave frame goes out before the connection is closed. Sending after close would
        // fail.
        sendLeave();
        if (clientConnection != null)
			try {
				clientConnection.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        // Only roles 1 and 2 go back to screen 2. Any other role keeps the current screen.
        if (connectionRole == 1 || connectionRole == 2) {
            screen = 2;
        }
    }

    private void shufflePieces() {
        // The value-to-cells cache is rebuilt from scratch. Stale positions from before the
        // shuffle must not survive.
        this.imageCache2.clear();
        Vector cells = new Vector();
        Vector values = new Vector();
        // The outer ring of the board (row/col 0 and the last) is left alone. Only inner cells
        // take part in the shuffle.
        for (int col = 1; col < this.boardCols - 1; col++) {
            for (int row = 1; row < this.boardRows - 1; row++) {
                if (this.board[row][col] == 0) continue;
                cells.addElement(new GridPosition(col, row));
                values.addElement(new Integer(this.board[row][col]));
            }
        }
        int count = values.size();
        for (int idx = 0; idx < count; idx++) {
            // Math.abs of the remainder stays in the range 0..size-1. The remainder's magnitude is
            // already below size, so even Integer.MIN_VALUE from nextInt cannot give a negative
            // index.
            int rndIdx = Math.abs(this.rnd.nextInt() % cells.size());
            GridPosition cell = (GridPosition)cells.elementAt(rndIdx);
            Integer value = (Integer)values.elementAt(idx);
            // Values are taken in their collection order while cells are drawn at random without
            // replacement. Each occupied cell therefore gets exactly one of the old values, and
            // the multiset of pieces is kept.
            this.board[cell.y][cell.x] = value;
            Vector list;
            if ((list = (Vector)this.imageCache2.get(value)) == null) {
                this.imageCache2.put(value, new Vector());
            }
            list = (Vector)this.imageCache2.get(value);
            list.addElement(cell);
            // Removing the used cell shrinks the pool, so the next draw cannot land on a cell that
            // is already filled.
            cells.removeElement(cell);
        }
    }

    public final void run() {
        while (true) {
            long startTime = System.currentTimeMillis();
            this.repaint();
            ++this.actionCount;
            // Only one per-screen step runs each frame. The screen-24 update is checked
            // separately, so it also runs when an earlier branch switched the screen to 24 in this
            // same frame.
            if (this.screen == -5) {
                this.advanceStage();
            } else if (this.screen == -1) {
                this.loadResources();
            } else if (this.screen == 1) {
                this.tick();
            } else if (this.screen == 22) {
                this.signalSearchResume();
            } else if (this.screen == 222) {
                this.processPending();
            }
            if (this.screen == 24) {
                this.update();
            }
            // keep a frame time of about 70 ms
            if ((startTime = System.currentTimeMillis() - startTime) >= 70L) continue;
            try {
                Thread.sleep(70L - startTime);
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
    }

    private void handleDisconnect() {
        System.out.println("Send data failed");
        if (this.language == 1) {
            this.statusMessage = "\u8fde\u63a5\u65ad\u5f00";
            this.buttonText = "";
        } else if (this.language == 0) {
            this.statusMessage = "Disconnected";
            this.buttonText = "";
        } else if (this.language == 3 || this.language == 2) {
            this.statusMessage = "\u9023\u63a5\u65ad\u958b";
            this.buttonText = "";
        }
        // On a failed send the link is closed. Each role is then routed to its own screen with a
        // pending action for the next frame.
        if (this.clientConnection != null)
			try {
				this.clientConnection.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        if (this.connectionRole == 1) {
            this.pendingAction = 3;
            this.screen = 21;
        } else if (this.connectionRole == 2) {
            this.screen = 222;
            this.pendingAction = 8;
        }
    }

    // packs the inner cells of the board into one frame, one byte per cell
    private boolean sendBoard() {
        // Byte 0 holds the frame type, so cell bytes start at index 1. The 37 bytes fit 36 inner
        // cells, which holds for a 6x6 interior (an 8x8 board with its border). A larger interior
        // would index past the end of the array.
        byte[] frame = new byte[37];
        frame[0] = 3;
        for (int row = 1; row < this.boardRows - 1; row++) {
            for (int col = 1; col < this.boardCols - 1; col++) {
                // Empty cells are skipped and keep the array's default 0.
                if (this.board[row][col] == 0) continue;
                if (this.board[row][col] <= 12) {
                    // Cell (row, col) maps to 1 + (row-1)*(boardCols-2) + (col-1). On an 8-wide
                    // board, cell (2,3) goes to 1 + 1*6 + 2 = 9. Every value up to 12 is sent as
                    // the same byte 1, so the peer cannot tell those pieces apart.
                    frame[(row - 1) * (this.boardCols - 2) + (col - 1) + 1] = 1;
                    continue;
                }
                // Values above 12 are shifted down by 11, so 13 is sent as 2 and 20 as 9. The cast
                // to byte keeps only the low 8 bits, so a value above 138 would wrap.
                frame[(row - 1) * (this.boardCols - 2) + (col - 1) + 1] = (byte)(this.board[row][col] - 11);
            }
        }
        try {
            this.clientConnection.send(frame);
            // A successful send of this frame resets the idle counter and marks the session
            // running. Request, leave and ready frames do not.
            this.idleTicks = 0;
            this.running = true;
            return true;
        }
        catch (Exception e) {
        	e.printStackTrace();
            return false;
        }
    }

    private boolean sendRequest() {
        byte[] cmd = new byte[2];
        cmd[0] = 20;
        // The state is cast to byte, so only its low 8 bits go out after command 20.
        cmd[1] = (byte)this.state;
        try {
            this.clientConnection.send(cmd);
            return true;
        }
        catch (Exception e) {
        	e.printStackTrace();
            return false;
        }
    }

    private boolean sendStart() {
        byte[] frame = new byte[1];
        frame[0] = 4;
        try {
            this.clientConnection.send(frame);
            this.idleTicks = 0;
            this.running = true;
            return true;
        }
        catch (Exception e) {
        	e.printStackTrace();
            return false;
        }
    }

    private boolean sendLeave() {
        byte[] frame = new byte[1];
        frame[0] = 8;
        try {
            this.clientConnection.send(frame);
            return true;
        }
        catch (Exception e) {
        	e.printStackTrace();
            return false;
        }
    }

    private boolean sendRestart() {
        byte[] msg = new byte[1];
        msg[0] = 5;
        try {
            this.clientConnection.send(msg);
            this.idleTicks = 0;
            this.running = true;
            return true;
        }
        catch (Exception e) {
        	e.printStackTrace();
            return false;
        }
    }

    private boolean sendReady() {
        byte[] frame = new byte[1];
        frame[0] = 2;
        try {
            this.clientConnection.send(frame);
            return true;
        }
        catch (Exception e) {
        	e.printStackTrace();
            return false;
        }
    }

    private boolean sendHint() {
        byte[] frame = new byte[1];
        frame[0] = 6;
        try {
            this.clientConnection.send(frame);
            this.idleTicks = 0;
            this.running = true;
            return true;
        }
        catch (Exception e) {
        	e.printStackTrace();
            return false;
        }
    }

	public final void showNotify() {
		// Each time the canvas is shown, the MIDlet's ready flag is cleared.
		midlet.ready = false;
	}

    private void startNewGame() {
        this.countdown = 12;
        this.minMatchGap = 30;
        this.imageCache2.clear();
        this.buildBoard();
        // buildBoard may deal a layout with no removable pair, so the board is reshuffled until
        // hasPairLeft reports one. The loop does not end if no arrangement of the dealt pieces has
        // a pair.
        while (!this.hasPairLeft()) {
            this.shufflePieces();
        }
        this.progress = 100;
        this.countdownInterval = 2;
        this.bonus = 0;
        this.bonusCoolDown = 5;
        this.eventQueue.removeAllElements();
        this.actionCount = 0;
        this.state = 0;
        this.focusCol = 1;
        this.focusRow = 1;
        this.firstCol = -1;
        this.firstRow = -1;
        this.hintCol1 = -1;
        this.hintRow1 = -1;
        this.hintCol2 = -1;
        this.hintRow2 = -1;
        // Every inner cell is marked 1 in the flat per-cell array, using the same row-major
        // (boardCols-2) stride as sendBoard.
        for (int i = 0; i < this.boardRows - 2; ++i) {
            for (int j = 0; j < this.boardCols - 2; ++j) {
                this.boardData[i * (this.boardCols - 2) + j] = 1;
            }
        }
        this.screen = 24;
    }

    private void startLevel(int lvl) {
        // The level is checked against the table's entry count, but the lookup uses lvl. The two
        // must agree to stay inside the three-int entries.
        if (this.level < levelConfig.length / 3) {
            this.countdown = levelConfig[3 * lvl];
            this.countdownInterval = levelConfig[3 * lvl + 1];
            this.minMatchGap = levelConfig[3 * lvl + 2];
        } else {
            // Past the end of the table, the last entry (its final three ints) is reused for every
            // higher level.
            this.countdown = levelConfig[levelConfig.length - 3];
            this.countdownInterval = levelConfig[levelConfig.length - 2];
            this.minMatchGap = levelConfig[levelConfig.length - 1];
            // The level counter is capped at 99.
            if (this.level >= 99) {
                this.level = 99;
            }
        }
        this.imageCache2.clear();
        this.buildBoard();
        // This reshuffle has the same rule as in startNewGame: play only starts on a board that
        // has a pair.
        while (!this.hasPairLeft()) {
            this.shufflePieces();
        }
        this.progress = 100;
        this.progressMax = this.progress;
        this.actionCount = 0;
        this.state = 0;
        this.focusCol = 1;
        this.focusRow = 1;
        this.secondCol = -1;
        this.secondRow = -1;
        this.firstCol = -1;
        this.firstRow = -1;
        this.hintCol1 = -1;
        this.hintRow1 = -1;
        this.hintCol2 = -1;
        this.hintRow2 = -1;
        this.screen = 1;
    }
}
