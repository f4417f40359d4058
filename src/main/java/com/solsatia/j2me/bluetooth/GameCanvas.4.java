package com.solsatia.j2me.bluetooth;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.UUID;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener {
    int blinkInterval;
    static final UUID serviceUuid;
    int bugPose;
    int countdown;
    int cycleCount;
    int reverseTicks;
    Hashtable imageCache2;
    int boardLeft;
    int boardTop;
    int activeTiles;
    int cursorToggle;
    int pendingAction;
    BluetoothLink audioPlayer;
    int blockWidth;
    int blockHeight;
    L2CAPConnection clientConnection;
    int idleTicks;
    int matchTicks;
    int blinkFrame;
    int firstCol;
    int firstRow;
    int blinkToggle;
    int connectAttempts;
    int animTick;
    int secondCol;
    int secondRow;
    int actionFlag;
    boolean running;
    int blockVariant;
    Vector eventQueue;
    int bonusThreshold;
    int language;
    int hintCol1;
    int hintCol2;
    int hintRow1;
    int hintRow2;
    int[][] board;
    int gridHeight;
    int gridWidth;
    MyMIDlet midlet;
    Vector incomingMessages;
    int remainingPairs;
    int animTicks;
    int previousState;
    int previousState2;
    Random random;
    int animStep;
    byte[] boardData;
    int connectionRole;
    int screenState;
    int introTicks;
    int animLimit;
    int state;
    int animIndex;
    int frameCounter;
    int bonusCounter;
    int errorCount;
    int bonusTicks;
    int countdownInterval;
    int bonusCount;

    private void update() {
        ++GameCanvas.this.idleTicks;
        GameCanvas.this.running = false;
        synchronized(GameCanvas.this.incomingMessages) {
            int count = GameCanvas.this.incomingMessages.size();

            for(int idx = 0; idx < count; ++idx) {
                // Each pass handles every message queued so far while holding the queue's lock,
                // then clears the whole queue at the end, so a message added between the loop and
                // the clear cannot be dropped unseen.
                byte[] payload = (byte[])GameCanvas.this.incomingMessages.elementAt(idx);
                if (payload != null && payload.length > 0) {
                    if (payload[0] == 3) {
                        // board snapshot from the peer
                        if (payload.length >= 37) {
                            boolean allCleared = true;
                            int bonusEvent = 0;

                            // The snapshot covers only the inner (gridWidth-2) x (gridHeight-2)
                            // cells, row by row. The length check of 37 assumes that inner area is
                            // at most 36 cells.
                            for(int row = 0; row < GameCanvas.this.gridHeight - 2; ++row) {
                                for(int col = 0; col < GameCanvas.this.gridWidth - 2; ++col) {
                                    // The peer's board bytes start at payload[1]; payload[0] is
                                    // the message type, hence the +1 offset. A local cell above 1
                                    // that the peer now reports as 0 means the peer cleared a
                                    // bonus piece, which becomes event value + 11 (for example 3
                                    // becomes 14).
                                    if (GameCanvas.this.boardData[row * (GameCanvas.this.gridWidth - 2) + col] > 1 && payload[row * (GameCanvas.this.gridWidth - 2) + col + 1] == 0) {
                                        bonusEvent = GameCanvas.this.boardData[row * (GameCanvas.this.gridWidth - 2) + col] + 11;
                                    }

                                    GameCanvas.this.boardData[row * (GameCanvas.this.gridWidth - 2) + col] = payload[row * (GameCanvas.this.gridWidth - 2) + col + 1];
                                    if (GameCanvas.this.boardData[row * (GameCanvas.this.gridWidth - 2) + col] == 1) {
                                        allCleared = false;
                                    }
                                }
                            }

                            // If no cell is still 1, the peer has cleared every normal tile first,
                            // so this side loses. The continue skips queuing any bonus event from
                            // this same snapshot.
                            if (allCleared && GameCanvas.this.state != 5) {
                                if (GameCanvas.this.connectionRole == 1) {
                                    // Only role 1 sends this notice back. A state of 5 (already
                                    // won) is never turned into a loss.
                                    this.sendReady0();
                                }

                                this.playMusic("/failed.mid");
                                GameCanvas.this.state = 6;
                                GameCanvas.this.actionFlag = 0;
                                continue;
                            }

                            if (bonusEvent != 0) {
                                GameCanvas.this.eventQueue.addElement(new Integer(bonusEvent));
                            }
                        }
                    } else if (payload[0] == 4) {
                        // A pause request is ignored once the round has ended (5, 6, 30).
                        // previousState is saved only when not already in 20, so a second pause
                        // cannot overwrite the state to resume into.
                        if (GameCanvas.this.state != 5 && GameCanvas.this.state != 6 && GameCanvas.this.state != 30) {
                            GameCanvas.this.actionFlag = 0;
                            if (GameCanvas.this.state != 20) {
                                GameCanvas.this.previousState = GameCanvas.this.state;
                            }

                            GameCanvas.this.state = 20;
                        }
                    } else if (payload[0] == 5) {
                        // The peer resumed. If this side is still paused, it stays in 20 and tells
                        // the peer, so both ends stay held.
                        if (!GameCanvas.this.midlet.paused) {
                            GameCanvas.this.actionFlag = 0;
                            GameCanvas.this.animTicks = 0;
                            GameCanvas.this.state = GameCanvas.this.previousState;
                        } else {
                            GameCanvas.this.actionFlag = 0;
                            if (GameCanvas.this.state != 20) {
                                GameCanvas.this.previousState = GameCanvas.this.state;
                            }

                            GameCanvas.this.state = 20;
                            if (!this.sendStart0()) {
                                this.handleDisconnect();
                            }
                        }
                    } else if (payload[0] == 6) {
                        this.playMusic("/success.mid");
                        GameCanvas.this.state = 5;
                    } else if (payload[0] == 20) {
                        // peer reports its own state
                        byte type = payload[1];
                        // Type 20 means the peer is paused, which mirrors the pause here. The next
                        // branch handles leaving 20, but it never changes state, so resuming is
                        // done by message 5.
                        if (type == 20 && GameCanvas.this.state != 20) {
                            GameCanvas.this.actionFlag = 0;
                            if (GameCanvas.this.state != 20) {
                                GameCanvas.this.previousState = GameCanvas.this.state;
                            }

                            GameCanvas.this.state = 20;
                        } else if (type != 20 && GameCanvas.this.state == 20) {
                            GameCanvas.this.actionFlag = 0;
                            if (GameCanvas.this.state != 20) {
                                GameCanvas.this.previousState = GameCanvas.this.state;
                            }
                        } else if ((type == 5 || type == 30) && GameCanvas.this.state != 6) {
                            this.playMusic("/failed.mid");
                            GameCanvas.this.state = 6;
                            GameCanvas.this.actionFlag = 0;
                        } else if (type == 6 && GameCanvas.this.state != 5) {
                            this.playMusic("/success.mid");
                            GameCanvas.this.state = 5;
                        }
                    }
                }
            }

            GameCanvas.this.incomingMessages.removeAllElements();
        }

        // The local pause check runs after the messages, so a pause always wins over a state
        // change a message has just made.
        if (GameCanvas.this.state != 20 && GameCanvas.this.midlet.paused) {
            GameCanvas.this.actionFlag = 0;
            if (GameCanvas.this.state != 20) {
                GameCanvas.this.previousState = GameCanvas.this.state;
            }

            GameCanvas.this.state = 20;
            if (!this.sendStart0()) {
                this.handleDisconnect();
            }

        } else {
            if (GameCanvas.this.state == 0) {
                if (GameCanvas.this.actionFlag >= 1) {
                    GameCanvas.this.actionFlag = 0;
                    ++GameCanvas.this.introTicks;
                    if (GameCanvas.this.introTicks >= 15) {
                        GameCanvas.this.introTicks = 0;
                        GameCanvas.this.state = 1;
                    }
                }
            } else if (GameCanvas.this.state == 1) {
                if (GameCanvas.this.actionFlag >= 1) {
                    GameCanvas.this.actionFlag = 0;
                    ++GameCanvas.this.animLimit;
                    if (GameCanvas.this.animLimit >= 13) {
                        GameCanvas.this.animLimit = 0;
                        GameCanvas.this.state = 2;
                    }
                }
            } else if (GameCanvas.this.state == 2) {
                ++GameCanvas.this.animTick;
                if (GameCanvas.this.animTick >= GameCanvas.this.blinkInterval) {
                    GameCanvas.this.animTick = 0;
                    GameCanvas.this.blinkToggle = GameCanvas.this.blinkToggle == 0 ? 1 : 0;
                }

                if (GameCanvas.this.bonusCounter != -1) {
                    ++GameCanvas.this.bonusTicks;
                    if (GameCanvas.this.bonusTicks >= GameCanvas.this.bonusCount) {
                        GameCanvas.this.bonusTicks = 0;
                        ++GameCanvas.this.bonusCounter;
                    }
                }

                // Only one bonus event is handled per tick. Values 14 to 16 match the bonus pieces
                // 14 to 16 placed below. Any other value is removed from the queue without effect.
                if (GameCanvas.this.eventQueue.size() != 0) {
                    int evt = ((Integer)GameCanvas.this.eventQueue.firstElement()).intValue();
                    if (evt == 16) {
                        this.playMusic("/redeploy.mid");
                        GameCanvas.this.actionFlag = 0;
                        GameCanvas.this.previousState2 = 2;
                        GameCanvas.this.state = 7;
                    } else if (evt == 14) {
                        this.playMusic("/converse.mid");
                        GameCanvas.this.actionFlag = 0;
                        GameCanvas.this.state = 41;
                    } else if (evt == 15) {
                        this.playMusic("/reverse.mid");
                        GameCanvas.this.actionFlag = 0;
                        GameCanvas.this.state = 51;
                    }

                    GameCanvas.this.eventQueue.removeElementAt(0);
                }
            } else if (GameCanvas.this.state == 3) {
                if (GameCanvas.this.actionFlag >= 1) {
                    GameCanvas.this.actionFlag = 0;
                    ++GameCanvas.this.matchTicks;
                    if (GameCanvas.this.matchTicks >= 10) {
                        // The match is resolved once the removal animation has run for 10 ticks of
                        // actionFlag.
                        boolean bonusMatched = false;
                        int piece = GameCanvas.this.board[GameCanvas.this.firstRow][GameCanvas.this.firstCol];
                        Vector positions = (Vector)GameCanvas.this.imageCache2.get(new Integer(piece));
                        if (positions != null) {
                            // The --k keeps the index on the element that slid into the removed
                            // slot.
                            for(int k = 0; k < positions.size(); ++k) {
                                GridPosition pos = (GridPosition)positions.elementAt(k);
                                if (pos.x == GameCanvas.this.firstCol && pos.y == GameCanvas.this.firstRow || pos.x == GameCanvas.this.secondCol && pos.y == GameCanvas.this.secondRow) {
                                    positions.removeElement(pos);
                                    --k;
                                }
                            }
                        }

                        // Pieces up to 12 are normal pairs and count toward remainingPairs. Higher
                        // values are bonus pieces, which restart the bonus counter instead.
                        if (GameCanvas.this.board[GameCanvas.this.firstRow][GameCanvas.this.firstCol] <= 12) {
                            GameCanvas.this.remainingPairs -= 2;
                        } else {
                            bonusMatched = true;
                            GameCanvas.this.bonusCounter = 0;
                        }

                        GameCanvas.this.board[GameCanvas.this.firstRow][GameCanvas.this.firstCol] = 0;
                        GameCanvas.this.board[GameCanvas.this.secondRow][GameCanvas.this.secondCol] = 0;
                        GameCanvas.this.activeTiles -= 2;
                        // When the last pair is cleared, role 1 wins at once, while the other role
                        // waits in 30 for the peer's verdict. The final board is still sent, so
                        // the peer can see the clear.
                        if (GameCanvas.this.remainingPairs == 0) {
                            GameCanvas.this.firstCol = -1;
                            GameCanvas.this.firstRow = -1;
                            GameCanvas.this.hintCol1 = -1;
                            GameCanvas.this.hintRow1 = -1;
                            GameCanvas.this.hintCol2 = -1;
                            GameCanvas.this.hintRow2 = -1;
                            GameCanvas.this.actionFlag = 0;
                            GameCanvas.this.matchTicks = 0;
                            if (GameCanvas.this.connectionRole == 1) {
                                this.playMusic("/success.mid");
                                GameCanvas.this.state = 5;
                            } else {
                                GameCanvas.this.state = 30;
                            }

                            if (!this.sendBoard0()) {
                                this.handleDisconnect();
                            }

                            return;
                        }

                        // turn the last matched pair's cells into a bonus piece
                        if (GameCanvas.this.bonusCounter >= GameCanvas.this.bonusThreshold && GameCanvas.this.hintCol1 != -1) {
                            // Math.abs keeps the remainder from being negative, since nextInt may
                            // be negative. This gives 14, 15 or 16.
                            int bonusPiece = Math.abs(GameCanvas.this.random.nextInt() % 3) + 14;
                            GameCanvas.this.board[GameCanvas.this.hintRow1][GameCanvas.this.hintCol1] = bonusPiece;
                            GameCanvas.this.board[GameCanvas.this.hintRow2][GameCanvas.this.hintCol2] = bonusPiece;
                            GameCanvas.this.state = 8;
                            GameCanvas.this.activeTiles += 2;
                            // A value of -1 stops bonusCounter from advancing in the play states
                            // until a bonus pair is matched and the counter is reset to 0.
                            GameCanvas.this.bonusCounter = -1;
                            if (GameCanvas.this.imageCache2.get(new Integer(bonusPiece)) == null) {
                                GameCanvas.this.imageCache2.put(new Integer(bonusPiece), new Vector());
                            }

                            Vector bonusPositions = (Vector)GameCanvas.this.imageCache2.get(new Integer(bonusPiece));
                            bonusPositions.addElement(new GridPosition(GameCanvas.this.hintCol1, GameCanvas.this.hintRow1));
                            bonusPositions.addElement(new GridPosition(GameCanvas.this.hintCol2, GameCanvas.this.hintRow2));
                            GameCanvas.this.firstCol = -1;
                            GameCanvas.this.firstRow = -1;
                            GameCanvas.this.hintCol1 = -1;
                            GameCanvas.this.hintRow1 = -1;
                            GameCanvas.this.hintCol2 = -1;
                            GameCanvas.this.hintRow2 = -1;
                        } else {
                            if (!bonusMatched) {
                                GameCanvas.this.hintCol1 = GameCanvas.this.firstCol;
                                GameCanvas.this.hintRow1 = GameCanvas.this.firstRow;
                                GameCanvas.this.hintCol2 = GameCanvas.this.secondCol;
                                GameCanvas.this.hintRow2 = GameCanvas.this.secondRow;
                            }

                            GameCanvas.this.firstCol = -1;
                            GameCanvas.this.firstRow = -1;
                            // With no playable pair left, the game goes to the shuffle state 7
                            // instead of back to play.
                            if (!this.hasPairLeft()) {
                                GameCanvas.this.state = 7;
                            } else {
                                GameCanvas.this.state = GameCanvas.this.previousState2;
                            }
                        }

                        GameCanvas.this.matchTicks = 0;
                        if (!this.sendBoard0()) {
                            this.handleDisconnect();
                        }
                    }
                }
            } else if (GameCanvas.this.state == 4) {
                if (GameCanvas.this.actionFlag >= 1) {
                    GameCanvas.this.actionFlag = 0;
                    ++GameCanvas.this.bugPose;
                    if (GameCanvas.this.bugPose >= 10) {
                        GameCanvas.this.bugPose = 0;
                        GameCanvas.this.firstCol = -1;
                        GameCanvas.this.firstRow = -1;
                        GameCanvas.this.state = GameCanvas.this.previousState2;
                    }
                }
            } else if (GameCanvas.this.state == 7) {
                if (GameCanvas.this.actionFlag >= 1) {
                    GameCanvas.this.actionFlag = 0;
                    ++GameCanvas.this.animStep;
                    // The shuffle runs once, halfway through the 10-step animation, and repeats
                    // until at least one pair exists. It would loop forever if no layout could
                    // give a pair.
                    if (GameCanvas.this.animStep == 5) {
                        do {
                            this.shufflePieces();
                        } while(!this.hasPairLeft());
                    }

                    if (GameCanvas.this.animStep >= 10) {
                        GameCanvas.this.animStep = 0;
                        GameCanvas.this.state = GameCanvas.this.previousState2;
                    }
                }
            } else if (GameCanvas.this.state == 5) {
                // The states from here on advance only every second actionFlag step, so they
                // animate at half the rate.
                if (GameCanvas.this.actionFlag >= 2) {
                    GameCanvas.this.actionFlag = 0;
                    ++GameCanvas.this.animIndex;
                    if (GameCanvas.this.animIndex >= 4) {
                        GameCanvas.this.animIndex = 0;
                    }
                }
            } else if (GameCanvas.this.state == 8) {
                if (GameCanvas.this.actionFlag >= 2) {
                    GameCanvas.this.actionFlag = 0;
                    ++GameCanvas.this.blockVariant;
                    if (GameCanvas.this.blockVariant >= 5) {
                        GameCanvas.this.blockVariant = 0;
                        GameCanvas.this.state = GameCanvas.this.previousState2;
                    }
                }
            } else if (GameCanvas.this.state == 20) {
                if (GameCanvas.this.actionFlag >= 2) {
                    GameCanvas.this.actionFlag = 0;
                    ++GameCanvas.this.animTicks;
                    if (GameCanvas.this.animTicks >= 10) {
                        GameCanvas.this.animTicks = 0;
                    }
                }
            } else if (GameCanvas.this.state == 6) {
                if (GameCanvas.this.actionFlag >= 2) {
                    GameCanvas.this.actionFlag = 0;
                    ++GameCanvas.this.blinkFrame;
                    if (GameCanvas.this.blinkFrame >= 2) {
                        GameCanvas.this.blinkFrame = 0;
                    }
                }
            } else if (GameCanvas.this.state == 41) {
                if (GameCanvas.this.actionFlag >= 2) {
                    GameCanvas.this.actionFlag = 0;
                    ++GameCanvas.this.connectAttempts;
                    if (GameCanvas.this.connectAttempts >= 4) {
                        GameCanvas.this.connectAttempts = 0;
                        GameCanvas.this.state = 42;

                        // frameCounter is the timer for state 42. It drops by 1 every
                        // countdownInterval ticks, so 100 steps pass before play resumes in state
                        // 2.
                        this.frameCounter = 100;
                    }
                }
            } else if (GameCanvas.this.state == 42) {
                ++GameCanvas.this.animTick;
                if (GameCanvas.this.animTick >= GameCanvas.this.blinkInterval) {
                    GameCanvas.this.animTick = 0;
                    GameCanvas.this.blinkToggle = GameCanvas.this.blinkToggle == 0 ? 1 : 0;
                }

                if (GameCanvas.this.bonusCounter != -1) {
                    ++GameCanvas.this.bonusTicks;
                    if (GameCanvas.this.bonusTicks >= GameCanvas.this.bonusCount) {
                        GameCanvas.this.bonusTicks = 0;
                        ++GameCanvas.this.bonusCounter;
                    }
                }

                ++GameCanvas.this.errorCount;
                if (GameCanvas.this.errorCount >= GameCanvas.this.countdownInterval) {
                    GameCanvas.this.errorCount = 0;
                    --this.frameCounter;
                    if (this.frameCounter <= 0) {
                        GameCanvas.this.state = 2;
                        this.frameCounter = 100;
                    }
                }
            } else if (GameCanvas.this.state == 51) {
                if (GameCanvas.this.actionFlag >= 1) {
                    GameCanvas.this.actionFlag = 0;
                    ++GameCanvas.this.reverseTicks;
                    if (GameCanvas.this.reverseTicks >= 5) {
                        GameCanvas.this.reverseTicks = 0;
                        GameCanvas.this.state = 52;
                    }
                }
            } else if (GameCanvas.this.state == 52) {
                ++GameCanvas.this.animTick;
                if (GameCanvas.this.animTick >= GameCanvas.this.blinkInterval) {
                    GameCanvas.this.animTick = 0;
                    GameCanvas.this.blinkToggle = GameCanvas.this.blinkToggle == 0 ? 1 : 0;
                }

                if (GameCanvas.this.bonusCounter != -1) {
                    ++GameCanvas.this.bonusTicks;
                    if (GameCanvas.this.bonusTicks >= GameCanvas.this.bonusCount) {
                        GameCanvas.this.bonusTicks = 0;
                        ++GameCanvas.this.bonusCounter;
                    }
                }

                ++GameCanvas.this.errorCount;
                if (GameCanvas.this.errorCount >= GameCanvas.this.countdownInterval) {
                    GameCanvas.this.errorCount = 0;
                    // State 52 counts down 4 per interval, so it lasts 25 intervals, a quarter of
                    // state 42's time.
                    this.frameCounter -= 4;
                    if (this.frameCounter <= 0) {
                        GameCanvas.this.state = 53;
                        this.frameCounter = 100;
                    }
                }
            } else if (GameCanvas.this.state == 53) {
                if (GameCanvas.this.actionFlag >= 1) {
                    GameCanvas.this.actionFlag = 0;
                    ++GameCanvas.this.cycleCount;
                    if (GameCanvas.this.cycleCount >= 5) {
                        GameCanvas.this.cycleCount = 0;
                        GameCanvas.this.state = 2;
                    }
                }
            }

            // running is cleared at the start of every update. If nothing sets it again for 20
            // ticks, a request is sent to the peer as a keep-alive, and a failed send is treated
            // as a disconnect.
            if (!GameCanvas.this.running && GameCanvas.this.idleTicks >= 20) {
                GameCanvas.this.idleTicks = 0;
                if (!this.sendRequest0()) {
                    this.handleDisconnect();
                }
            }

        }
    }

    private void handleKeyInput(int keyCode) {
        // -7 and -6 are the raw codes this canvas uses for the right and left soft keys. The right
        // key closes the L2CAP link and leaves for screen 2.
        if (keyCode == -7) {
            if (GameCanvas.this.clientConnection != null) {
                try {
                    GameCanvas.this.clientConnection.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            GameCanvas.this.screenState = 2;
        } else if (keyCode == -6) {
            if (this.sendStartGame()) {
                this.startNewGame();
            } else {
                this.handleDisconnect();
            }
        } else {
            // Game action 8 is Canvas.FIRE. If sending fails, pendingAction is set to 3 instead of
            // dropping the link.
            switch(this.getGameAction(keyCode)) {
                case 8:
                    if (this.sendStartGame()) {
                        this.startNewGame();
                        return;
                    }

                    GameCanvas.this.pendingAction = 3;
                    break;
                default:
                    break;
            }
        }

    }

    private void drawMenu(Graphics g) {
        g.drawImage(this.loadImage("/bg_main_2.png"), 0, 0, 20);
        g.drawImage(this.loadImage("/menu_btn.png"), 27, 19, 0);
        // The highlight bar moves 21 pixels per cursorToggle step, which lines it up with the
        // 20-pixel-high menu rows.
        drawFramedRect(g, 4242684, 152013, 11132157, 14, 68 + GameCanvas.this.cursorToggle * 21, 100, 20);
        // Languages 0 to 3 each choose their own caption sprite and text. Any other value draws
        // only the background and the highlight.
        if (GameCanvas.this.language == 1) {
            g.drawRegion(this.loadImage("/menu_char.png"), 0, 15, 51, 15, 0, 39, 25, 0);
            drawOutlinedText(g, "开始游戏", Font.getDefaultFont(), 16777215, 3549440, 64, 71, 17);
            drawOutlinedText(g, "取消", Font.getDefaultFont(), 3065599, 6771, 126, 158, 40);
            drawOutlinedText(g, "确定", Font.getDefaultFont(), 3065599, 6771, 1, 158, 36);
        } else if (GameCanvas.this.language == 0) {
            g.drawRegion(this.loadImage("/en_menu_char.png"), 0, 15, 53, 15, 0, 39, 25, 0);
            drawOutlinedText(g, "Start", Font.getDefaultFont(), 16777215, 3549440, 64, 71, 17);
            drawOutlinedText(g, "Cancel", Font.getDefaultFont(), 3065599, 6771, 126, 158, 40);
            drawOutlinedText(g, "Confirm", Font.getDefaultFont(), 3065599, 6771, 1, 158, 36);
        } else if (GameCanvas.this.language == 3) {
            g.drawRegion(this.loadImage("/hk_menu_char.png"), 0, 15, 51, 15, 0, 39, 25, 0);
            drawOutlinedText(g, "開始遊戲", Font.getDefaultFont(), 16777215, 3549440, 64, 71, 17);
            drawOutlinedText(g, "取消", Font.getDefaultFont(), 3065599, 6771, 126, 158, 40);
            drawOutlinedText(g, "確定", Font.getDefaultFont(), 3065599, 6771, 1, 158, 36);
        } else if (GameCanvas.this.language == 2) {
            g.drawRegion(this.loadImage("/tc_menu_char.png"), 0, 15, 51, 15, 0, 39, 25, 0);
            drawOutlinedText(g, "開始遊戲", Font.getDefaultFont(), 16777215, 3549440, 64, 71, 17);
            drawOutlinedText(g, "取消", Font.getDefaultFont(), 3065599, 6771, 126, 158, 40);
            drawOutlinedText(g, "確定", Font.getDefaultFont(), 3065599, 6771, 1, 158, 36);
        }

    }
}
