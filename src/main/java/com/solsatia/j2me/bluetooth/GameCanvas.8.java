package com.solsatia.j2me.bluetooth;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.UUID;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas extends Canvas
  implements Runnable, PlayerListener {
	int boardLeft;
	int blinkInterval;
	int bugPose;
	int pendingAction;
	Random random;
	int board[][];
	int state;
	RecordStore recordStore;
	static final UUID serviceUuid;
	static Hashtable imageCache = new Hashtable(); // global image cache
	DiscoveryAgent discoveryAgent;
	int introTicks;
	int score;
	int remainingPairs;
	int frameCounter;
	int matchTicks;
	int hintCol1;
	int hintCol2;
	int hintRow1;
	int hintRow2;
	byte boardData[];
	int secondCol;
	int secondRow;
	int firstCol;
	int firstRow;
	BluetoothLink audioPlayer;
	int actionFlag;
	int screenState;
	int musicTrack;
	private static int cloudX = 87;
	int blinkToggle;
	int level;
	int minMatchGap;
	int bonusScore;
	int animStep;
	int progressMax;
	int animIndex;
	int errorCount;
	int animIntervalTick;
	private int savedLevel = 0;
	int countdownInterval;
	int animLimit;
	int gridHeight;
	int gridWidth;
	int countdown;
	int activeTiles;
	int blockHeight;
	int hintFlag;
	int blockWidth;
	int cursorToggle;
	int cycleCount;
	int blockVariant;
	int blinkFrame;

	int animTicks;
	MyMIDlet midlet;
	Hashtable imageCache2; // tile positions by tile type
	String buttonText;
	String statusText;
	
	private void tick() {
		if (state == 0) {
			if (actionFlag >= 1) {
				actionFlag = 0;
				introTicks++;
				if (introTicks >= 15) {
					introTicks = 0;
					state = 1;
				}
			}
			return;
		}
		if (state == 1) {
			if (actionFlag >= 1) {
				actionFlag = 0;
				animLimit++;
				if (animLimit >= 13) {
					animLimit = 0;
					state = 2;
				}
			}
			return;
		}
		if (state == 2) {
			// game state
			if (midlet.ready == true) {
				keyPressed(-6);
				return;
			}
			// errorCount counts ticks; every countdownInterval ticks the timer drops by one, and
			// at zero the level is lost.
			errorCount++;
			if (errorCount >= countdownInterval) {
				errorCount = 0;
				if (frameCounter > 0) {
					frameCounter--;
				} else {
					state = 6;
					playMusic("/failed.mid");
				}
			}
			animIntervalTick++;
			if (animIntervalTick >= blinkInterval) {
				animIntervalTick = 0;
				blinkToggle = blinkToggle != 0 ? 0 : 1;
			}
			return;
		}
		if (state == 3) {
			// matched pair: after the animation, remove it from the board
			if (actionFlag >= 1) {
				actionFlag = 0;
				matchTicks++;
				if (matchTicks >= 10) {
					// Runs on the tenth matched-pair tick: take the pair out of its type's
					// position list, score or apply the special tile, then clear both cells.
					int tileId = board[firstRow][firstCol];
					Vector positions = (Vector) imageCache2.get(new Integer(tileId));
					if (positions != null) {
						for (int j = 0; j < positions.size(); j++) {
							GridPosition pos = (GridPosition) positions.elementAt(j);
							// Only the two cells of this pair are dropped; other cells of the same
							// type stay listed. Stepping j back after a removal keeps the element
							// that shifted into slot j from being skipped.
							if ((pos.x == firstCol && pos.y == firstRow) || (pos.x == secondCol && pos.y == secondRow)) {
								positions.removeElement(pos);
								j--;
							}
						}
					}
					boolean comboFail = false;
					// Types 1 to 12 score 2 plus bonusScore, capped at 9999 so drawNumber's four
					// digits still hold it. Higher types score nothing and set comboFail. Type 13
					// also adds 20 to frameCounter, capped at 100.
					if (board[firstRow][firstCol] <= 12) {
						score += 2 + bonusScore;
						if (score > 9999) {
							score = 9999;
						}
					} else {
						comboFail = true;
						progressMax = frameCounter;
						if (board[firstRow][firstCol] == 13) {
							frameCounter += 20;
							if (frameCounter > 100) {
								frameCounter = 100;
							}
						}
					}
					board[firstRow][firstCol] = 0;
					board[secondRow][secondCol] = 0;
					activeTiles -= 2;
					// With no tiles left the level is won, and the next level, capped at 99, is
					// stored as one byte in record 2 of "Game Setting".
					if (activeTiles == 0) {
						firstCol = -1;
						firstRow = -1;
						hintCol1 = -1;
						hintRow1 = -1;
						hintCol2 = -1;
						hintRow2 = -1;
						actionFlag = 0;
						state = 5;
						playMusic("/success.mid");
						if (level == 99) {
							savedLevel = 99;
						} else {
							savedLevel = level + 1;
						}
						try {
							recordStore = RecordStore.openRecordStore("Game Setting", false);
							byte data[] = new byte[1];
							data[0] = (byte) savedLevel;
							recordStore.setRecord(2, data, 0, 1);
						} catch (RecordStoreException e) {
							e.printStackTrace();
						} finally {
							try {
								recordStore.closeRecordStore();
							} catch (Exception _ex) {
								;
							}
						}
					} else if (progressMax - frameCounter >= minMatchGap && hintCol1 != -1) {
						board[hintRow1][hintCol1] = 13;
						board[hintRow2][hintCol2] = 13;
						state = 8;
						activeTiles += 2;
						progressMax = -1;
						positions = (Vector) imageCache2.get(new Integer(13));
						if (positions == null) {
							imageCache2.put(new Integer(13), new Vector());
						}
						positions = (Vector) imageCache2.get(new Integer(13));
						positions.addElement(new GridPosition(hintCol1, hintRow1));
						positions.addElement(new GridPosition(hintCol2, hintRow2));
						firstCol = -1;
						firstRow = -1;
						hintCol1 = -1;
						hintRow1 = -1;
						hintCol2 = -1;
						hintRow2 = -1;
					} else {
						// Only a normal pair is remembered as the next cells to bring back as type
						// 13 tiles.
						if (!comboFail) {
							hintCol1 = firstCol;
							hintRow1 = firstRow;
							hintCol2 = secondCol;
							hintRow2 = secondRow;
						}
						firstCol = -1;
						firstRow = -1;
						// When no pair can still be joined, state 7 shuffles the board.
						if (hasPairLeft()) {
							state = 2;
						} else {
							state = 7;
						}
					}
					matchTicks = 0;
				}
			}
			return;
		}
		if (state == 4) {
			if (actionFlag >= 1) {
				actionFlag = 0;
				bugPose++;
				if (bugPose >= 10) {
					bugPose = 0;
					firstCol = -1;
					firstRow = -1;
					state = 2;
				}
			}
			return;
		}
		if (state == 7) {
			if (actionFlag >= 1) {
				actionFlag = 0;
				animStep++;
				if (animStep == 5) {
					// Reshuffles until at least one joinable pair exists; the loop has no other
					// exit.
					do {
						shufflePieces();
					} while (!hasPairLeft());
				}
				if (animStep >= 10) {
					animStep = 0;
					state = 2;
				}
			}
			return;
		}
		if (state == 5) {
			if (actionFlag >= 2) {
				actionFlag = 0;
				animIndex++;
				if (animIndex >= 4) {
					animIndex = 0;
				}
			}
			return;
		}
		if (state == 8) {
			if (actionFlag >= 2) {
				actionFlag = 0;
				blockVariant++;
				if (blockVariant >= 5) {
					blockVariant = 0;
					state = 2;
				}
			}
			return;
		}
		if (state == 20) {
			if (actionFlag >= 2) {
				actionFlag = 0;
				animTicks++;
				if (animTicks >= 10) {
					animTicks = 0;
				}
			}
			return;
		}
		if (state == 6) {
			if (actionFlag >= 2) {
				actionFlag = 0;
				blinkFrame++;
				if (blinkFrame >= 2) {
					blinkFrame = 0;
				}
			}
			return;
		}
	}

	private void drawScene(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 128, 160);
		g.drawImage(loadImage("/face.png"), 0, 0, 0);
		if (musicTrack <= 8) {
			// The snail frame comes from musicTrack: 44-pixel slices at x 0, 88 or 44.
			g.drawRegion(loadImage("/snail.png"), 0, 0, 44, 36, 0, 44, 78, 20);
		} else if (musicTrack == 15 || musicTrack == 20) {
			g.drawRegion(loadImage("/snail.png"), 88, 0, 44, 36, 0, 44, 78, 20);
		} else {
			g.drawRegion(loadImage("/snail.png"), 44, 0, 44, 36, 0, 44, 78, 20);
		}
		if (musicTrack == 0 || musicTrack == 2 || musicTrack == 4) {
			g.drawImage(loadImage("/cloud.png"), cloudX, 72, 24);
			// Transform 2 mirrors the cloud, so the two halves meet symmetrically around the
			// screen centre.
			g.drawRegion(loadImage("/cloud.png"), 0, 0, 92, 50, 2, 128 - cloudX, 72, 20);
		} else if (musicTrack == 1 || musicTrack == 3 || musicTrack == 5) {
			g.drawImage(loadImage("/cloud_2.png"), 73, 72, 24);
			g.drawRegion(loadImage("/cloud_2.png"), 0, 0, 72, 50, 2, 55, 72, 20);
		} else {
			if (musicTrack >= 6 && musicTrack <= 12) {
				cloudX -= 5;
			} else if (musicTrack < 13) {
				return;
			}
			g.drawImage(loadImage("/cloud.png"), cloudX, 72, 24);
			g.drawRegion(loadImage("/cloud.png"), 0, 0, 92, 50, 2, 128 - cloudX, 72, 20);
		}
	}

	private void advanceStage() {
		if (actionFlag >= 2) {
			actionFlag = 0;
			musicTrack++;
			// After track 28 the intro ends in the language screen.
			if (musicTrack >= 28) {
				screenState = -2;
			}
		}
	}

	/**
	 * Scans the position lists for types 1 to 16 for any two same-type cells that canConnect
	 * joins.
	 */
	private boolean hasPairLeft() {
		for (int i = 0; i < 16; i++) {
			Vector positions = (Vector) imageCache2.get(new Integer(i + 1));
			if (positions == null) {
				continue;
			}
			int count = positions.size();
			for (int j = 0; j < count; j++) {
				GridPosition first = (GridPosition) positions.elementAt(j);
				for (int k = j + 1; k < count; k++) {
					GridPosition second = (GridPosition) positions.elementAt(k);
					if (canConnect(first.x, first.y, second.x, second.y, false)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private static String clipText(String sourceString, Font font, int maxWidth, boolean trimAppend) throws NullPointerException {
		if (sourceString == null)
			throw new NullPointerException("String to clip is null");
		String clipped = "";
		int pos = 1;
		// Grows the prefix one character at a time and stops once it is wider than maxWidth. Empty
		// input returns "" with no ellipsis.
		while (pos <= sourceString.length()) {
			clipped = sourceString.substring(0, pos);
			if (font.stringWidth(clipped) > maxWidth)
				break;
			pos++;
		}
		// Uses the non-short-circuit &; both operands are plain booleans, so the result matches
		// &&.
		if (trimAppend & (clipped.length() < sourceString.length()))
			return new StringBuffer().append(clipped).append("...").toString();
		return clipped;
	}

	/**
	 * Drawing the text offset one pixel left, right, up and down in strokeCol, then in fillCol on
	 * top, gives a one-pixel outline.
	 */
	private static void drawOutlinedText(Graphics g, String text, Font f, int fillCol, int strokeCol, int x, int y, int anchor) {
		g.setFont(f);
		g.setColor(strokeCol);
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.setColor(fillCol);
		g.drawString(text, x, y, anchor);
	}

	private static void drawFramedRect(Graphics g, int fillCol, int topLeftBevel, int bottomRightBevel, int x, int y, int w, int h) {
		g.setColor(fillCol);
		g.fillRect(x, y, w, h);
		g.setColor(topLeftBevel);
		g.drawLine(x, y, x + w, y);
		g.drawLine(x, y, x, y + h);
		g.setColor(bottomRightBevel);
		g.drawLine(x, y + h, x + w, y + h);
		g.drawLine(x + w, y, x + w, y + h);
	}

	private void drawTitle(String text, Graphics g) {
		// Anchor 36 is BOTTOM|LEFT, so the text sits in the bottom-left corner.
		drawOutlinedText(g, text, Font.getDefaultFont(), 0x2EC6FF, 0x1A73, 1, 158, 36);
	}

	private void drawLetters(Graphics g, String text, int x, int y) {
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			// The strip holds 11-pixel glyphs: A to Z in slots 0 to 25, then digits in slots 26 to
			// 35. Other characters are not drawn but still advance x.
			if (ch >= 65) {
				g.drawRegion(loadImage("/char.png"), (ch - 65) * 11, 0, 11, 15, 0, x, y, 0);
			} else if (ch >= 48) {
				g.drawRegion(loadImage("/char.png"), (ch - 48 + 26) * 11, 0, 11, 15, 0, x, y, 0);
			}
			x += 11;
		}
	}

	private void drawUpperLetters(Graphics g, String s, int x, int y) {
		int i = 0;

		while (i < s.length()) {
			char c = s.charAt(i);

			if (c >= 'A') {
				Image img = this.loadImage("/char.png");
				// Letters here come from slot 36 onward, a second set after the digits.
				g.drawRegion(img, (c - 65 + 36) * 11, 0, 11, 15, 0, x, y, 0);
			}

			x += 11;
			i++;
		}
	}

	private void drawBoard(Graphics g, int x, int y) {
		for (int row = 0; row < gridHeight - 2; row++) {
			for (int col = 0; col < gridWidth - 2; col++) {
				// boardData holds only the interior cells, row-major, (gridWidth - 2) to a row.
				// Each cell becomes a 2x2 dot on a 3-pixel pitch.
				byte cell = boardData[row * (gridWidth - 2) + col];
				if (cell != 0) {
					if (cell == 1) {
						g.setColor(0xFFFFFF);
					} else {
						g.setColor(0xFF0000);
					}
					g.fillRect(x + col * 3, y + row * 3, 2, 2);
				}
			}
		}
	}


	private void drawFooter(String title, Graphics g) {
		// Anchor 40 is BOTTOM|RIGHT, so the text sits in the bottom-right corner.
		drawOutlinedText(g, title, Font.getDefaultFont(), 0x2EC6FF, 0x1A73, 126, 158, 40);
	}

	private void drawNumber(Graphics g, int i, int x, int y) {
		// Always four digits with leading zeros, so values above 9999 would not show correctly.
		g.drawRegion(loadImage("/number.png"), i / 1000 * 7, 0, 7, 9, 0, x, y, 0);
		g.drawRegion(loadImage("/number.png"), i % 1000 / 100 * 7, 0, 7, 9, 0, x + 8, y, 0);
		g.drawRegion(loadImage("/number.png"), i % 100 / 10 * 7, 0, 7, 9, 0, x + 16, y, 0);
		g.drawRegion(loadImage("/number.png"), i % 10 * 7, 0, 7, 9, 0, x + 24, y, 0);
	}

	private void drawTimerBar(Graphics g) {
		// frameCounter runs from 0 to 100, giving 0 to 101 pixels; 50 gives 50. The top rows start
		// further right to round off the bar's left end.
		int barWidth = frameCounter * 101 / 100;
		if (barWidth > 3) {
			g.setColor(0xFFB5D3);
			g.drawLine(26, 153, 23 + barWidth - 1, 153);
		}
		if (barWidth > 2) {
			g.setColor(0xFF5274);
			g.drawLine(25, 154, 23 + barWidth - 1, 154);
		}
		if (barWidth > 1) {
			g.setColor(0xFF5274);
			g.drawLine(24, 155, 23 + barWidth - 1, 155);
		}
		if (barWidth > 0) {
			g.setColor(0xB3003B);
			g.drawLine(23, 156, 23 + barWidth - 1, 156);
		}
	}

	public static Image loadImage(String resourcePath) {
		Image img = (Image) imageCache.get(resourcePath);
		if (img == null) {
			try {
				// A failed load returns null and is not cached, so it is tried again on the next
				// call.
				img = Image.createImage(resourcePath);
			} catch (Exception e) {
				System.out.println(new StringBuffer().append("Can't fetch image:").append(resourcePath).toString());
				e.printStackTrace();
			}
		}
		if (img != null) {
			imageCache.put(resourcePath, img);
		}
		return img;
	}

	public final void hideNotify() {
		midlet.ready = true;
	}

	private void buildBoard() {
		// Row and column 0 and the last of each stay empty as a border; tiles fill only the
		// interior.
		board = new int[gridHeight][gridWidth];
		Vector allCells = new Vector((gridWidth - 2) * (gridHeight - 2));
		for (int i = 1; i < gridWidth - 1; i++) {
			for (int j = 1; j < gridHeight - 1; j++) {
				allCells.addElement(new GridPosition(i, j));
			}
		}
		activeTiles = allCells.size();
		remainingPairs = activeTiles;
		// First every type gets whole pairs, then the leftover cells get pairs of random types.
		// With gridWidth 10, gridHeight 8 and countdown 10 there are 8*6=48 cells: 2 rounds place
		// 40 tiles, and 4 random pairs fill the last 8.
		int rounds = allCells.size() / countdown / 2;
		for (int r = 0; r < rounds; r++) {
			for (int tile = 0; tile < countdown; tile++) {
				// The remainder lies strictly between -size and size, so its absolute value is a
				// valid index.
				int idx1 = Math.abs(random.nextInt() % allCells.size());
				GridPosition p1 = (GridPosition) allCells.elementAt(idx1);
				allCells.removeElementAt(idx1);
				board[p1.y][p1.x] = tile + 1;
				Vector bucket = (Vector) imageCache2.get(new Integer(tile + 1));
				if (bucket == null) {
					imageCache2.put(new Integer(tile + 1), new Vector());
				}
				bucket = (Vector) imageCache2.get(new Integer(tile + 1));
				bucket.addElement(p1);
				int idx2 = Math.abs(random.nextInt() % allCells.size());
				GridPosition p2 = (GridPosition) allCells.elementAt(idx2);
				allCells.removeElementAt(idx2);
				board[p2.y][p2.x] = tile + 1;
				bucket.addElement(p2);
			}
		}
		int remaining = allCells.size();
		for (int k = 0; k < remaining / 2; k++) {
			int tile = Math.abs(random.nextInt() % countdown);
			int idx1 = Math.abs(random.nextInt() % allCells.size());
			GridPosition p1 = (GridPosition) allCells.elementAt(idx1);
			allCells.removeElementAt(idx1);
			board[p1.y][p1.x] = tile + 1;
			Vector bucket = (Vector) imageCache2.get(new Integer(tile + 1));
			if (bucket == null) {
				imageCache2.put(new Integer(tile + 1), new Vector());
			}
			bucket = (Vector) imageCache2.get(new Integer(tile + 1));
			bucket.addElement(p1);
			int idx2 = Math.abs(random.nextInt() % allCells.size());
			GridPosition p2 = (GridPosition) allCells.elementAt(idx2);
			allCells.removeElementAt(idx2);
			board[p2.y][p2.x] = tile + 1;
			bucket.addElement(p2);
		}
	}

	public final void keyPressed(int keyCode) {
		// Not part of the else chain: after a language key, the new screenState is dispatched in
		// the same call.
		if (screenState == -2) {
			handleLanguageKey(keyCode);
		}
		if (screenState == 0) {
			handleKeyInput(keyCode);
		} else if (screenState == 101) {
			handleMainMenuKey2(keyCode);
		} else if (screenState == 4) {
			handleScrollKey(keyCode);
		} else if (screenState == 5) {
			onSoftKey(keyCode);
		} else if (screenState == 7) {
			handleSoundKey(keyCode);
		} else if (screenState == 3) {
			handleRankKey(keyCode);
		} else if (screenState == 2) {
			handleMenuKey(keyCode);
		} else if (screenState == 21) {
			handleBackKey(keyCode);
		} else if (screenState == 22) {
			handleCancelKey(keyCode);
		} else if (screenState == 221) {
			handleRoomListKey(keyCode);
		} else if (screenState == 222) {
			handleConnectKey(keyCode);
		} else if (screenState == 211) {
			handleHostKey(keyCode);
		} else if (screenState == 24) {
			handleKey(keyCode);
		} else if (screenState == 31) {
			handleNameEntryKey(keyCode);
		} else if (screenState == 1) {
			handleGameKey(keyCode);
		}
	}
}
