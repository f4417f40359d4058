package com.solsatia.j2me.bluetooth;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.L2CAPConnectionNotifier;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener {

    // Display / screens / etc.
    int screenState;
    int cursorToggle;
    int blinkInterval;
    String statusText;
    String buttonText;
    int language;
    int boardTop;
    Hashtable imageCache2;

    // Game / logic state
    int state;
    int previousState;
    int previousState2;
    int animTicks;
    int cycleCount;
    int actionFlag;
    int bugPose;
    int[][] board;
    int blockWidth;
    int blockHeight;
    int firstCol;
    int firstRow;
    int secondCol;
    int secondRow;

    // Focused cell coordinates
    int focusCol;
    int focusRow;

    // Networking / control
    BluetoothLink audioPlayer;
    L2CAPConnectionNotifier connectionNotifier;
    Vector incomingMessages;

    // Bluetooth discovery agent
    DiscoveryAgent discoveryAgent;

    int pendingAction;

    /**
     * Draws the menu panel whose soft-key label reads Back when pendingAction is 8 and Cancel in
     * all other cases.
     */
    private void paintMenu2(Graphics graphics) {
        int panelX = 0;
        int panelY = 0;
        graphics.drawImage(this.loadImage("/bg_main_2.png"), panelX, panelY, 20);
        graphics.drawImage(this.loadImage("/menu_btn.png"), 27, 19, 0);
        // language 0 uses the English strip, which is 53 pixels wide; the other three strips are
        // 51. A language outside 0..3 draws no strip and no soft-key label.
        if (this.language == 1) {
            graphics.drawRegion(this.loadImage("/menu_char.png"), 0, 15, 51, 15, 0, 39, 25, 0);
        } else if (this.language == 0) {
            graphics.drawRegion(this.loadImage("/en_menu_char.png"), 0, 15, 53, 15, 0, 39, 25, 0);
        } else if (this.language == 3) {
            graphics.drawRegion(this.loadImage("/hk_menu_char.png"), 0, 15, 51, 15, 0, 39, 25, 0);
        } else if (this.language == 2) {
            graphics.drawRegion(this.loadImage("/tc_menu_char.png"), 0, 15, 51, 15, 0, 39, 25, 0);
        }
        drawOutlinedText(graphics, this.statusText, Font.getDefaultFont(), 16777215, 3549440, 12, 62, 0);
        drawOutlinedText(graphics, this.buttonText, Font.getDefaultFont(), 16777215, 3549440, 12, 82, 0);
        if (this.language == 1) {
            String text = this.pendingAction == 8 ? "\u8fd4\u56de" : "\u53d6\u6d88";
            drawOutlinedText(graphics, text, Font.getDefaultFont(), 3065599, 6771, 126, 158, 40);
        } else if (this.language == 0) {
            String text = this.pendingAction == 8 ? "Back" : "Cancel";
            drawOutlinedText(graphics, text, Font.getDefaultFont(), 3065599, 6771, 126, 158, 40);
        } else if (this.language == 3) {
            String text = this.pendingAction == 8 ? "\u8fd4\u56de" : "\u53d6\u6d88";
            drawOutlinedText(graphics, text, Font.getDefaultFont(), 3065599, 6771, 126, 158, 40);
        } else if (this.language == 2) {
            String text = this.pendingAction == 8 ? "\u8fd4\u56de" : "\u53d6\u6d88";
            drawOutlinedText(graphics, text, Font.getDefaultFont(), 3065599, 6771, 126, 158, 40);
        }
    }

    /**
     * Starts a new game only while pendingAction is 9 and at least one message has arrived.
     */
    private void processPending() {
        if (this.pendingAction == 9) {
            // The queue is locked because messages are added from another thread; startNewGame is
            // called while the lock is still held.
            synchronized (this.incomingMessages) {
                if (this.incomingMessages.size() != 0) {
                    this.startNewGame();
                }
            }
        }
    }

    /**
     * Key -7 either closes the connection notifier (pendingAction 2) or goes back to screen 2
     * (pendingAction 3); other keys do nothing.
     */
    private void handleBackKey(int keyCode) {
        if (keyCode == -7) {
            if (this.pendingAction == 2) {
                try {
                    if (this.connectionNotifier != null) {
                        // Closing the notifier is what ends a wait for a client; the screen is not
                        // changed here.
                        this.connectionNotifier.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (this.pendingAction == 3) {
                this.screenState = 2;
                this.cursorToggle = 0;
            }
        }
    }

    /**
     * Same panel as paintMenu2 but with different text colours; the soft-key label reads Back only
     * for pendingAction 3.
     */
    private void paintSecondaryMenu(Graphics graphics) {
        int panelX = 0;
        int panelY = 0;
        graphics.drawImage(this.loadImage("/bg_main_2.png"), panelX, panelY, 20);
        graphics.drawImage(this.loadImage("/menu_btn.png"), 27, 19, 0);
        if (this.language == 1) {
            graphics.drawRegion(this.loadImage("/menu_char.png"), 0, 15, 51, 15, 0, 39, 25, 0);
        } else if (this.language == 0) {
            graphics.drawRegion(this.loadImage("/en_menu_char.png"), 0, 15, 53, 15, 0, 39, 25, 0);
        } else if (this.language == 3) {
            graphics.drawRegion(this.loadImage("/hk_menu_char.png"), 0, 15, 51, 15, 0, 39, 25, 0);
        } else if (this.language == 2) {
            graphics.drawRegion(this.loadImage("/tc_menu_char.png"), 0, 15, 51, 15, 0, 39, 25, 0);
        }
        drawOutlinedText(graphics, this.statusText, Font.getDefaultFont(), 16772020, 0, 12, 62, 0);
        drawOutlinedText(graphics, this.buttonText, Font.getDefaultFont(), 16772020, 0, 12, 82, 0);
        if (this.pendingAction == 3) {
            if (this.language == 1) {
                drawOutlinedText(graphics, "\u8fd4\u56de", Font.getDefaultFont(), 3065599, 6771, 126, 158, 40);
            } else if (this.language == 0) {
                drawOutlinedText(graphics, "Back", Font.getDefaultFont(), 3065599, 6771, 126, 158, 40);
            } else if (this.language == 3 || this.language == 2) {
                drawOutlinedText(graphics, "\u8fd4\u56de", Font.getDefaultFont(), 3065599, 6771, 126, 158, 40);
            }
            // Returns early so the Cancel label below is not drawn over Back.
            return;
        }
        if (this.language == 1) {
            String text = "\u53d6\u6d88";
            drawOutlinedText(graphics, text, Font.getDefaultFont(), 3065599, 6771, 126, 158, 40);
        } else if (this.language == 0) {
            drawOutlinedText(graphics, "Cancel", Font.getDefaultFont(), 3065599, 6771, 126, 158, 40);
        } else if (this.language == 3 || this.language == 2) {
            drawOutlinedText(graphics, "\u53d6\u6d88", Font.getDefaultFont(), 3065599, 6771, 126, 158, 40);
        }
    }

    /**
     * On -7, cancels whichever Bluetooth search pendingAction says is running, or goes back when
     * pendingAction is 6.
     */
    private void handleCancelKey(int keyCode) {
        try {
            if (keyCode != -7) {
                return;
            }
            if (this.pendingAction == 4) {
                if (this.discoveryAgent != null) {
                    // The inquiry is cancelled with the same listener object that started it.
                    this.discoveryAgent.cancelInquiry(this.audioPlayer);
                }
            } else if (this.pendingAction == 5) {
                // Unlike the inquiry branch, discoveryAgent is not null-checked; any exception is
                // caught below.
                this.discoveryAgent.cancelServiceSearch(this.audioPlayer.searchId);
            } else if (this.pendingAction == 6) {
                this.screenState = 2;
                this.cursorToggle = 0;
            }
        } catch (Exception ex) {
            this.screenState = 2;
            this.cursorToggle = 0;
            ex.printStackTrace();
        }
    }

    /**
     * Same panel as paintMenu2; the soft-key label reads Back only when pendingAction is 6.
     */
    private void paintDialog(Graphics graphics) {
        int panelX = 0;
        int panelY = 0;
        graphics.drawImage(this.loadImage("/bg_main_2.png"), panelX, panelY, 20);
        graphics.drawImage(this.loadImage("/menu_btn.png"), 27, 19, 0);
        if (this.language == 1) {
            graphics.drawRegion(this.loadImage("/menu_char.png"), 0, 15, 51, 15, 0, 39, 25, 0);
        } else if (this.language == 0) {
            graphics.drawRegion(this.loadImage("/en_menu_char.png"), 0, 15, 53, 15, 0, 39, 25, 0);
        } else if (this.language == 3) {
            graphics.drawRegion(this.loadImage("/hk_menu_char.png"), 0, 15, 51, 15, 0, 39, 25, 0);
        } else if (this.language == 2) {
            graphics.drawRegion(this.loadImage("/tc_menu_char.png"), 0, 15, 51, 15, 0, 39, 25, 0);
        }
        drawOutlinedText(graphics, this.statusText, Font.getDefaultFont(), 16777215, 3549440, 12, 62, 0);
        drawOutlinedText(graphics, this.buttonText, Font.getDefaultFont(), 16777215, 3549440, 12, 82, 0);
        if (this.language == 1) {
            String str = this.pendingAction == 6 ? "\u8fd4\u56de" : "\u53d6\u6d88";
            drawOutlinedText(graphics, str, Font.getDefaultFont(), 3065599, 6771, 126, 158, 40);
        } else if (this.language == 0) {
            String str = this.pendingAction == 6 ? "Back" : "Cancel";
            drawOutlinedText(graphics, str, Font.getDefaultFont(), 3065599, 6771, 126, 158, 40);
        } else if (this.language == 3) {
            String str = this.pendingAction == 6 ? "\u8fd4\u56de" : "\u53d6\u6d88";
            drawOutlinedText(graphics, str, Font.getDefaultFont(), 3065599, 6771, 126, 158, 40);
        } else if (this.language == 2) {
            String str = this.pendingAction == 6 ? "\u8fd4\u56de" : "\u53d6\u6d88";
            drawOutlinedText(graphics, str, Font.getDefaultFont(), 3065599, 6771, 126, 158, 40);
        }
    }

    /**
     * Wakes the thread that waits on the link's lock once a service search has finished, then
     * clears the flag so it is woken only once per search.
     */
    private void signalSearchResume() {
        if (this.pendingAction == 5 && this.audioPlayer.searchDone) {
            // notify needs the monitor held, so the lock is taken first.
            synchronized (this.audioPlayer.lock) {
                this.audioPlayer.lock.notify();
            }
            this.audioPlayer.searchDone = false;
        }
    }

    /**
     * Key handling depends on state: 2 and 52 play with normal keys, 42 plays with mirrored keys,
     * 3 only moves the focus, 20 is paused, and 5 and 6 only allow leaving.
     */
    private void handleKey(int keyCode) {
        if (this.state == 2) {
            switch (getGameAction(keyCode)) {
                // Focus moves only over rows 1..length-2 and columns 1..length-2, so the outer
                // ring of the board is never selectable; moving past either edge wraps to the
                // opposite inner edge.
                default:
                    break;
                case Canvas.UP:
                    if (this.focusRow > 1) {
                        this.focusRow--;
                    } else {
                        // Wrapping up from row 1 lands on board.length - 2, the last inner row; a
                        // 10-row board wraps to row 8.
                        this.focusRow = this.board.length - 2;
                    }
                    break;
                case Canvas.LEFT:
                    if (this.focusCol > 1) {
                        this.focusCol--;
                    } else {
                        this.focusCol = this.board[0].length - 2;
                    }
                    break;
                case Canvas.RIGHT:
                    if (this.focusCol < this.board[0].length - 2) {
                        this.focusCol++;
                    } else {
                        this.focusCol = 1;
                    }
                    break;
                case Canvas.DOWN:
                    if (this.focusRow < this.board.length - 2) {
                        this.focusRow++;
                    } else {
                        this.focusRow = 1;
                    }
                    break;
                case Canvas.FIRE:
                    // Only non-empty cells can be picked; FIRE on a 0 cell leaves the selection
                    // unchanged.
                    if (this.board[this.focusRow][this.focusCol] != 0) {
                        this.secondCol = this.focusCol;
                        this.secondRow = this.focusRow;
                        // firstCol of -1 means no first cell is held, so this press becomes the
                        // first pick.
                        if (this.firstCol == -1) {
                            this.firstCol = this.secondCol;
                            this.firstRow = this.secondRow;
                        } else if (this.firstCol == this.secondCol && this.firstRow == this.secondRow) {
                            this.firstCol = -1;
                            this.firstRow = -1;
                        } else {
                            // The state that made the match is kept so state 3 can tell which key
                            // layout to use while the result plays out.
                            this.previousState2 = this.state;
                            // The sound is chosen from the first picked cell's value before state
                            // 3 is entered, so it must be read while the board still holds that
                            // value.
                            if (this.canConnect(this.firstCol, this.firstRow, this.secondCol, this.secondRow, true)) {
                                // Values up to 12 share one sound; 13 and values above 16 play
                                // nothing here.
                                if (this.board[this.firstRow][this.firstCol] <= 12) {
                                    this.playMusic("/dismiss.mid");
                                } else if (this.board[this.firstRow][this.firstCol] == 14) {
                                    this.playMusic("/converse.mid");
                                } else if (this.board[this.firstRow][this.firstCol] == 15) {
                                    this.playMusic("/reverse.mid");
                                } else if (this.board[this.firstRow][this.firstCol] == 16) {
                                    this.playMusic("/redeploy.mid");
                                }
                                this.state = 3;
                                this.actionFlag = 0;
                            } else {
                                this.playMusic("/bad.mid");
                                // A failed pair goes to state 4 instead of 3; the selection is
                                // left as it was.
                                this.state = 4;
                                this.actionFlag = 0;
                            }
                        }
                    }
                    break;
            }
            // Key -6 is checked after the game-action switch, so a key that maps to both a game
            // action and -6 does both.
            if (keyCode == -6) {
                this.actionFlag = 0;
                // State 20 is only overwritten when not already paused, so previousState always
                // names a playable state to return to.
                if (this.state != 20) {
                    this.previousState = this.state;
                }
                this.state = 20;
                // A failed send is treated as a lost link, not retried.
                if (!this.sendStart()) {
                    this.handleDisconnect();
                }
            }
        } else if (this.state == 52) {
            switch (getGameAction(keyCode)) {
                default:
                    break;
                case Canvas.UP:
                    if (this.focusRow > 1) {
                        this.focusRow--;
                    } else {
                        this.focusRow = this.board.length - 2;
                    }
                    break;
                case Canvas.LEFT:
                    if (this.focusCol > 1) {
                        this.focusCol--;
                    } else {
                        this.focusCol = this.board[0].length - 2;
                    }
                    break;
                case Canvas.RIGHT:
                    if (this.focusCol < this.board[0].length - 2) {
                        this.focusCol++;
                    } else {
                        this.focusCol = 1;
                    }
                    break;
                case Canvas.DOWN:
                    if (this.focusRow < this.board.length - 2) {
                        this.focusRow++;
                    } else {
                        this.focusRow = 1;
                    }
                    break;
                case Canvas.FIRE:
                    if (this.board[this.focusRow][this.focusCol] != 0) {
                        this.secondCol = this.focusCol;
                        this.secondRow = this.focusRow;
                        if (this.firstCol == -1) {
                            this.firstCol = this.secondCol;
                            this.firstRow = this.secondRow;
                        } else if (this.firstCol == this.secondCol && this.firstRow == this.secondRow) {
                            this.firstCol = -1;
                            this.firstRow = -1;
                        } else {
                            this.previousState2 = this.state;
                            if (this.canConnect(this.firstCol, this.firstRow, this.secondCol, this.secondRow, true)) {
                                if (this.board[this.firstRow][this.firstCol] <= 12) {
                                    this.playMusic("/dismiss.mid");
                                } else if (this.board[this.firstRow][this.firstCol] == 14) {
                                    this.playMusic("/converse.mid");
                                } else if (this.board[this.firstRow][this.firstCol] == 15) {
                                    this.playMusic("/reverse.mid");
                                } else if (this.board[this.firstRow][this.firstCol] == 16) {
                                    this.playMusic("/redeploy.mid");
                                }
                                this.state = 3;
                                this.actionFlag = 0;
                            } else {
                                this.playMusic("/bad.mid");
                                this.state = 4;
                                this.actionFlag = 0;
                            }
                        }
                    }
                    break;
            }
            if (keyCode == -6) {
                this.actionFlag = 0;
                // previousState is recorded so resuming from state 20 comes back to 52 and not to
                // 2.
                this.previousState = this.state;
                this.state = 20;
                if (!this.sendStart()) {
                    this.handleDisconnect();
                }
            }
        } else if (this.state == 3) {
            // The layout follows the state that started the match, not the current one, so the
            // keys stay the same as they were before FIRE.
            if (this.previousState2 == 2 || this.previousState2 == 52) {
                switch (getGameAction(keyCode)) {
                    case Canvas.UP:
                        if (this.focusRow > 1) {
                            this.focusRow--;
                        } else {
                            this.focusRow = this.board.length - 2;
                        }
                        break;
                    case Canvas.DOWN:
                        if (this.focusRow < this.board.length - 2) {
                            this.focusRow++;
                        } else {
                            this.focusRow = 1;
                        }
                        break;
                    case Canvas.LEFT:
                        if (this.focusCol > 1) {
                            this.focusCol--;
                        } else {
                            this.focusCol = this.board[0].length - 2;
                        }
                        break;
                    case Canvas.RIGHT:
                        if (this.focusCol < this.board[0].length - 2) {
                            this.focusCol++;
                        } else {
                            this.focusCol = 1;
                        }
                        break;
                    default:
                        break;
                }
            } else if (this.previousState2 == 42) {
                // Directions are mirrored in this state
                switch (getGameAction(keyCode)) {
                    case Canvas.DOWN:
                        if (this.focusRow > 1) {
                            this.focusRow--;
                        } else {
                            this.focusRow = this.board.length - 2;
                        }
                        break;
                    case Canvas.LEFT:
                        if (this.focusCol < this.board[0].length - 2) {
                            this.focusCol++;
                        } else {
                            this.focusCol = 1;
                        }
                        break;
                    case Canvas.RIGHT:
                        if (this.focusCol > 1) {
                            this.focusCol--;
                        } else {
                            this.focusCol = this.board[0].length - 2;
                        }
                        break;
                    case Canvas.UP:
                        if (this.focusRow < this.board.length - 2) {
                            this.focusRow++;
                        } else {
                            this.focusRow = 1;
                        }
                        break;
                    default:
                        break;
                }
            }
        } else if (this.state == 42) {
            // Directions are mirrored in this state
            switch (getGameAction(keyCode)) {
                default:
                    break;
                case Canvas.UP:
                    if (this.focusRow < this.board.length - 2) {
                        this.focusRow++;
                    } else {
                        this.focusRow = 1;
                    }
                    break;
                case Canvas.LEFT:
                    if (this.focusCol < this.board[0].length - 2) {
                        this.focusCol++;
                    } else {
                        this.focusCol = 1;
                    }
                    break;
                case Canvas.RIGHT:
                    if (this.focusCol > 1) {
                        this.focusCol--;
                    } else {
                        this.focusCol = this.board[0].length - 2;
                    }
                    break;
                case Canvas.DOWN:
                    if (this.focusRow > 1) {
                        this.focusRow--;
                    } else {
                        this.focusRow = this.board.length - 2;
                    }
                    break;
                case Canvas.FIRE:
                    if (this.board[this.focusRow][this.focusCol] != 0) {
                        this.secondCol = this.focusCol;
                        this.secondRow = this.focusRow;
                        if (this.firstCol == -1) {
                            this.firstCol = this.secondCol;
                            this.firstRow = this.secondRow;
                        } else if (this.firstCol == this.secondCol && this.firstRow == this.secondRow) {
                            this.firstCol = -1;
                            this.firstRow = -1;
                        } else {
                            // Storing 42 here keeps the mirrored keys for the state-3 phase that
                            // follows.
                            this.previousState2 = this.state;
                            if (this.canConnect(this.firstCol, this.firstRow, this.secondCol, this.secondRow, true)) {
                                if (this.board[this.firstRow][this.firstCol] <= 12) {
                                    this.playMusic("/dismiss.mid");
                                } else if (this.board[this.firstRow][this.firstCol] == 14) {
                                    this.playMusic("/converse.mid");
                                } else if (this.board[this.firstRow][this.firstCol] == 15) {
                                    this.playMusic("/reverse.mid");
                                } else if (this.board[this.firstRow][this.firstCol] == 16) {
                                    this.playMusic("/redeploy.mid");
                                }
                                this.state = 3;
                                this.actionFlag = 0;
                            } else {
                                this.playMusic("/bad.mid");
                                this.state = 4;
                                this.actionFlag = 0;
                            }
                        }
                    }
                    break;
            }
            if (keyCode == -6) {
                this.actionFlag = 0;
                this.previousState = this.state;
                this.state = 20;
                if (!this.sendStart()) {
                    this.handleDisconnect();
                }
            }
        } else if (this.state == 20) {
            if (keyCode == -6) {
                this.actionFlag = 0;
                // animTicks is reset on both exits so whichever screen comes next starts its
                // animation from zero.
                this.animTicks = 0;
                // Resuming relies on previousState being set when state 20 was entered; it is not
                // checked here.
                this.state = this.previousState;
                System.out.println(this.previousState);
                // The peer is told to resume after the local state is restored, so a failed send
                // still leaves the local game resumed before the disconnect is handled.
                if (!this.sendRestart()) {
                    this.handleDisconnect();
                }
            } else if (keyCode == -7) {
                this.animTicks = 0;
                this.leaveGame();
            }
        } else if (this.state == 5) {
            if (keyCode == -7) {
                this.leaveGame();
            }
        } else if (this.state == 6 && keyCode == -7) {
            this.leaveGame();
        }
    }

}
