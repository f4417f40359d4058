package com.solsatia.j2me.bluetooth;

import com.solsatia.j2me.rankengin.ScoreRecord;
import com.solsatia.j2me.rankengin.ScoreStore;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Canvas for the link-matching game: menus, the sound setting and in-level play. Key codes -6 and
 * -7 are the left and right soft keys; screenState selects the screen and state the phase inside a
 * level.
 */
public final class GameCanvas extends Canvas implements Runnable, PlayerListener {
    int actionFlag;
    int level;
    int animIndex;
    int boardTop;
    int animTicks;
    int[][] board;
    int firstCol;
    int firstRow;
    int secondCol;
    int secondRow;
    // 2 selecting, 3 pair linked, 4 pair not linked, 5 level passed, 6 game over, 20 paused
    int state;
    int statusScore;
    int focusCol;
    int focusRow;
    int blinkFrame;
    String statusText;
    int pendingAction;
    int newGameFlag;
    int screenState;
    int menuIndex;
    String buttonText;
    private int savedLevel = 0;
    int score;
    boolean soundEnabled;
    BluetoothLink audioPlayer;
    ScoreStore rankManager;
    RecordStore recordStore;
    // 0 English, 1 simplified Chinese, 2 and 3 traditional Chinese
    int language;

    /**
     * Sound menu keys. Right soft key leaves the menu; fire or left soft key flips soundEnabled
     * and writes it to record 1 of "Game Setting" as one byte, 1 on and 0 off.
     */
    private void handleSoundKey(int param1) {

        if (param1 == -7) {
            screenState = 0;
            return;
        }

        // The left soft key is mapped to the fire key code so both reach the same toggle.
        if (param1 == -6) {
            param1 = getKeyCode(FIRE);
        }
        if (getGameAction(param1) == FIRE) {
            if (soundEnabled == true) {
                try {
                    // The flag changes before the store opens, so a failed write still flips sound
                    // for this session and only the saved byte stays old.
                    soundEnabled = false;
                    // Opened with createIfNecessary false, so the store and record 1 must already
                    // exist; otherwise the exception is printed and the setting is not saved.
                    recordStore = RecordStore.openRecordStore("Game Setting", false);
                    byte[] data = {0};
                    recordStore.setRecord(1, data, 0, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // If openRecordStore threw, recordStore still holds the earlier handle,
                        // which is closed here instead; any exception from that is printed.
                        recordStore.closeRecordStore();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            } else {
                try {
                    soundEnabled = true;
                    recordStore = RecordStore.openRecordStore("Game Setting", false);
                    byte[] data = {1};
                    recordStore.setRecord(1, data, 0, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        recordStore.closeRecordStore();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
        }
    }
    /**
     * Draws the sound screen. Every image is loaded again on each repaint, and a language outside
     * 0 to 3 draws no caption or text.
     */
    private void paintSoundMenu(Graphics g) {
        g.drawImage(this.loadImage("/bg_main_2.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.loadImage("/menu_btn.png"),  27, 19, 0);
        if (language == 1) {
            // Takes the fourth 15-pixel row (y 45) of the caption sheet, 51 by 15, and draws it at
            // (39, 25).
            g.drawRegion(this.loadImage("/menu_char.png"), 0, 15 * 3, 51, 15, 0, 39, 25, 0);
        } else if (language == 0) {
            g.drawRegion(this.loadImage("/en_menu_char.png"), 0, 15 * 3, 51, 15, 0, 39, 25, 0);
        } else if (language == 3) {
            g.drawRegion(this.loadImage("/hk_menu_char.png"), 0, 15 * 3, 51, 15, 0, 39, 25, 0);
        } else if (language == 2) {
            g.drawRegion(this.loadImage("/tc_menu_char.png"), 0, 15 * 3, 51, 15, 0, 39, 25, 0);
        }
        // The highlight bar moves down 23 pixels per menuIndex step: index 0 is at y 60, index 1
        // at y 83.
        drawFramedRect(g, 0x40BCFC, 0x0251CD, 0xA9DCFD, 14, 60 + menuIndex * 23, 100, 20);
        if (language == 1) {
            drawOutlinedText(g, "声音：" + (soundEnabled ? "开" : "关"), Font.getDefaultFont(),
                    0xffffff, 0x362900, 64, 64, Graphics.HCENTER | Graphics.TOP);
            drawFooter("返回", g);
        } else if (language == 0) {
            drawOutlinedText(g, "Music: " + (soundEnabled ? "ON" : "OFF"), Font.getDefaultFont(),
                    0xffffff, 0x362900, 64, 64, Graphics.HCENTER | Graphics.TOP);
            drawFooter("back", g);
        } else if (language == 3) {
            drawOutlinedText(g, "声音：" + (soundEnabled ? "開" : "關"), Font.getDefaultFont(),
                    0xffffff, 0x362900, 64, 64, Graphics.HCENTER | Graphics.TOP);
            drawFooter("返回", g);
        } else if (language == 2) {
            drawOutlinedText(g, "声音：" + (soundEnabled ? "開" : "關"), Font.getDefaultFont(),
                    0xffffff, 0x362900, 64, 64, Graphics.HCENTER | Graphics.TOP);
            drawFooter("返回", g);
        }
        if (language == 1) {
            // The title names the action the next press will take, so it shows the opposite of the
            // current state.
            drawTitle(soundEnabled ? "关闭" : "打开", g);
        } else if (language == 0) {
            drawTitle(soundEnabled ? "Close" : "Open", g);
        } else if (language == 3) {
            drawTitle(soundEnabled ? "關閉" : "打開", g);
        } else if (language == 2) {
            drawTitle(soundEnabled ? "關閉" : "打開", g);
        }
    }

    /**
     * Start menu keys. UP and DOWN both toggle newGameFlag between 0 (continue) and 1 (new game);
     * fire starts play with score and actionFlag reset.
     */
    private void handleMainMenuKey2(int param1) {
        if (param1 == -6) {
            param1 = getKeyCode(FIRE);
        }

        int action = getGameAction(param1);

        switch (action) {
            case UP:
                newGameFlag = (newGameFlag == 0) ? 1 : 0;
                break;
            case DOWN:
                newGameFlag = (newGameFlag == 0) ? 1 : 0;
                return;
            case LEFT:
                return;
            case RIGHT:
                return;
            case FIRE:
                actionFlag=0;
                score=0;
                if(newGameFlag==0) {
                    // Continue resumes at savedLevel, which stays 0 unless set elsewhere.
                    level = savedLevel;
                    startLevel(savedLevel);
                }else if(newGameFlag==1){
                    // A new game resets the saved level in memory and in record 2 of "Game
                    // Setting" before level 0 starts; the level begins even if the write fails.
                    savedLevel=0;
                    try {
                        recordStore= RecordStore.openRecordStore("Game Setting",false);
                        byte [] data = new byte[1];
                        data[0]=0;
                        recordStore.setRecord(2,data,0,1);
                    }catch (RecordStoreException rse) {
                        rse.printStackTrace();
                    } finally {
                        try {
                            recordStore.closeRecordStore();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    level = savedLevel;
                    startLevel(savedLevel);
                }
                return;
        }
    }
    /**
     * If language is outside 0 to 3, bg and menuText stay null.
     */
    private void paintMainMenu2(Graphics g) {
        Image bg=null;
        String menuText=null;
        g.drawImage(this.loadImage("/face.png"), 0, 0, 0);
        g.drawImage(this.loadImage("/menu_btn.png"),  26, 125, Graphics.LEFT | Graphics.TOP);
        if (language == 1) {
            bg =this.loadImage("/menu_title.png");
            menuText=newGameFlag==0?"继续游戏":"新游戏";
        } else if (language == 0) {
            bg =this.loadImage("/en_menu_title.png");
            menuText=newGameFlag==0?"Continue":"New Game";
        } else if (language == 3) {
            bg =this.loadImage("/hk_menu_title.png");
            menuText=newGameFlag==0?"继续遊戲":"新遊戲";
        } else if (language == 2) {
            bg =this.loadImage("/hk_menu_title.png");
            menuText=newGameFlag==0?"继续遊戲":"新遊戲";
        }
        g.drawImage(bg,0,8,Graphics.TOP | Graphics.LEFT);

        Image snail=this.loadImage("/snail.png");
        // Draws the second 44 by 36 frame of the snail strip, starting at x 44.
        g.drawRegion(snail, 44,0, 44, 36, 0, 44,78, Graphics.TOP | Graphics.LEFT);

        drawOutlinedText(g,  menuText, Font.getFont(0, 0, Font.SIZE_SMALL), 0xffffff, 0x061B85, 64,133, Graphics.HCENTER| Graphics.TOP);
    }
    /**
     * In-level key handling, split by state. Paused (20) and level passed (5) respond only to soft
     * keys.
     */
    private void handleGameKey(int param1) {

        if(state == 2) {
            switch (getGameAction(param1)) {
                case UP:                        //实现按上键
                    // The cursor stays inside the border: rows and columns run from 1 to length
                    // minus 2 and wrap at the ends, so the outer ring of the board never gets
                    // focus.
                    if (focusRow > 1) {
                        focusRow--;
                    } else {
                        focusRow = board.length - 2;
                    }
                    break;
                case DOWN:                    //实现按下键
                    if (focusRow < board.length - 2) {
                        focusRow++;
                    } else {
                        focusRow = 1;
                    }
                    break;
                case LEFT:                    //实现按左键
                    if (focusCol > 1) {
                        focusCol--;
                    } else {
                        focusCol = board[0].length - 2;
                    }
                    break;
                case RIGHT:                  //实现按右键
                    if (focusCol < board[0].length - 2) {
                        focusCol++;
                    } else {
                        focusCol = 1;
                    }
                    break;
                case FIRE:                     //实现按中间键
                    // Only non-zero cells can be picked. firstCol of -1 means nothing is picked
                    // yet.
                    if (board[focusRow][focusCol] != 0) {
                        secondCol = focusCol;
                        secondRow = focusRow;
                        if (firstCol == -1) {
                            firstCol = secondCol;
                            firstRow = secondRow;
                        } else {
                            //如果第二次选择和第一次选择是同一个图案
                            if (firstCol == secondCol && firstRow == secondRow) {
                                // Picking the same cell twice clears the pick.
                                firstCol = -1;
                                firstRow = -1;
                            } else {
                                //判断是否能连接
                                if (canConnect(firstCol, firstRow, secondCol, secondRow, true)) {
                                    state = 3;
                                    if(board[firstRow][firstCol]<=12) {
                                        playMusic("/dismiss.mid");
                                    }else{
                                        playMusic("/time.mid");
                                    }
                                } else {
                                    state = 4;
                                    playMusic("/bad.mid");
                                }
                                // actionFlag is cleared so the result animation for state 3 or 4
                                // starts from the beginning.
                                actionFlag = 0;
                            }
                        }
                    }
                    break;
            }
            // Pause is checked after the switch, so a left soft key that getGameAction also maps
            // to a direction moves the cursor too before pausing.
            if (param1 == -6) {
                actionFlag = 0;
                state = 20;
            }
        }else if(state == 20) {
            if (param1 == -6) {
                actionFlag = 0;
                animTicks = 0;
                // Resume restarts the animation count and goes back to selecting.
                state = 2;
                return;
            }
            if (param1 == -7) {
                animTicks = 0;
                screenState = 0;
                return;
            }
        }
        // This is a separate if, not part of the chain above, so once the pause branch has
        // returned, a state still 3 here only lets the cursor move while the linked pair is
        // animated.
        if(state == 3) {
            switch (getGameAction(param1)) {
                case UP:                        //实现按上键
                    if (focusRow > 1) {
                        focusRow--;
                    } else {
                        focusRow = board.length - 2;
                    }
                    break;
                case DOWN:                    //实现按下键
                    if (focusRow < board.length - 2) {
                        focusRow++;
                    } else {
                        focusRow = 1;
                    }
                    break;
                case LEFT:                    //实现按左键
                    if (focusCol > 1) {
                        focusCol--;
                    } else {
                        focusCol = board[0].length - 2;
                    }
                    break;
                case RIGHT:                  //实现按右键
                    if (focusCol < board[0].length - 2) {
                        focusCol++;
                    } else {
                        focusCol = 1;
                    }
                    break;
                default:
                    return;
            }

        }else if(state==5){
            if (param1 == -6) {
                animIndex = 0;
                // Left soft key after a passed level starts the next one. level is not capped
                // here.
                level++;
                startLevel(level);
            }
            return;

        }else if(state==6){
            if (param1 == -7) {
                blinkFrame = 0;
                try {
                    rankManager.openStore("Game Rank");
                    // Only a positive score is tested against the rank table. On the rank-entry
                    // path the store stays open for screen 31.
                    if (score > 0) {
                        if (rankManager.qualifiesForRank(new ScoreRecord(1, 4, "ANY", score))) {
                            screenState = 31;
                            return;
                        }
                    }
                    screenState=0;
                    rankManager.closeStore();
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any failure the store is closed and the game goes back to screen 0.
                    rankManager.closeStore();
                    screenState = 0;
                }
            }
        }
    }
}
