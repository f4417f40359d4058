package com.solsatia.j2me.bluetooth;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.PlayerListener;

/**
 * Canvas for a tile-linking board game. paintBoard picks what to draw from the numeric state
 * field: 0 intro reveal, 1 flip-in, 2 and 4 play, 3 match animation, 5 success, 6 failed, 7
 * redeploy, 8 item mode, 20 pause.
 */
public final class GameCanvas extends Canvas implements Runnable, PlayerListener {
    int blinkInterval;
    int bugPose;
    int blockHeight;
    Hashtable imageCache;
    int blockWidth;
    String buttonText;
    int bugHeight;
    int bugWidth;
    int bannerX;
    int bannerY;
    int level;
    int matchTicks;
    int bonusScore;
    int blinkToggle;
    int firstCol;
    int firstRow;
    int blinkFrame;
    int focusHeight;
    int focusWidth;
    int focusCol;
    int secondCol;
    int focusRow;
    int secondRow;
    int itemMode;
    int language;
    Vector deviceList;
    int[][] board;
    int originX;
    int originY;
    int animTicks;
    int animStep;
    int score;
    int introTicks;
    int animLimit;
    int state;
    int animIndex;

    private void paintBoard(Graphics g) {
        g.drawImage(this.loadImage("/bg_main.png"), 0, 0, 0);
        g.drawImage(this.loadImage("/bg_upper.png"), 0, 0, 0);
        g.drawRegion(this.loadImage("/bg_upper.png"), 0, 0, 64, 14, Sprite.TRANS_MIRROR, 127, 0, Graphics.RIGHT|Graphics.TOP);
        int i, j, k;
        // board draw
        if(this.state == 0) {
            // Row and column 0 are never drawn, and the loops stop at length - 1. Board indices
            // are one-based on screen: cell (i, j) sits at originX + blockWidth*(j-1), originY +
            // blockHeight*(i-1).
            for (i = 1; i <= board.length - 1; i++) {
                for (j = 1; j <= board[i].length - 1; j++) {
                    if (board[i][j] != 0) {
                        // reveal frame depends on the tick and on the cell's distance from the top-left corner
                        k = introTicks - (6 - Math.max(i, j)) - 6;
                        if (k >= 0 && k < 4) {
                            g.drawRegion(this.loadImage("/block.png"), k*this.blockWidth, 0, this.blockWidth, this.blockHeight, Sprite.TRANS_NONE, this.originX + this.blockWidth*(j - 1), this.originY + this.blockHeight*(i - 1), 0);
                        } else if (k >= 4) {
                            // Once k reaches 4 the cell holds on frame 4, the last reveal frame in
                            // the block.png strip.
                            g.drawRegion(this.loadImage("/block.png"), 4*this.blockWidth, 0, this.blockWidth, this.blockHeight, Sprite.TRANS_NONE, this.originX + this.blockWidth*(j - 1), this.originY + this.blockHeight*(i - 1), 0);
                        }
                    }
                }
            }
        } else if(this.state == 1){
            for (i = 1; i <= board.length - 1; i++) {
                for (j = 1; j <= board[i].length - 1; j++) {
                    if (board[i][j] != 0) {
                        // The ring index max(i, j) is compared with animLimit. Rings outside the
                        // limit still show the covered frame 4, the next five rings step back
                        // through frames 4 to 8, and inner rings show their real tile.
                        k = Math.max(i, j);
                        if (k > this.animLimit) {
                            g.drawRegion(this.loadImage("/block.png"), this.blockWidth*4, 0, this.blockWidth, this.blockHeight, Sprite.TRANS_NONE, this.originX + this.blockWidth*(j - 1), this.originY + this.blockHeight*(i - 1), 0);
                        } else if (k <= this.animLimit && k > this.animLimit - 5) {
                            // Example: animLimit 7 on ring 5 selects frame 7 - 5 + 4 = 6. Frames
                            // run from 4 at the leading edge to 8 five rings in.
                            g.drawRegion(this.loadImage("/block.png"), this.blockWidth*(this.animLimit - k + 4), 0, this.blockWidth, this.blockHeight, Sprite.TRANS_NONE, this.originX + this.blockWidth*(j - 1), this.originY + this.blockHeight*(i - 1), 0);
                        } else {
                            // A tile value v is drawn from strip frame v + 8, so frames 0 to 8 are
                            // kept for the reveal and flip animations.
                            g.drawRegion(this.loadImage("/block.png"), this.blockWidth*(this.board[i][j] + 8), 0, this.blockWidth, this.blockHeight, Sprite.TRANS_NONE, this.originX + this.blockWidth*(j - 1), this.originY + this.blockHeight*(i - 1), 0);
                        }
                    }
                }
            }
        }  else if (this.state == 2 || this.state == 4) {
            for (i = 1; i <= this.board.length - 1; i++) {
                for (j = 1; j <= this.board[i].length - 1; j++) {
                    if (board[i][j] != 0) {
                        g.drawRegion(loadImage("/block.png"), this.blockWidth * (this.board[i][j] + 8), 0,
                                blockWidth, blockHeight, Sprite.TRANS_NONE,
                                this.originX + blockWidth * (j - 1), this.originY + blockHeight * (i - 1),
                                0);
                    }
                }
            }
        } else if (this.state == 3) {
            for (i = 1; i <= this.board.length - 1; i++) {
                for (j = 1; j <= this.board[i].length - 1; j++) {
                    if (this.board[i][j] != 0) {
                        if ((i == this.secondRow && j == this.secondCol)
                                || (i == this.firstRow && j == this.firstCol)) {
                            // During a match the two selected cells alternate between the tile
                            // (odd ticks 1 and 3) and frame 25 (even ticks 0, 2 and 4). From tick
                            // 5 on they use the vanish frames 26 + matchTicks - 4, so tick 5 draws
                            // frame 27. Every other cell keeps drawing its tile.
                            if (this.matchTicks == 1 || this.matchTicks == 3) {
                                g.drawRegion(loadImage("/block.png"), this.blockWidth *
                                        (this.board[i][j] + 8), 0,
                                        this.blockWidth, this.blockHeight,
                                        Sprite.TRANS_NONE,
                                        this.originX + this.blockWidth * (j - 1),
                                        this.originY + this.blockHeight * (i - 1),
                                        0);
                            } else if (this.matchTicks == 0 || this.matchTicks == 2 || this.matchTicks == 4) {
                                // 闪烁
                                g.drawRegion(loadImage("/block.png"), this.blockWidth * 25, 0,
                                        blockWidth, blockHeight, Sprite.TRANS_NONE,
                                        this.originX + blockWidth * (j - 1),
                                        this.originY + blockHeight * (i - 1),
                                        0);
                            } else {
                                // 消失
                                g.drawRegion(loadImage("/block.png"),
                                        this.blockWidth * (26 + this.matchTicks - 4), 0,
                                        this.blockWidth, this.blockHeight,
                                        Sprite.TRANS_NONE,
                                        this.originX + this.blockWidth * (j - 1),
                                        this.originY + this.blockHeight * (i - 1),
                                        0);
                            }
                        } else {
                            g.drawRegion(loadImage("/block.png"), blockWidth *
                                            (this.board[i][j] + 8), 0,
                                    blockWidth, blockHeight, Sprite.TRANS_NONE,
                                    this.originX + blockWidth * (j - 1),
                                    this.originY + blockHeight * (i - 1),
                                    0);
                        }
                    }
                }
            }
        } else if (this.state == 7) {
            // Redeploy runs animStep from 0 to 4, drawing frames 8 down to 4 to cover the tiles.
            // Steps 5 to 9 draw frames 4 up to 8 to uncover them again, and from step 10 on the
            // tiles are shown. Every nonzero cell uses the same frame here, whatever its value.
            if (this.animStep < 5) {
                for (i = 1; i <= this.board.length - 1; i++) {
                    for (j = 1; j <= this.board[i].length - 1; j++) {
                        if (this.board[i][j] != 0) {
                            g.drawRegion(
                                    loadImage("/block.png"),
                                    this.blockWidth * (8 - this.animStep),
                                    0, this.blockWidth, this.blockHeight,
                                    Sprite.TRANS_NONE, this.originX + this.blockWidth * (j - 1),
                                    this.originY + this.blockHeight * (i - 1),
                                    0);
                        }
                    }
                }
            } else if (this.animStep < 10) {
                for (i = 1; i <= this.board.length - 1; i++) {
                    for (j = 1; j <= this.board[i].length - 1; j++) {
                        if (this.board[i][j] != 0) {
                            g.drawRegion(loadImage("/block.png"),
                                    this.blockWidth * (this.animStep - 1), 0,
                                    this.blockWidth, this.blockHeight, Sprite.TRANS_NONE,
                                    this.originX + this.blockWidth * (j - 1),
                                    this.originY + this.blockHeight * (i - 1),
                                    0);
                        }
                    }
                }
            } else {
                for (i = 1; i <= this.board.length - 1; i++) {
                    for (j = 1; j <= this.board[i].length - 1; j++) {
                        if (this.board[i][j] != 0) {
                            g.drawRegion(loadImage("/block.png"),
                                    this.blockWidth * (this.board[i][j] + 8), 0,
                                    this.blockWidth, this.blockHeight,
                                    0, this.originX + this.blockWidth * (j - 1),
                                    this.originY + this.blockHeight * (i - 1),
                                    0);
                        }
                    }
                }
            }
        } else if (this.state == 8) {
            for (i = 1; i <= this.board.length - 1; i++) {
                for (j = 1; j <= this.board[i].length - 1; j++) {
                    // Because && binds tighter than ||, this reads (v in 1..12) or (v in 13..16
                    // and itemMode is 0, 1 or 3). Item tiles 13 to 16 therefore appear only in
                    // those item modes, while ordinary tiles 1 to 12 always appear.
                    if (this.board[i][j] != 0 && this.board[i][j] <= 12
                            || this.board[i][j] >= 13 && this.board[i][j] <= 16
                            && (this.itemMode == 0
                            || this.itemMode == 1
                            || this.itemMode == 3)) {
                        g.drawRegion(loadImage("/block.png"), this.blockWidth * (this.board[i][j] + 8), 0,
                                blockWidth, blockHeight, Sprite.TRANS_NONE,
                                this.originX + blockWidth * (j - 1),
                                this.originY + blockHeight * (i - 1),
                                0);
                    }
                }
            }
        }
        // 第一次选透明块
        if (this.firstCol != -1 && (this.state == 2 || this.state == 4)) {
            g.drawImage(loadImage("/first_board.png"),
                    this.originX + this.blockWidth * (this.firstCol - 1),
                    this.originY + this.blockHeight * (this.firstRow - 1),
                    0);
        }
        // focus draw
        if(this.state == 2) {
            // The focus frame starts 2 pixels up and left of the cell, so focus_board.png is
            // expected to be wider and taller than a block. Only state 2 animates the frame
            // through blinkFrame; the other states hold frame 0.
            g.drawRegion(this.loadImage("/focus_board.png"), focusWidth*this.blinkFrame, 0, focusWidth, focusHeight, Sprite.TRANS_NONE, this.originX + this.blockWidth*(this.focusCol - 1) - 2, this.originY + this.blockHeight*(this.focusRow - 1) - 2, 0);
        } else if(this.state == 3 || this.state == 4 || this.state == 7 || this.state == 8) {
            g.drawRegion(this.loadImage("/focus_board.png"),  0, 0, focusWidth, focusHeight, Sprite.TRANS_NONE, this.originX + this.blockWidth*(this.focusCol - 1) - 2, this.originY + this.blockHeight*(this.focusRow - 1) - 2, 0);
        }
        // dialog draw
        if(this.state == 5) {
            //success
            g.drawImage(this.loadImage("/dialog_board.png"), 12, 43, Graphics.LEFT|Graphics.TOP);
            // language 0 selects the en_ images, 1 the plain images, and 2 and 3 share the hk_
            // images. Any other value draws only the empty dialog board. The English button strip
            // is 39 pixels wide against 27 for the others, so a strip swap needs its width changed
            // as well.
            if(this.language == 1) {
                g.drawImage(this.loadImage("/success.png"), 64, 52, Graphics.HCENTER|Graphics.TOP);
                g.drawRegion(this.loadImage("/button.png"), 0, 0, 27, 15, 0, 19, 101, Graphics.LEFT|Graphics.BOTTOM);
            } else if(this.language == 0) {
                g.drawImage(this.loadImage("/en_success.png"), 64, 59, Graphics.HCENTER|Graphics.TOP);
                g.drawImage(this.loadImage("/en_continue.png"), 19, 101, Graphics.LEFT|Graphics.BOTTOM);
            } else if(this.language == 3 || this.language == 2) {
                g.drawImage(this.loadImage("/hk_success.png"), 64, 52, Graphics.HCENTER|Graphics.TOP);
                g.drawRegion(this.loadImage("/hk_button.png"), 0, 0, 27, 15, 0, 19, 101, Graphics.LEFT|Graphics.BOTTOM);
            }

        } else if(this.state == 20) {
            //pause
            g.drawImage(this.loadImage("/dialog_board.png"), 12, 43, Graphics.LEFT|Graphics.TOP);
            if(this.language == 1) {
                g.drawImage(this.loadImage("/pausing.png"), 64, 52, Graphics.HCENTER|Graphics.TOP);
                g.drawRegion(this.loadImage("/button.png"), 0, 0, 27, 15, 0, 19, 101, Graphics.LEFT|Graphics.BOTTOM);
                // The button sheet holds two 15-pixel rows. Row 0 is the left button anchored
                // bottom-left at x 19, and row 1 is the right button anchored bottom-right at x
                // 108.
                g.drawRegion(this.loadImage("/button.png"), 0, 15, 27, 15, 0, 108, 101, Graphics.RIGHT|Graphics.BOTTOM);
            } else if(this.language == 0) {
                g.drawImage(this.loadImage("/en_pausing.png"), 63, 58, Graphics.HCENTER|Graphics.TOP);
                g.drawRegion(this.loadImage("/en_button.png"), 0, 0, 39, 15, 0, 19, 101, Graphics.LEFT|Graphics.BOTTOM);
                g.drawRegion(this.loadImage("/en_button.png"), 0, 15, 39, 15, 0, 108, 101, Graphics.RIGHT|Graphics.BOTTOM);
            } else if(this.language == 3 || this.language == 2) {
                g.drawImage(this.loadImage("/hk_pausing.png"), 64, 52, Graphics.HCENTER|Graphics.TOP);
                g.drawRegion(this.loadImage("/hk_button.png"), 0, 0, 27, 15, 0, 19, 101, Graphics.LEFT|Graphics.BOTTOM);
                g.drawRegion(this.loadImage("/hk_button.png"), 0, 15, 27, 15, 0, 108, 101, Graphics.RIGHT|Graphics.BOTTOM);
            }
        } else if(this.state == 6){
            //failed
            g.drawImage(this.loadImage("/dialog_board.png"), 12, 43, Graphics.LEFT|Graphics.TOP);
            if(this.language == 1) {
                g.drawImage(this.loadImage("/failed.png"), 64, 52, Graphics.HCENTER|Graphics.TOP);
                g.drawRegion(this.loadImage("/button.png"), 0, 15, 27, 15, 0, 108, 101, Graphics.RIGHT|Graphics.BOTTOM);
            } else if(this.language == 0) {
                g.drawImage(this.loadImage("/en_failed.png"), 64, 58, Graphics.HCENTER|Graphics.TOP);
                g.drawRegion(this.loadImage("/en_button.png"), 0, 15, 39, 15, 0, 108, 101, Graphics.RIGHT|Graphics.BOTTOM);
            } else if(this.language == 3 || this.language == 2) {
                g.drawImage(this.loadImage("/hk_failed.png"), 64, 52, Graphics.HCENTER|Graphics.TOP);
                g.drawRegion(this.loadImage("/hk_button.png"), 0, 15, 27, 15, 0, 108, 101, Graphics.RIGHT|Graphics.BOTTOM);
            }
        }
        // score bar & timer draw
        g.drawImage(this.loadImage("/score_bar.png"), 16, 125, 0);
        // The score bar and timer are drawn in every state, so they stay visible under the dialogs
        // as well.
        this.drawNumber(g, this.score, 31, 135);
        g.drawImage(this.loadImage("/timer_bar.png"), 0, 130, Graphics.LEFT|Graphics.TOP);
        this.drawTimerBar(g);
        // link draw
        if(this.state == 3) {
            // The link pieces are drawn only on ticks 0 to 4. On the first paint from tick 5 on,
            // bonusScore is set to the piece count and the list is emptied, so this paint step has
            // a side effect. A second paint in the same state leaves bonusScore untouched, because
            // the list is then empty. Example: a path of 3 pieces sets bonusScore to 3.
            if(this.matchTicks < 5) {
                for(i = 0; i < this.deviceList.size(); i++) {
                    // In this state every element of deviceList must be a LinePiece, or the cast
                    // fails.
                    LinePiece linePiece = (LinePiece)this.deviceList.elementAt(i);
                    linePiece.draw(g, this.originX, this.originY);
                }
            } else {
                if(this.deviceList.size() != 0) {
                    this.bonusScore = this.deviceList.size()*1;
                }
                this.deviceList.removeAllElements();
            }
        }
        // effect prompt
        if(this.state == 0 || this.state == 1) {
            //stage number
            g.drawImage(this.loadImage("/item_effect_prompt.png"),64, 16, Graphics.HCENTER|Graphics.TOP);
            if(this.language == 1) {
                // The stage label shows level + 1, so level counts from zero. The two ints are the
                // fill and outline colours passed to drawOutlinedText.
                drawOutlinedText(g, "第" + (this.level + 1) + "关", Font.getDefaultFont(), 16772020, 12077824, 64, 30, Graphics.HCENTER|Graphics.TOP);
            } else if(this.language == 0) {
                drawOutlinedText(g, "Stage " + (this.level + 1), Font.getDefaultFont(), 16772020, 12077824, 64, 30, Graphics.HCENTER|Graphics.TOP);
            } else if(this.language == 3 || this.language == 2) {
                drawOutlinedText(g, "第" + (this.level + 1) + "關", Font.getDefaultFont(), 16772020, 12077824, 64, 30, Graphics.HCENTER|Graphics.TOP);
            }
        }
        if(this.state == 7) {
            //resort
            g.drawImage(this.loadImage("/item_effect_prompt.png"), 64, 16, Graphics.HCENTER|Graphics.TOP);
            if(this.language == 1) {
                drawOutlinedText(g, "重新排序", Font.getDefaultFont(), 16772020, 12077824, 64, 30, Graphics.HCENTER|Graphics.TOP);
            } else if(this.language == 0) {
                drawOutlinedText(g, "Redeploy", Font.getDefaultFont(), 16772020, 12077824, 64, 30, Graphics.HCENTER|Graphics.TOP);
            } else if(this.language == 3 || this.language == 2) {
                drawOutlinedText(g, "重新排序", Font.getDefaultFont(), 16772020, 12077824, 64, 30, Graphics.HCENTER|Graphics.TOP);
            }
        }
        // This reads board at the second pick without checking it, so secondRow and secondCol must
        // hold valid indices whenever state is 3. Tile value 13 is the one that shows the Gain
        // Time banner.
        if(this.state == 3 && this.board[this.secondRow][this.secondCol] == 13) {
            //bonus time
            g.drawImage(this.loadImage("/item_effect_prompt.png"), 64, 16, Graphics.HCENTER|Graphics.TOP);
            if(this.language == 1) {
                drawOutlinedText(g, "奖励时间", Font.getDefaultFont(), 16772020, 12077824, 64, 30, Graphics.HCENTER|Graphics.TOP);
            } else if(this.language == 0) {
                drawOutlinedText(g, "Gain Time", Font.getDefaultFont(), 16772020, 12077824, 64, 30, Graphics.HCENTER|Graphics.TOP);
            } else if(this.language == 3 || this.language == 2) {
                drawOutlinedText(g, "獎勵時間", Font.getDefaultFont(), 16772020, 12077824, 64, 30, Graphics.HCENTER|Graphics.TOP);
            }
        }

        // bug draw
        if(this.state == 0 || this.state == 1 || this.state == 2 || this.state == 7 || this.state == 8) {
            g.drawRegion(this.loadImage("/bug.png"), 0, 0, bugWidth, bugHeight, Sprite.TRANS_NONE, this.bannerX, this.bannerY, 0);
        }  else if(this.state == 3) {
            // 连接
            if (this.matchTicks == 1 || this.matchTicks == 2
                    || this.matchTicks == 5 || this.matchTicks == 6) {
                g.drawRegion(this.loadImage("/bug.png"), bugWidth,
                        0, bugWidth, bugHeight, Sprite.TRANS_NONE, this.bannerX,
                        this.bannerY, 0);
            } else if (this.matchTicks == 3 || this.matchTicks == 4
                    || this.matchTicks == 7 || this.matchTicks == 8) {
                g.drawRegion(this.loadImage("/bug.png"), 2 * bugWidth,
                        0, bugWidth, bugHeight, Sprite.TRANS_NONE, this.bannerX,
                        this.bannerY, 0);
            } else {
                g.drawRegion(this.loadImage("/bug.png"), 0, 0, bugWidth,
                        bugHeight, Sprite.TRANS_NONE, this.bannerX,
                        this.bannerY, 0);
            }
        } else if(this.state == 4) {
            // In state 4 bugPose cycles the bug between frames 3 and 4 with the same tick pattern.
            // Values outside 1 to 8 show frame 0.
            if (this.bugPose == 1 || this.bugPose == 2
                    || this.bugPose == 5 || this.bugPose == 6) {
                g.drawRegion(this.loadImage("/bug.png"), 3*bugWidth, 0, bugWidth, bugHeight, Sprite.TRANS_NONE, this.bannerX, this.bannerY, 0);
            } else if (this.bugPose == 3 || this.bugPose == 4
                    || this.bugPose == 7 || this.bugPose == 8) {
                g.drawRegion(this.loadImage("/bug.png"), 4*bugWidth, 0, bugWidth, bugHeight, Sprite.TRANS_NONE, this.bannerX, this.bannerY, 0);
            } else {
                g.drawRegion(this.loadImage("/bug.png"), 0, 0, bugWidth, bugHeight, Sprite.TRANS_NONE, this.bannerX, this.bannerY, 0);
            }
        } else if(this.state == 5) {
            //success
            if(this.animIndex == 0 || this.animIndex == 2) {
                g.drawRegion(this.loadImage("/bug.png"), bugWidth, 0, bugWidth, bugHeight, Sprite.TRANS_NONE, this.bannerX, this.bannerY, 0);
            } else {
                g.drawRegion(this.loadImage("/bug.png"), 2*bugWidth, 0, bugWidth, bugHeight, Sprite.TRANS_NONE, this.bannerX, this.bannerY, 0);
            }
        } else if(this.state == 20) {
            //pause
            if (this.animTicks < 0 || this.animTicks > 8) {
                g.drawRegion(this.loadImage("/bug.png"), 5*bugWidth, 0, bugWidth, bugHeight, Sprite.TRANS_NONE, this.bannerX, this.bannerY, 0);
            } else {
                g.drawRegion(this.loadImage("/bug.png"), 0, 0, bugWidth, bugHeight, Sprite.TRANS_NONE, this.bannerX, this.bannerY, 0);
            }
        } else if(this.state == 6) {
            //fail
            if(this.blinkToggle == 0) {
                g.drawRegion(this.loadImage("/bug.png"), 6*bugWidth, 0, bugWidth, bugHeight, Sprite.TRANS_NONE, this.bannerX, this.bannerY, 0);
            } else {
                g.drawRegion(this.loadImage("/bug.png"), 7*bugWidth, 0, bugWidth, bugHeight, Sprite.TRANS_NONE, this.bannerX, this.bannerY, 0);
            }
        }
    }
}
