package com.solsatia.j2me.bluetooth;

import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.PlayerListener;

/**
 * Screen states are plain ints compared with ==, not an enum; paintGame picks board, focus,
 * dialog, prompt and bug frames from the current state, and for STATE_FAILED, STATE_SUCCESS and
 * STATE_HINT_EFFECT also from previousState2.
 */
public final class GameCanvas extends Canvas implements Runnable, PlayerListener {

	private static final int STATE_INTRO = 0;
	private static final int STATE_INTRO_BLOCK_ANIM = 1;
	private static final int STATE_GAME = 2;
	private static final int STATE_SUCCESS = 3;
	private static final int STATE_FAILED = 4;
	private static final int STATE_SUCCESS_DIALOG = 5;
	private static final int STATE_FAILED_DIALOG = 6;
	private static final int STATE_REDEPLOY_EFFECT = 7;
	private static final int STATE_HINT_EFFECT = 8;
	private static final int STATE_PAUSE_DIALOG = 20;
	private static final int STATE_REDEPLOY_CONFIRM = 30;
	private static final int STATE_BLOCK_BROKEN = 41;
	private static final int STATE_COMMUNICATING = 42;
	private static final int STATE_LAZY_BROKEN = 51;
	private static final int STATE_REVERSE_EFFECT = 52;
	private static final int STATE_REVERSING_BLOCKS = 53;
	private static final int LINE_SCORE = 1;

	int setting;
	int failedTicks;
	int blockHeight;
	int cycleCount;
	int flipFrame;
	Hashtable imageCache;
	int blockWidth;
	int bugHeight;
	int bugWidth;
	int bugX;
	int bugY;
	int matchTicks;
	int bonusScore;
	int failedBugFrame;
	int firstCol;
	int firstRow;
	int blinkToggle;
	int focusHeight;
	int converseFrame;
	int focusWidth;
	int focusCol;
	int secondCol;
	int focusRow;
	int secondRow;
	int itemMode;
	int language;
	Vector linePieces;
	int[][] board;
	int originX;
	int originY;
	int pauseTicks;
	int previousState2;
	int redeployTicks;
	int initTicks;
	int animLimit;
	int state;
	int successBugFrame;

	// Paints the whole game screen: background, blocks, focus, dialogs, prompts and the bug sprite.
	private void paintGame(Graphics g) {
		g.drawImage(loadImage("/bg_main.png"), 0, 0, 0);
		g.drawImage(loadImage("/bg_upper.png"), 0, 0, 0);
		g.drawRegion(loadImage("/bg_upper.png"), 0, 0, 64, 14, Sprite.TRANS_MIRROR, 127, 0,
				Graphics.TOP | Graphics.RIGHT);
		if (state == STATE_INTRO) {
			for (int j = 1; j <= board.length - 1; j++) {
				for (int i = 1; i <= board[j].length - 1; i++) {
					if (board[j][i] != 0) {
						// The intro reveal runs along square rings: a cell's ring is max(row,
						// col), so cells on the same ring animate together and inner rings start
						// later. With initTicks 10 the cell (1,1) gives k = 10 - 5 - 6 = -1 and is
						// not drawn yet, while ring 3 gives k = 10 - 3 - 6 = 1 and shows frame 1.
						int k = 6 - Math.max(j, i);
						k = initTicks - k;
						k -= 6;
						// Frames 0 to 3 of block.png are the appear animation and frame 4 is the
						// covered block; cells with negative k stay blank.
						if (k >= 0 && k < 4) {
							g.drawRegion(loadImage("/block.png"), k * blockWidth, 0, blockWidth, blockHeight,
									Sprite.TRANS_NONE, originX + blockWidth * (i - 1), originY + blockHeight * (j - 1), 0);
						} else if (k >= 4) {
							g.drawRegion(loadImage("/block.png"), 4 * blockWidth, 0, blockWidth, blockHeight,
									Sprite.TRANS_NONE, originX + blockWidth * (i - 1), originY + blockHeight * (j - 1), 0);
						}
					}
				}
			}
		} else if (state == STATE_INTRO_BLOCK_ANIM) {
			for (int j = 1; j <= board.length - 1; j++) {
				for (int i = 1; i <= board[j].length - 1; i++) {
					if (board[j][i] != 0) {
						// Rings outside animLimit stay covered. The five rings just inside it play
						// frames 4 to 8, where frame = 4 + (animLimit - ring), and deeper rings
						// show their face. Block faces start at frame 8 + value, so a value of 1
						// is frame 9.
						if (Math.max(j, i) > animLimit) {
							g.drawRegion(loadImage("/block.png"), 4 * blockWidth, 0, blockWidth, blockHeight,
									Sprite.TRANS_NONE, originX + blockWidth * (i - 1), originY + blockHeight * (j - 1), 0);
						} else if (Math.max(j, i) <= animLimit && Math.max(j, i) > animLimit - 5) {
							g.drawRegion(loadImage("/block.png"), (blockWidth) * ((animLimit - Math.max(j, i)) + 4), 0,
									blockWidth, blockHeight, Sprite.TRANS_NONE, originX + blockWidth * (i - 1),
									originY + blockHeight * (j - 1), 0);
						} else {
							// Board values index block.png directly as frame value + 8. Any new
							// block value must have a matching frame in the strip.
							g.drawRegion(loadImage("/block.png"), (blockWidth) * (board[j][i] + 8), 0, blockWidth,
									blockHeight, Sprite.TRANS_NONE, originX + blockWidth * (i - 1),
									originY + blockHeight * (j - 1), 0);
						}
					}
				}
			}
		} else if (state == STATE_GAME || state == STATE_REDEPLOY_CONFIRM
				|| state == STATE_BLOCK_BROKEN || state == STATE_COMMUNICATING) {
			// Row 0 and column 0 are skipped in every loop, and the cell at board[j][i] is drawn
			// at column i - 1. This suggests index 0 works as a border around the playable cells,
			// so the board arrays need at least one extra row and column.
			for (int j = 1; j <= board.length - 1; j++) {
				for (int i = 1; i <= board[j].length - 1; i++) {
					if (board[j][i] != 0) {
						g.drawRegion(loadImage("/block.png"), (blockWidth) * (board[j][i] + 8), 0, blockWidth,
								blockHeight, Sprite.TRANS_NONE, originX + blockWidth * (i - 1),
								originY + blockHeight * (j - 1), 0);
					}
				}
			}
		} else if (state == STATE_FAILED) {
			// STATE_FAILED only draws blocks when entered from play or communication. Any other
			// previousState2 leaves the board area empty apart from the background.
			if (previousState2 == STATE_GAME || previousState2 == STATE_COMMUNICATING) {
				for (int j = 1; j <= board.length - 1; j++) {
					for (int i = 1; i <= board[j].length - 1; i++) {
						if (board[j][i] != 0) {
							g.drawRegion(loadImage("/block.png"), (board[j][i] + 8) * blockWidth, 0, blockWidth,
									blockHeight, Sprite.TRANS_NONE, originX + blockWidth * (i - 1),
									originY + blockHeight * (j - 1), 0);
						}
					}
				}
			} else if (previousState2 == STATE_REVERSE_EFFECT) {
				// After a failed move during the reverse effect, only the two selected cells show
				// their faces; all other blocks stay covered.
				for (int j = 1; j <= board.length - 1; j++) {
					for (int i = 1; i <= board[j].length - 1; i++) {
						if (board[j][i] != 0) {
							if (j == secondRow && i == secondCol || j == firstRow && i == firstCol) {
								g.drawRegion(loadImage("/block.png"), (board[j][i] + 8) * blockWidth, 0, blockWidth,
										blockHeight, Sprite.TRANS_NONE, originX + blockWidth * (i - 1),
										originY + blockHeight * (j - 1), 0);
							} else {
								g.drawRegion(loadImage("/block.png"), 4 * blockWidth, 0, blockWidth,
										blockHeight, Sprite.TRANS_NONE, originX + blockWidth * (i - 1),
										originY + blockHeight * (j - 1), 0);
							}
						}
					}
				}
			}
		} else if (state == STATE_SUCCESS) {
			for (int j = 1; j <= board.length - 1; j++) {
				for (int i = 1; i <= board[j].length - 1; i++) {
					if (board[j][i] != 0) {
						if (j == secondRow && i == secondCol || j == firstRow && i == firstCol) {
							// the matched pair blinks while it is removed
							if (matchTicks == 1 || matchTicks == 3) {
								g.drawRegion(loadImage("/block.png"), (board[j][i] + 8) * blockWidth, 0, blockWidth,
										blockHeight, Sprite.TRANS_NONE, originX + blockWidth * (i - 1),
										originY + blockHeight * (j - 1), 0);
							} else if (matchTicks == 0 || matchTicks == 2 || matchTicks == 4) {
								g.drawRegion(loadImage("/block.png"), 25 * blockWidth, 0, blockWidth,
										blockHeight, Sprite.TRANS_NONE, originX + blockWidth * (i - 1),
										originY + blockHeight * (j - 1), 0);
							} else {
								g.drawRegion(loadImage("/block.png"), (26 + matchTicks - 4) * blockWidth, 0, blockWidth,
										blockHeight, Sprite.TRANS_NONE, originX + blockWidth * (i - 1),
										originY + blockHeight * (j - 1), 0);
							}
						} else if (previousState2 == STATE_GAME || previousState2 == STATE_COMMUNICATING) {
							g.drawRegion(loadImage("/block.png"), (board[j][i] + 8) * blockWidth, 0, blockWidth,
									blockHeight, Sprite.TRANS_NONE, originX + blockWidth * (i - 1),
									originY + blockHeight * (j - 1), 0);
						} else if (previousState2 == STATE_REVERSE_EFFECT) {
							g.drawRegion(loadImage("/block.png"), 4 * blockWidth, 0, blockWidth,
									blockHeight, Sprite.TRANS_NONE, originX + blockWidth * (i - 1),
									originY + blockHeight * (j - 1), 0);
						}
					}
				}
			}
		} else if (state == STATE_REDEPLOY_EFFECT) {
			// The redeploy effect covers blocks in ticks 0 to 4 (frames 8 down to 4), then
			// uncovers them in ticks 5 to 9 (frames 4 up to 8), then shows the faces again. The
			// board is presumably rearranged while the blocks look covered.
			if (redeployTicks < 5) {
				for (int j = 1; j <= board.length - 1; j++) {
					for (int i = 1; i <= board[j].length - 1; i++) {
						if (board[j][i] != 0) {
							g.drawRegion(loadImage("/block.png"), (8 - redeployTicks) * blockWidth, 0,
									blockWidth, blockHeight, Sprite.TRANS_NONE, originX
											+ blockWidth * (i - 1), originY + blockHeight
											* (j - 1), 0);
						}
					}
				}
			} else if (redeployTicks < 10) {
				for (int j = 1; j <= board.length - 1; j++) {
					for (int i = 1; i <= board[j].length - 1; i++) {
						if (board[j][i] != 0) {
							g.drawRegion(loadImage("/block.png"), (redeployTicks - 1) * blockWidth, 0,
									blockWidth, blockHeight, Sprite.TRANS_NONE, originX
											+ blockWidth * (i - 1), originY + blockHeight
											* (j - 1), 0);
						}
					}
				}
			} else {
				for (int j = 1; j <= board.length - 1; j++) {
					for (int i = 1; i <= board[j].length - 1; i++) {
						if (board[j][i] != 0) {
							g.drawRegion(loadImage("/block.png"), (blockWidth) * (board[j][i] + 8),
									0, blockWidth, blockHeight, Sprite.TRANS_NONE, originX
											+ blockWidth * (i - 1), originY + blockHeight
											* (j - 1), 0);
						}
					}
				}
			}
		} else if (state == STATE_HINT_EFFECT) {
			for (int j = 1; j <= board.length - 1; j++) {
				for (int i = 1; i <= board[j].length - 1; i++) {
					// During a hint, values 1 to 12 are normal blocks and are covered if the
					// reverse effect was active. Values 13 to 16 are shown only for itemMode 0, 1
					// or 3, so items are hidden in the other modes.
					if (board[j][i] != 0 && board[j][i] <= 12) {
						if (previousState2 != STATE_REVERSE_EFFECT) {
							g.drawRegion(loadImage("/block.png"), (board[j][i] + 8) * blockWidth, 0, blockWidth,
									blockHeight, Sprite.TRANS_NONE, originX + blockWidth * (i - 1),
									originY + blockHeight * (j - 1), 0);
						} else {
							g.drawRegion(loadImage("/block.png"), 4 * blockWidth, 0, blockWidth,
									blockHeight, Sprite.TRANS_NONE, originX + blockWidth * (i - 1),
									originY + blockHeight * (j - 1), 0);
						}
					} else if (board[j][i] >= 13 && board[j][i] <= 16
							&& (itemMode == 0 || itemMode == 1 || itemMode == 3)) {
						g.drawRegion(loadImage("/block.png"), (board[j][i] + 8) * blockWidth, 0, blockWidth,
								blockHeight, Sprite.TRANS_NONE, originX + blockWidth * (i - 1),
								originY + blockHeight * (j - 1), 0);
					}
				}
			}
		} else if (state == STATE_LAZY_BROKEN) {
			for (int j = 1; j <= board.length - 1; j++) {
				for (int i = 1; i <= board[j].length - 1; i++) {
					if (board[j][i] != 0) {
						// flipFrame counts the covering flip, with frame 8 - flipFrame; at
						// flipFrame 4 the blocks reach the covered frame 4.
						g.drawRegion(loadImage("/block.png"), (8 - flipFrame) * (blockWidth), 0, blockWidth,
								blockHeight, Sprite.TRANS_NONE, originX + blockWidth * (i - 1),
								originY + blockHeight * (j - 1), 0);
					}
				}
			}
		} else if (state == STATE_REVERSING_BLOCKS) {
			for (int j = 1; j <= board.length - 1; j++) {
				for (int i = 1; i <= board[j].length - 1; i++) {
					if (board[j][i] != 0) {
						// cycleCount steps blocks from the covered frame 4 toward the face side,
						// at frame 4 + cycleCount.
						g.drawRegion(loadImage("/block.png"), (cycleCount + 4) * (blockWidth), 0, blockWidth,
								blockHeight, Sprite.TRANS_NONE, originX + blockWidth * (i - 1),
								originY + blockHeight * (j - 1), 0);
					}
				}
			}
		} else if (state == STATE_REVERSE_EFFECT) {
			for (int j = 1; j <= board.length - 1; j++) {
				for (int i = 1; i <= board[j].length - 1; i++) {
					if (board[j][i] != 0) {
						g.drawRegion(loadImage("/block.png"), (4) * (blockWidth), 0, blockWidth,
								blockHeight, Sprite.TRANS_NONE, originX + blockWidth * (i - 1),
								originY + blockHeight * (j - 1), 0);
					}
				}
			}
		}

		// paint focus image
		if (firstCol != -1
				&& (state == STATE_GAME || state == STATE_FAILED
						|| state == STATE_BLOCK_BROKEN || state == STATE_COMMUNICATING
						|| state == STATE_REVERSE_EFFECT)) {
			g.drawImage(loadImage("/first_board.png"), originX
					+ blockWidth * (firstCol - 1), originY + blockHeight
					* (firstRow - 1), 0);
		}

		if (state == STATE_GAME || state == STATE_REVERSE_EFFECT) {
			// The focus frame is drawn 2 pixels up and left of the cell, so it can be larger than
			// a block. Frames 0 and 1 of focus_board.png blink in normal play, frames 2 and 3
			// blink while communicating, and frame 3 or 1 is used during the converse effect.
			g.drawRegion(loadImage("/focus_board.png"), blinkToggle * focusWidth,
					0, focusWidth, focusHeight, Sprite.TRANS_NONE, originX + blockWidth
							* (focusCol - 1) - 2, originY + blockHeight * (focusRow - 1) - 2, 0);
		} else if (state == STATE_BLOCK_BROKEN) {
			if (converseFrame == 0 || converseFrame == 1) {
				g.drawRegion(loadImage("/focus_board.png"),
						3 * focusWidth, 0, focusWidth, focusHeight,
						Sprite.TRANS_NONE, originX + blockWidth * (focusCol - 1) - 2, originY
								+ blockHeight * (focusRow - 1) - 2, 0);
			} else {
				g.drawRegion(loadImage("/focus_board.png"), focusWidth, 0, focusWidth,
						focusHeight, Sprite.TRANS_NONE, originX + blockWidth
								* (focusCol - 1) - 2, originY + blockHeight * (focusRow - 1)
								- 2, 0);
			}
		} else if (state == STATE_COMMUNICATING) {
			g.drawRegion(loadImage("/focus_board.png"), (blinkToggle + 2) * focusWidth, 0, focusWidth,
					focusHeight, Sprite.TRANS_NONE, originX + blockWidth * (focusCol - 1) - 2,
					originY + blockHeight * (focusRow - 1) - 2, 0);
		} else if (state == STATE_SUCCESS || state == STATE_FAILED
				|| state == STATE_REDEPLOY_EFFECT || state == STATE_HINT_EFFECT
				|| state == STATE_REDEPLOY_CONFIRM || state == STATE_LAZY_BROKEN
				|| state == STATE_REVERSING_BLOCKS) {
			// In effect and result states the focus is frozen on frame 0 so it does not blink.
			g.drawRegion(loadImage("/focus_board.png"), 0, 0, focusWidth, focusHeight, Sprite.TRANS_NONE, originX
					+ blockWidth * (focusCol - 1) - 2, originY + blockHeight
					* (focusRow - 1) - 2, 0);
		}

		if (state == STATE_SUCCESS_DIALOG) {
			g.drawImage(loadImage("/dialog_board.png"), 12, 43,
					Graphics.TOP | Graphics.LEFT);
			// Languages are numbered: 0 uses the en_ images with 39 pixel wide buttons, 1 uses the
			// unprefixed images, and 2 and 3 share the hk_ images. Any other value draws only the
			// dialog board with no text or buttons.
			if (language == 1) {
				g.drawImage(loadImage("/success.png"), 64, 52,
						Graphics.TOP | Graphics.HCENTER);
				// Button row 15 of the button image is the right-hand button. The pause dialog
				// also draws row 0 as the left-hand button.
				g.drawRegion(loadImage("/button.png"), 0, 15, 27, 15, 0,
						108, 101, Graphics.BOTTOM | Graphics.RIGHT);
			} else if (language == 0) {
				g.drawImage(loadImage("/en_success.png"), 64, 59,
						Graphics.TOP | Graphics.HCENTER);
				g.drawRegion(loadImage("/en_button.png"), 0, 15, 39, 15, 0,
						108, 101, Graphics.BOTTOM | Graphics.RIGHT);
			} else if (language == 3 || language == 2) {
				g.drawImage(loadImage("/hk_success.png"), 64, 52,
						Graphics.TOP | Graphics.HCENTER);
				g.drawRegion(loadImage("/hk_button.png"), 0, 15, 27, 15, 0,
						108, 101, Graphics.BOTTOM | Graphics.RIGHT);
			}
		} else if (state == STATE_PAUSE_DIALOG) {
			g.drawImage(loadImage("/dialog_board.png"), 12, 43, Graphics.TOP | Graphics.LEFT);
			if (language == 1) {
				g.drawImage(loadImage("/pausing.png"), 64, 52, Graphics.TOP
						| Graphics.HCENTER);
				g.drawRegion(loadImage("/button.png"), 0, 0, 27, 15, 0,
						19, 101, Graphics.BOTTOM | Graphics.LEFT);
				g.drawRegion(loadImage("/button.png"), 0, 15, 27, 15, 0,
						108, 101, Graphics.BOTTOM | Graphics.RIGHT);
			} else if (language == 0) {
				g.drawImage(loadImage("/en_pausing.png"), 64, 58, Graphics.TOP
						| Graphics.HCENTER);
				g.drawRegion(loadImage("/en_button.png"), 0, 0, 39, 15, 0,
						19, 101, Graphics.BOTTOM | Graphics.LEFT);
				g.drawRegion(loadImage("/en_button.png"), 0, 15, 39, 15, 0,
						108, 101, Graphics.BOTTOM | Graphics.RIGHT);
			} else if (language == 3 || language == 2) {
				g.drawImage(loadImage("/hk_pausing.png"), 64, 52, Graphics.TOP
						| Graphics.HCENTER);
				g.drawRegion(loadImage("/hk_button.png"), 0, 0, 27, 15, 0, 19,
						101, Graphics.BOTTOM | Graphics.LEFT);
				g.drawRegion(loadImage("/hk_button.png"), 0, 15, 27, 15, 0,
						108, 101, Graphics.BOTTOM | Graphics.RIGHT);
			}
		} else if (state == STATE_FAILED_DIALOG) {
			g.drawImage(loadImage("/dialog_board.png"), 12, 43, Graphics.TOP | Graphics.LEFT);
			if (language == 1) {
				g.drawImage(loadImage("/failed.png"), 64, 52, Graphics.TOP
						| Graphics.HCENTER);
				g.drawRegion(loadImage("/button.png"), 0, 15, 27, 15, 0,
						108, 101, Graphics.BOTTOM | Graphics.RIGHT);
			} else if (language == 0) {
				g.drawImage(loadImage("/en_failed.png"), 64, 58, Graphics.TOP
						| Graphics.HCENTER);
				g.drawRegion(loadImage("/en_button.png"), 0, 15, 39, 15, 0, 108, 101,
						Graphics.BOTTOM | Graphics.RIGHT);
			} else if (language == 3 || language == 2) {
				g.drawImage(loadImage("/hk_failed.png"), 64, 52,
						Graphics.TOP | Graphics.HCENTER);
				g.drawRegion(loadImage("/hk_button.png"), 0, 15, 27, 15, 0, 108,
						101, Graphics.BOTTOM | Graphics.RIGHT);
			}
		}

		g.drawImage(loadImage("/bt_board.png"), 29, 128, 0);
		// The board and the timer are drawn after the dialogs, so they always sit on top and are
		// never covered by a dialog.
		drawBoard(g, 33, 132);

		g.drawImage(loadImage("/timer_bar.png"), 0, 130, Graphics.TOP | Graphics.LEFT);
		drawTimerBar(g);

		// draw line
		if (state == STATE_SUCCESS) {
			// The line pieces are drawn only for the first five match ticks. At tick 5 the score
			// is recorded and the list is cleared, so the score is set once per match even though
			// paint runs every frame.
			if (matchTicks < 5) {
				for (int i = 0; i < linePieces.size(); i++) {
					LinePiece linePiece = (LinePiece) linePieces.elementAt(i);
					linePiece.draw(g, originX, originY);
				}
			} else {
				if (linePieces.size() != 0) {
					// bonusScore is one point per line piece; a path of 3 pieces gives 3. An empty
					// list leaves the previous bonusScore unchanged, because the size check comes
					// before the clear.
					bonusScore = linePieces.size() * LINE_SCORE;
				}
				linePieces.removeAllElements();
			}
		}

		if (state == STATE_REDEPLOY_EFFECT) {
			g.drawImage(loadImage("/item_effect_prompt.png"), 64, 16,
					Graphics.TOP | Graphics.HCENTER);
			// If language is not 0 to 3, prompt stays null and only the prompt board is drawn.
			String prompt = null;
			if (language == 1) {
				prompt = "重新排序";
			} else if (language == 0) {
				prompt = "Redeploy";
			} else if (language == 3 || language == 2) {
				prompt = "重新排序";
			}
			if (prompt != null) {
				// The prompt text is drawn with a light fill and a dark orange outline.
				drawOutlinedText(g, prompt, Font.getDefaultFont(), 0xFFEBB4, 0xB84B00, 64, 30,
						Graphics.TOP | Graphics.HCENTER);
			}
		}

		if (state == STATE_BLOCK_BROKEN) {
			g.drawImage(loadImage("/item_effect_prompt.png"), 64, 16,
					Graphics.TOP | Graphics.HCENTER);
			String prompt = null;
			if (language == 1) {
				prompt = "操作反向";
			} else if (language == 0) {
				prompt = "Converse";
			} else if (language == 3 || language == 2) {
				prompt = "操作反向";
			}
			if (prompt != null) {
				drawOutlinedText(g, prompt, Font.getDefaultFont(), 0xFFEBB4, 0xB84B00, 64, 30,
						Graphics.TOP | Graphics.HCENTER);
			}
		}

		if (state == STATE_LAZY_BROKEN) {
			g.drawImage(loadImage("/item_effect_prompt.png"), 64, 16,
					Graphics.TOP | Graphics.HCENTER);
			String prompt = null;
			if (language == 1) {
				prompt = "翻转";
			} else if (language == 0) {
				prompt = "Reverse";
			} else if (language == 3 || language == 2) {
				prompt = "翻轉";
			}
			if (prompt != null) {
				drawOutlinedText(g, prompt, Font.getDefaultFont(), 0xFFEBB4, 0xB84B00, 64, 30,
						Graphics.TOP | Graphics.HCENTER);
			}
		}

		if (state == STATE_INTRO || state == STATE_INTRO_BLOCK_ANIM || state == STATE_GAME
				|| state == STATE_REDEPLOY_EFFECT || state == STATE_HINT_EFFECT || state == STATE_REDEPLOY_CONFIRM
				|| state == STATE_COMMUNICATING || state == STATE_BLOCK_BROKEN || state == STATE_LAZY_BROKEN
				|| state == STATE_REVERSE_EFFECT || state == STATE_REVERSING_BLOCKS) {
			g.drawRegion(loadImage("/bug.png"), 0, 0, bugWidth,
					bugHeight, 0, bugX, bugY, 0);
		} else if (state == STATE_SUCCESS) {
			// On success the bug alternates frames 1 and 2 every two ticks for ticks 1 to 8, and
			// shows frame 0 at other ticks. On failure it uses frames 3 and 4 the same way.
			if (matchTicks == 1 || matchTicks == 2 || matchTicks == 5 || matchTicks == 6) {
				g.drawRegion(loadImage("/bug.png"), bugWidth, 0, bugWidth,
						bugHeight, 0, bugX, bugY, 0);
			} else if (matchTicks == 3 || matchTicks == 4 || matchTicks == 7 || matchTicks == 8) {
				g.drawRegion(loadImage("/bug.png"), bugWidth + bugWidth, 0, bugWidth,
						bugHeight, 0, bugX, bugY, 0);
			} else {
				g.drawRegion(loadImage("/bug.png"), 0, 0, bugWidth, bugHeight, 0, bugX,
						bugY, 0);
			}
		} else if (state == STATE_FAILED) {
			if (failedTicks == 1 || failedTicks == 2 || failedTicks == 5 || failedTicks == 6) {
				g.drawRegion(loadImage("/bug.png"), 3 * bugWidth, 0, bugWidth,
						bugHeight, 0, bugX, bugY, 0);
			} else if (failedTicks == 3 || failedTicks == 4 || failedTicks == 7 || failedTicks == 8) {
				g.drawRegion(loadImage("/bug.png"), 4 * bugWidth, 0, bugWidth,
						bugHeight, 0, bugX, bugY, 0);
			} else {
				g.drawRegion(loadImage("/bug.png"), 0, 0, bugWidth, bugHeight, 0, bugX,
						bugY, 0);
			}
		} else if (state == STATE_SUCCESS_DIALOG) {
			if (successBugFrame == 0 || successBugFrame == 2) {
				g.drawRegion(loadImage("/bug.png"), bugWidth, 0, bugWidth,
						bugHeight, 0, bugX, bugY, 0);
			} else {
				g.drawRegion(loadImage("/bug.png"), 2 * bugWidth, 0, bugWidth,
						bugHeight, 0, bugX, bugY, 0);
			}
		} else if (state == STATE_PAUSE_DIALOG) {
			// While paused, the bug shows frame 0 for pauseTicks 0 to 8 and frame 5 otherwise,
			// including negative values.
			if (pauseTicks >= 0 && pauseTicks <= 8) {
				g.drawRegion(loadImage("/bug.png"), 0, 0, bugWidth,
						bugHeight, 0, bugX, bugY, 0);
			} else {
				g.drawRegion(loadImage("/bug.png"), 5 * bugWidth, 0, bugWidth,
						bugHeight, 0, bugX, bugY, 0);
			}
		} else if (state == STATE_FAILED_DIALOG) {
			// failedBugFrame 0 selects frame 6; every other value selects frame 7.
			if (failedBugFrame == 0) {
				g.drawRegion(loadImage("/bug.png"), 6 * bugWidth, 0, bugWidth, bugHeight, 0, bugX, bugY, 0);
			} else {
				g.drawRegion(loadImage("/bug.png"), 7 * bugWidth, 0, bugWidth, bugHeight, 0, bugX, bugY, 0);
			}
		}
	}
}
