/*
 * Runs a tile-linking puzzle on a 128 by 160 canvas, either as timed single-player levels or as a
 * two-player race over an L2CAP link. A thread started by the constructor loops in run about every
 * 70 ms. Each pass requests a repaint, increments frameTicks and steps the current screen through
 * advanceIntro, loadResources, tick or update, while keyPressed and paint dispatch on screenState.
 * Inside a level, state picks the phase, and board, tilePositions and the selection fields are
 * shared by the key handlers, the step methods and the painters. In two-player play each side
 * builds its own board and the two exchange small occupancy frames through clientConnection and
 * incomingMessages.
 */
package com.solsatia.j2me.bluetooth;

import com.nokia.mid.ui.DeviceControl;
import com.solsatia.j2me.rankengin.ScoreRecord;
import com.solsatia.j2me.rankengin.ScoreStore;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.L2CAPConnectionNotifier;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * 主游戏界面类，负责页面切换、输入处理和绘制。
 * Canvas for the link-matching game: menus, the sound setting and in-level play. Key codes -6 and
 * -7 are the left and right soft keys; screenState selects the screen and state the phase inside a
 * level.
 */
public final class GameCanvas extends Canvas implements Runnable,
		PlayerListener {
	/**
	 * Values of language. handleLanguageKey cycles language through 0 to 2 only, matching the
	 * three rows of the language screen, so the LANG_HK branches elsewhere are taken only when
	 * language holds 3.
	 */
	static final int LANG_EN=0;
	static final int LANG_SC = 1;
	static final int LANG_TC = 2;
	static final int LANG_HK = 3;

	/**
	 * screenState values for the Bluetooth screens. The other screens use literals: -5 intro, -2
	 * language choice, -1 loading, 0 main menu, 1 single-player level, 2 Bluetooth menu, 3 rank
	 * list, 4 help, 5 about, 7 sound, 24 two-player game, 31 name entry, 101 continue menu, 211
	 * host start and 221 room list.
	 */
	static final int GAME_AS_SERVER_SCREEN = 21;
	static final int SEARCHING_SCREEN = 22;
	static final int CONNECTING_SCREEN = 222;

	/**
	 * Each level takes three entries, so the eleven levels fill 33 values; their meaning is set by
	 * the code that reads them.
	 */
	// three entries per level: tileKinds, countdownInterval, minMatchGap
	final int[] levelConfig = { 4, 6, 0x001e, 6, 6, 0x001e, 7, 5, 0x001e, 8, 5,
			0x0023, 8, 4, 0x0023, 9, 4, 0x0028, 10, 3, 0x0028, 11, 3, 0x0028,
			12, 3, 0x0028, 12, 2, 0x002d, 12, 1, 0x002d };
	/**
	 * Number of loop frames between flips of blinkToggle in the play states. With the
	 * constructor's 4, the focus frame alternates every 4 frames, about 280 ms at the 70 ms loop
	 * period.
	 */
	int blinkInterval;

	/**
	 * Service UUID given as a 128-bit hex string, where false selects the long form. It is placed
	 * in the btl2cap URL that handleBluetoothMenuKey opens when hosting.
	 */
	static final UUID serviceUuid = new UUID(
			"37332005000010008000006057028C19", false);

	/**
	 * Static, so its value outlives a single canvas. drawIntro subtracts 5 on every paint while
	 * introStep is 6 to 12, so the final offset depends on how many paints run in that span rather
	 * than on introStep.
	 */
	private static int cloudX = 87;

	/**
	 * Target of the cancel calls in handleSearchingKey. Inquiry cancelling checks it for null, and
	 * any exception in that handler sends the player back to the Bluetooth menu.
	 */
	DiscoveryAgent discoveryAgent;
	int frameCount;
	int blockHeight;
	int elapsedTime;
	int timerTicks;
	/**
	 * Maps an Integer tile type to a Vector of GridPosition, with x as the column and y as the
	 * row. It must list exactly the occupied cells of board, because hasPairLeft searches for
	 * pairs only through it. buildBoard and shufflePieces rebuild it, and the match steps remove
	 * or add entries as cells change.
	 */
	Hashtable tilePositions; // tile positions by tile type
	int level;
	int blockWidth;
	int stageIndex;
	int menuIndex;
	/**
	 * Sub-phase of the Bluetooth screens, read by their key handlers and painters. Values set in
	 * this class are 2 (host waiting for a joiner), 3 (host failed or disconnected, Back label), 4
	 * (inquiry running) and 8 (joiner disconnected). The values 5, 6 and 9 are tested for service
	 * search, search finished and game start pending.
	 */
	int pendingAction;
	String statusText;
	String buttonText;
	/**
	 * Runnable whose nextAction selects the work of each new Thread(bluetoothLink). 1 is set after
	 * hosting opens the notifier, and 4 is set to connect to the currentDevice picked on the room
	 * list.
	 */
	BluetoothLink bluetoothLink;
	int bugHeight;
	int bugWidth;
	int bugX;
	int bugY;
	int score;
	/**
	 * Link used by every send method. Each send wraps its call in catch (Exception), so a null
	 * connection or a failed write makes it return false, and most callers then run
	 * handleDisconnect.
	 */
	L2CAPConnection clientConnection;
	int pauseIndex;
	/**
	 * BluetoothPeer entries shown on the room list (screen 221). The index scrollOffset +
	 * cursorOffset selects the entry to join.
	 */
	Vector rooms;
	int comboCount;
	int bonusCounter;
	int bestScore;
	/**
	 * Index of the first room shown in the three-row window; cursorOffset, from 0 to 2, is the
	 * highlighted row inside that window.
	 */
	int scrollOffset;
	int secondCol;
	int secondRow;
	int offsetX;
	int focusHeight;
	int timeLeft;
	int offsetY;
	int focusWidth;
	int focusCol;
	int firstCol;
	int focusRow;
	int firstRow;
	int opponentScore;
	boolean paused;

	// 4個畫面
	HelpScreenSimplified simplifiedHelp;
	/**
	 * Only the help object for the current language is created, in loadResources. drawHelp,
	 * paintAbout and handleHelpKey use the one that matches language, so language must stay as it
	 * was when resources were loaded.
	 */
	HelpScreen englishHelp;
	HelpScreenCantonese cantoneseHelp;
	HelpScreenTraditional traditionalHelp;

	/**
	 * Shared by all canvases and filled by loadImage, keyed by resource path. Nothing here removes
	 * entries, so every image that was loaded stays referenced.
	 */
	static Hashtable imageCache = new Hashtable(); // global image cache
	int cursorOffset;
	int helpPage;
	int tickCount;
	/**
	 * Integer item types (14, 15 or 16) recovered from the peer's board frames. update starts at
	 * most one per frame and only while state is 2, so events wait through animations and pauses.
	 */
	Vector eventQueue;
	int remainingTiles;
	int timeLimit;
	// 0 English, 1 simplified Chinese, 2 and 3 traditional Chinese
	int language; // 語言選擇
	int soundState;
	int hintCol1;
	int hintCol2;
	int hintRow1;
	int hintRow2;
	/**
	 * LinePiece path from the last canConnect call made with showLine true, in inner-grid
	 * coordinates (column - 1, row - 1). The painters draw it while matchTicks is below 5; after
	 * that, paint counts it into bonusScore and clears it.
	 */
	Vector linePieces;
	LocalDevice localDevice;
	String deviceName;
	/**
	 * Indexed [row][column] with gridHeight rows. buildBoard never fills row 0, column 0 or the
	 * last row and column, so link paths may run around the outside of the tiles. 0 is empty, 1 to
	 * 12 are ordinary types and 13 to 16 are items.
	 */
	int[][] board;
	int gridHeight;
	int gridWidth;
	int shuffleCount;
	/**
	 * Owner MIDlet. Its hidden flag, set by hideNotify and cleared by showNotify, makes tick and
	 * update move into the pause state.
	 */
	MyMIDlet midlet;
	/**
	 * byte[] frames from the peer. This class reads the Vector under its own monitor: update
	 * handles every queued frame and then empties it, while processPending only checks that one is
	 * waiting.
	 */
	Vector incomingMessages;
	// 2 selecting, 3 pair linked, 4 pair not linked, 5 level passed, 6 game over, 20 paused
	int state;
	int originX;
	int originY;
	int animFrame;
	int opponentLevel;
	int opponentTime;
	Random random;
	int bonusTime;
	/**
	 * Opponent board summary for drawBoard: 36 bytes for the 6 by 6 inner grid in row-major order.
	 * 0 is empty, 1 an ordinary tile, and 2 to 5 are the item types 13 to 16 minus 11.
	 * startNewGame fills it with 1, and update overwrites it from each board frame.
	 */
	byte[] boardData;
	Vector rankList;
	ScoreStore rankManager;
	/**
	 * 1 when this side hosts and 2 when it joined. The host decides the outcome: it shows success
	 * as soon as its own ordinary tiles are cleared, while a joiner that clears first waits in
	 * state 30 for the host's frame 6.
	 */
	int connectionRole;
	private int lastTick = 0;
	int mainMenuIndex;
	/**
	 * Current screen. The constructor starts at -5, the intro, and run, keyPressed and paint all
	 * branch on this value.
	 */
	int screenState;
	L2CAPConnectionNotifier connectionNotifier;
	int receiveCount;
	/**
	 * Reopened each time a setting is read or written. The field only carries the open store to
	 * the matching closeRecordStore in a finally block.
	 */
	RecordStore recordStore;
	int recordId;
	/**
	 * Read from record 1 of Game Setting in loadResources and flipped by handleSoundKey. playMusic
	 * checks it only when starting a tune, so turning sound off does not stop a tune that is
	 * already playing.
	 */
	boolean soundEnabled = true;
	/**
	 * At most one tune is kept, because playMusic closes the previous Player before it creates the
	 * next one.
	 */
	Player player;
	int introStep;
	int tileKinds;
	int flashCount;
	int lastSoundId;
	int resultType;
	int hintsUsed;
	int shufflesUsed;
	int pairsCleared;
	int maxCombo;
	int timeBonus;
	int totalScore;
	String playerName; // 名字
	/**
	 * Drawn at the bottom right of the main menu by drawMainMenu.
	 */
	String version = "Ver 1.0.7";

	/**
	 * Top-left of the title button on inner screens. The title text region is drawn at (39, 25),
	 * inside this button.
	 */
	private final int BUTTON_X = 27;
	private final int BUTTON_Y = 19;

	/**
	 * Row pitch of the two-row menus and the room list. Text rows at y 64 and 87 differ by 23, and
	 * so do the highlight bars at 60 and 83.
	 */
	private final int LINE_SPACING = 23;

	private final int COLOR_WHITE = 16777215;

	/**
	 * Equals 0xFFEBB4, the same fill that paintTwoPlayerGame uses for the item prompts.
	 */
	private final int COLOR_YELLOW = 16772020;

	int boardTop;
	int previousState;
	int playState;
	int animTicks;
	int cycleCount;
	int frameTicks;
	int bugPose;
	/**
	 * These names are used only in paintTwoPlayerGame. The other methods compare state against the
	 * same numbers written as literals, so a change here has to be made in both forms.
	 */
	private static final int STATE_INTRO = 0;
	private static final int STATE_INTRO_BLOCK_ANIM = 1;
	private static final int STATE_GAME = 2;
	private static final int STATE_LINKED = 3;
	private static final int STATE_NOT_LINKED = 4;
	private static final int STATE_SUCCESS_DIALOG = 5;
	private static final int STATE_FAILED_DIALOG = 6;
	private static final int STATE_REDEPLOY_EFFECT = 7;
	private static final int STATE_HINT_EFFECT = 8;
	private static final int STATE_PAUSE_DIALOG = 20;
	private static final int STATE_AWAIT_RESULT = 30;
	private static final int STATE_CONVERSE_PROMPT = 41;
	private static final int STATE_CONVERSE = 42;
	private static final int STATE_REVERSE_PROMPT = 51;
	private static final int STATE_REVERSE_EFFECT = 52;
	private static final int STATE_REVERSING_BLOCKS = 53;
	/**
	 * Points per line piece. paint sets bonusScore to linePieces.size() * LINE_SCORE when a drawn
	 * path is cleared, and tick adds that to each ordinary single-player match.
	 */
	private static final int LINE_SCORE = 1;
	int setting;
	int reverseTicks;
	int matchTicks;
	int bonusScore;
	int blinkFrame;
	int blinkToggle;
	int converseTicks;
	int blockVariant;
	int animStep;
	int introTicks;
	int animLimit;
	int animIndex;
	int boardLeft;
	/**
	 * Tiles currently on board, items included; buildBoard starts it at the cell count. In
	 * single-player the level is won only when it reaches 0, so item tiles must be cleared too.
	 */
	int activeTiles;
	int idleTicks;
	int animTick;
	boolean running;
	/**
	 * Item threshold. In single-player it is the drop in timerValue since progressMax that must
	 * pass before the next match places an item pair. In two-player it is the bonusCounter value
	 * needed instead.
	 */
	int minMatchGap;
	/**
	 * Counts ordinary tiles, not pairs, and drops by 2 per match. In two-player the board counts
	 * as cleared at 0 even if item tiles remain.
	 */
	int remainingPairs;
	/**
	 * Countdown from 100 shown by drawTimerBar. In single-player it is the level clock; in
	 * two-player only the converse and reverse effects lower it.
	 */
	int timerValue;
	/**
	 * bonusTicks counts frames up to bonusCount, and each time it gets there bonusCounter goes up
	 * by one. With bonusCount 5 and minMatchGap 30, an item becomes due after 150 frames, about
	 * 10.5 s.
	 */
	int bonusTicks;
	/**
	 * Frames per timerValue step. Single-player takes it from levelConfig; startNewGame sets 2.
	 */
	int countdownInterval;
	int bonusCount;
	int hintFlag;
	int focusIndex; // 字母格上的光標位置
	/**
	 * Next level to resume, stored as one byte in record 2. 0 means there is no progress, so the
	 * Start item begins level 0 without showing the continue menu.
	 */
	private int savedLevel = 0;
	int statusScore;
	/**
	 * Continue-menu choice: 0 resumes savedLevel and 1 resets it to 0.
	 */
	int newGameFlag;
	/**
	 * timerValue when the level started or when the last item was matched. It is set to -1 once an
	 * item pair is placed, which keeps progressMax - timerValue negative, so no second item
	 * appears until that one is matched.
	 */
	int progressMax;
	int stateBackup;

	/**
	 * Sets the defaults and starts the loop thread last, so every field that the first run
	 * iteration reads is already assigned.
	 */
	public GameCanvas(MyMIDlet gamemid) {
		pauseIndex = 0;
		language = 0;
		// Seeded from the clock so that boards differ between runs.
		random = new Random(System.currentTimeMillis());
		// -5 puts run on advanceIntro and paint on drawIntro until introStep reaches 28.
		screenState = -5;
		introStep = 0;
		recordId = 0;
		shuffleCount = 0;
		score = 0;
		mainMenuIndex = 0;
		bonusCounter = 0;
		timeLimit = 30;
		eventQueue = new Vector();
		// Board size including the empty border, which leaves an inner grid of 6 by 6. boardData,
		// the 37-byte board frames and the ring numbers of the intro reveal all match that size.
		gridWidth = 8;
		gridHeight = 8;
		// Cell pitch in pixels. Blocks are cut from block.png in frames of this width.
		blockWidth = 19;
		blockHeight = 19;
		stageIndex = 0;
		state = 0;
		tilePositions = new Hashtable();
		// Pixel position of inner cell (1, 1). With blockWidth 19, the six inner columns span x 7
		// to 120.
		originX = 7;
		originY = 14;
		focusCol = 1;
		focusRow = 1;
		firstCol = -1;
		firstRow = -1;
		offsetX = 0;
		offsetY = 0;
		blinkInterval = 4;
		// blockWidth plus 4. The painters draw the focus frame 2 pixels up and to the left, so it
		// overlaps the cell by 2 pixels on every side.
		focusWidth = 23;
		focusHeight = 23;
		secondCol = -1;
		secondRow = -1;
		hintCol1 = -1;
		hintRow1 = -1;
		hintCol2 = -1;
		hintRow2 = -1;
		linePieces = new Vector();
		// Width of one frame in bug.png. The painters select frame n with source x n * bugWidth,
		// and the sprite sits at (92, 120) on both game screens.
		bugWidth = 36;
		bugHeight = 33;
		bugX = 92;
		bugY = 120;
		lastSoundId = -1;
		tileKinds = 0;
		flashCount = 0;
		comboCount = 0;
		frameCount = 0;
		resultType = 0;
		bestScore = 0;
		bonusTime = 0;
		tickCount = 0;
		animFrame = 0;
		timeLeft = 0;
		timerTicks = 0;
		elapsedTime = 0;
		rankList = new Vector();
		rankManager = ScoreStore.getInstance();
		playerName = "";
		helpPage = 0;
		bluetoothLink = new BluetoothLink(this);
		menuIndex = 0;
		rooms = new Vector();
		scrollOffset = 0;
		cursorOffset = 0;
		receiveCount = 0;
		statusText = "";
		buttonText = "";
		incomingMessages = new Vector();
		paused = false;
		// boardData holds only the inner (gridWidth - 2) x (gridHeight - 2) cells, 6 x 6 = 36 for the default
		// 8 x 8 board, which leaves a one-cell empty border.
		boardData = new byte[(gridWidth - 2) * (gridHeight - 2)];
		midlet = gamemid;
		// Keep the backlight on
		DeviceControl.setLights(0, 100);
		// Full screen
		setFullScreenMode(true);
		// The loop thread never ends and runs for the life of the canvas.
		Thread thread = new Thread(this);
		thread.start();
	}

	/**
	 * -7 returns to the main menu; every other key is ignored.
	 */
	private void handleAboutKey(int keyCode) {
		if (keyCode == -7) {
			screenState = 0;
		}
	}

	private void paintAbout(Graphics g) {

        // menu_char.png holds one 15-pixel-high title per main menu item, in mainMenuIndex order,
        // so y 75 is item 5, About. Anchor 20 is TOP | LEFT, and drawRegion anchor 0 is treated
        // the same way.
        g.drawImage(loadImage("/bg_main_2.png"), 0, 0, 20);
		g.drawImage(loadImage("/menu_btn.png"), BUTTON_X, BUTTON_Y, 0);
		// LANG_EN selects the English art and the englishHelp screen, while LANG_SC uses the default
		// simplified Chinese art.
		if(language==LANG_SC)
		{
			g.drawRegion(loadImage("/menu_char.png"),0, 75,51,15, 0,39, 25, 0);
			simplifiedHelp.paintAbout(g);
		}
		else if(language==LANG_EN)
		{
			g.drawRegion(loadImage("/en_menu_char.png"),0, 75,53,15, 0,39, 25, 0);
			englishHelp.drawAbout(g);
		}
		else if(language==LANG_HK)
		{
			g.drawRegion(loadImage("/hk_menu_char.png"),0, 75,51,15, 0,39, 25, 0);
			cantoneseHelp.paintAbout(g);
		}
		else if(language==LANG_TC)
		{
			g.drawRegion(loadImage("/tc_menu_char.png"),0, 75,51,15, 0,39, 25, 0);
			traditionalHelp.paintAbout(g);
		}
	}

	/**
	 * Room list keys: -7 clears the rooms and goes back to the Bluetooth menu, -6 acts as FIRE, UP
	 * and DOWN move through a three-row window, and FIRE joins the chosen room.
	 */
	private void handleRoomListKey(int keyCode) {
		if (keyCode == -7) {
			rooms.removeAllElements();
			screenState = 2;
			return;
		}
		if (keyCode == -6) {
			keyCode = getKeyCode(FIRE);
		}
		int action = getGameAction(keyCode);
		// UP first scrolls the window back while scrollOffset is above 0 and only then moves the
		// cursor. From window 2 with cursor 1, it goes to window 1 with cursor 1.
		if (action == UP) {
			if (scrollOffset > 0)
				scrollOffset--;
			else if (cursorOffset > 0)
				cursorOffset--;
		} else if (action == DOWN) {
			// DOWN moves the cursor down to row 2 and then scrolls, never past the last room. With
			// five rooms and the cursor on row 2 of window 0, DOWN gives window 1, then window 2
			// (room 4), and then nothing.
			if (cursorOffset < 2
					&& scrollOffset + cursorOffset < rooms.size() - 1)
				cursorOffset++;
			else if (scrollOffset + cursorOffset < rooms.size() - 1)
				scrollOffset++;
		} else if (action == FIRE) {

			// currentDevice and nextAction are both assigned before the link's thread is started
			// at the end of this branch.
			bluetoothLink.currentDevice = (BluetoothPeer) rooms.elementAt(scrollOffset
					+ cursorOffset);
			// connect to the chosen room
			bluetoothLink.nextAction = 4;
			screenState = CONNECTING_SCREEN;
			// The window is reset so the next visit to the list starts at the top.
			scrollOffset = 0;
			cursorOffset = 0;

			if (language == LANG_SC) {
				statusText = "蓝牙连接中...";
				buttonText = "";
			} else if (language == LANG_EN) {
				statusText = "In connection...";
				buttonText = "";
			} else if (language == LANG_HK || language == LANG_TC) {
				statusText = "藍牙連接中...";
				buttonText = "";
			}

			// A new Thread is created for each join, so this key handler returns while that thread
			// runs.
			new Thread(bluetoothLink).start();
		}
	}

	/**
	 * Anchor 40 is BOTTOM | RIGHT and 36 is BOTTOM | LEFT, which places Back and Join at the lower
	 * soft-key corners of the 128 by 160 screen.
	 */
	private void paintRoomList(Graphics g) {

        g.drawImage(loadImage("/bg_main_2.png"), 0, 0, 20);
		g.drawImage(loadImage("/menu_btn.png"), BUTTON_X, BUTTON_Y, 0);
		if (language == LANG_SC) {
			g.drawRegion(loadImage("/menu_char.png"),0, 15,51,15, 0,39, 25, 0);
			drawOutlinedText(g, "返回", Font.getDefaultFont(), 3065599, 6771,
					126, 158, 40);
			drawOutlinedText(g, "加入", Font.getDefaultFont(), 3065599, 6771,
					1, 158, 36);
		} else if (language == LANG_EN) {
			g.drawRegion(loadImage("/en_menu_char.png"),0, 15,53,15, 0,39, 25, 0);
			drawOutlinedText(g, "Back", Font.getDefaultFont(), 3065599, 6771,
					126, 158, 40);
			drawOutlinedText(g, "Join", Font.getDefaultFont(), 3065599, 6771,
					1, 158, 36);
		} else if (language == LANG_HK) {
			g.drawRegion(loadImage("/hk_menu_char.png"),0, 15,51,15, 0,39, 25, 0);
			drawOutlinedText(g, "返回", Font.getDefaultFont(), 3065599, 6771,
					126, 158, 40);
			drawOutlinedText(g, "加入", Font.getDefaultFont(), 3065599, 6771,
					1, 158, 36);
		} else if (language == LANG_TC) {
			g.drawRegion(loadImage("/tc_menu_char.png"),0, 15,51,15, 0,39, 25, 0);
			drawOutlinedText(g, "返回", Font.getDefaultFont(), 3065599, 6771,
					126, 158, 40);
			drawOutlinedText(g, "加入", Font.getDefaultFont(), 3065599, 6771,
					1, 158, 36);
		}
		// The highlight follows cursorOffset: row 0 sits at y 60 and row 2 at y 106, one
		// LINE_SPACING apart.
		drawFramedRect(g, 4242684, 152013, 11132157, 14,
				60 + cursorOffset * LINE_SPACING, 100, 20);
		// at most three rooms are visible at once
		for (int i = scrollOffset, row = 0; i < scrollOffset + 3
				&& i < rooms.size(); i++, row++) {
			try {
				// Names are cut to 90 pixels with no ellipsis. If one entry fails, the error is
				// printed and the other rows still draw.
				drawOutlinedText(g, clipText(((BluetoothPeer) rooms
						.elementAt(scrollOffset + row)).friendlyName, Font
						.getDefaultFont(), 90, false), Font.getDefaultFont(),
						COLOR_WHITE, 3549440, 64, 65 + LINE_SPACING * row, 17);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Two-item menu: 0 hosts a game and 1 searches for one. FIRE is folded into -6 so that both
	 * confirm keys take the same branch.
	 */
	private void handleBluetoothMenuKey(int keyCode) {

		// With only two items, UP and DOWN both just toggle menuIndex.
		switch (getGameAction(keyCode)) {
		case UP:
			if (menuIndex == 0) {
				menuIndex = 1;
			} else {
				menuIndex = 0;
			}
			break;
		case DOWN:
			if (menuIndex == 0) {
				menuIndex = 1;
			} else {
				menuIndex = 0;
			}
			break;
		case FIRE:
			keyCode = -6;
			break;
		}
		if (keyCode == -7) {
			screenState = 0;
		} else if (keyCode == -6) {
			screenState = GAME_AS_SERVER_SCREEN;
			if (menuIndex == 0) {
				connectionRole = 1;
				if (language == LANG_SC) {
					statusText = "建立蓝牙连接中...";
					buttonText = "";
				} else if (language == LANG_EN) {
					statusText = "Creating Bluetooth";
					buttonText = "connection...";
				} else if (language == LANG_HK || language == LANG_TC) {
					statusText = "建立藍牙連接中...";
					buttonText = "";
				}
				try {
					// getLocalDevice throws BluetoothStateException when the Bluetooth system
					// cannot be initialised; the second catch below handles that case.
					localDevice = LocalDevice.getLocalDevice();
					try {
						// A notifier left from an earlier attempt is closed first, and any error
						// from that close is ignored.
						if (connectionNotifier != null) {
							connectionNotifier.close();
						}
					} catch (Exception e) {
					}
					// GIAC makes the device generally discoverable, so a joiner's inquiry can list
					// it.
					localDevice.setDiscoverable(DiscoveryAgent.GIAC);
					// deviceName becomes the service name in the URL below.
					deviceName = localDevice.getFriendlyName();
					// Opens an L2CAP server for serviceUuid with 512-byte receive and transmit
					// MTUs and with authorisation, authentication and encryption all turned off.
					connectionNotifier = (L2CAPConnectionNotifier) Connector
							.open("btl2cap://localhost:"
									+ serviceUuid.toString() + ";name="
									+ deviceName
									+ ";ReceiveMTU=512;TransmitMTU=512"
									+ ";authorize=false;authenticate=false;encrypt=false");

					if (language == LANG_SC) 
					{
						statusText = "等待其他玩家加入...";
						buttonText = "";
					} else if (language == LANG_EN) {
						statusText = "Waiting for other";
						buttonText = "players...";
					} else if (language == LANG_HK|| language ==LANG_TC) {
						statusText = "等待其他玩家加入...";
						buttonText = "";
					}

					// 2 shows the Cancel label and lets -7 close the notifier in handleHostingKey.
					pendingAction = 2;
					// wait for a player to join
					bluetoothLink.nextAction = 1;

					new Thread(bluetoothLink).start();
				} catch (SecurityException e) {
					// Every failure branch below sets pendingAction 3, which shows Back and lets
					// -7 return to the menu, and then closes the notifier if one was opened.
					e.printStackTrace();
					if (language == LANG_SC) {
						statusText = "请选择使用蓝牙功能";
						buttonText = "";
					} else if (language == LANG_EN) {
						statusText = "Please allow game";
						buttonText = "to use bluetooth";
					} else if (language ==LANG_HK|| language ==LANG_TC) {
						statusText = "請選擇使用藍牙功能";
						buttonText = "";
					}
					pendingAction = 3;
					if (connectionNotifier == null) {
						return;
					}
					try {
						connectionNotifier.close();
					} catch (IOException e1) {
					}
				} catch (BluetoothStateException e) {
					// BluetoothStateException is a subclass of IOException, so this catch has to
					// come before the IOException catch for the code to compile.
					e.printStackTrace();
					if (language == LANG_SC) 
					{
						statusText = "请打开蓝牙功能";
						buttonText = "";
					} else if (language == LANG_EN) {
						statusText = "Please turn on the";
						buttonText = "bluetooth in 'Settings'";
					} else if (language == LANG_HK|| language ==LANG_TC) 
					{
						statusText = "請打開藍牙功能";
						buttonText = "";
					}
					pendingAction = 3;
					if (connectionNotifier == null) {
						return;
					}
					try {
						connectionNotifier.close();
					} catch (IOException e1) {
					}
				} catch (IOException e3) {
					// Any other I/O failure, including a failure of Connector.open.
					e3.printStackTrace();
					if (language == LANG_SC) {
						statusText = "连接失败";
						buttonText = "";
					} else if (language == LANG_EN) {
						statusText = "Connection failed";
						buttonText = "";
					} else if (language ==LANG_HK|| language ==LANG_TC) {
						statusText = "連接失敗";
						buttonText = "";
					}
					pendingAction = 3;
					if (connectionNotifier == null) {
						return;
					}
					try {
						connectionNotifier.close();
					} catch (IOException e1) {
					}
				}
			} else {
				// Joining: pendingAction 4 lets -7 cancel the inquiry, and the room list is
				// emptied before startInquiry so earlier peers are not listed again.
				screenState = SEARCHING_SCREEN;
				pendingAction = 4;
				rooms.removeAllElements();
				connectionRole = 2;
				bluetoothLink.startInquiry();
			}
		}
	}

	/**
	 * Draws the two Bluetooth choices at y 64 and 87, with the bar at 60 + menuIndex * 23 behind
	 * the selected one.
	 */
	private void paintBluetoothMenu(Graphics g) {

        g.drawImage(loadImage("/bg_main_2.png"), 0, 0, 20);
		g.drawImage(loadImage("/menu_btn.png"), BUTTON_X, BUTTON_Y, 0);
		if(language==LANG_SC)
		{
			g.drawRegion(loadImage("/menu_char.png"),0, 15,51,15, 0,39, 25, 0);
		}
		else if(language==LANG_EN)
		{
			g.drawRegion(loadImage("/en_menu_char.png"),0, 15,53,15, 0,39, 25, 0);
		}
		else if(language==LANG_HK)
		{
			g.drawRegion(loadImage("/hk_menu_char.png"),0, 15,51,15, 0,39, 25, 0);
		}
		else if(language==LANG_TC)
		{
			g.drawRegion(loadImage("/tc_menu_char.png"),0, 15,51,15, 0,39, 25, 0);
		}
        drawFramedRect(g, 4242684, 152013, 11132157, 14,
                60 + menuIndex * LINE_SPACING, 100, 20);
		if (language == LANG_SC) {
			drawOutlinedText(g, "新建蓝牙游戏", Font.getDefaultFont(), COLOR_YELLOW, 0,
					64, 64, 17);
			drawOutlinedText(g, "加入蓝牙游戏", Font.getDefaultFont(), COLOR_YELLOW, 0,
					64, 87, 17);
			drawOutlinedText(g, "返回", Font.getDefaultFont(), 3065599, 6771,
					126, 158, 40);
			drawOutlinedText(g, "确定", Font.getDefaultFont(), 3065599, 6771,
					1, 158, 36);
		} else if (language == LANG_EN) {
			drawOutlinedText(g, "Create Game", Font.getDefaultFont(), COLOR_YELLOW, 0,
					64, 64, 17);
			drawOutlinedText(g, "Join Game", Font.getDefaultFont(), COLOR_YELLOW, 0,
					64, 87, 17);
			drawOutlinedText(g, "Back", Font.getDefaultFont(), 3065599, 6771,
					126, 158, 40);
			drawOutlinedText(g, "Confirm", Font.getDefaultFont(), 3065599, 6771,
					1, 158, 36);
		} else if (language == LANG_HK) {
			drawOutlinedText(g, "新建藍牙遊戲", Font.getDefaultFont(), COLOR_YELLOW, 0,
					64, 64, 17);
			drawOutlinedText(g, "加入藍牙遊戲", Font.getDefaultFont(), COLOR_YELLOW, 0,
					64, 87, 17);
			drawOutlinedText(g, "返回", Font.getDefaultFont(), 3065599, 6771,
					126, 158, 40);
			drawOutlinedText(g, "確定", Font.getDefaultFont(), 3065599, 6771,
					1, 158, 36);
		} else if (language == LANG_TC) {
			drawOutlinedText(g, "新建藍牙遊戲", Font.getDefaultFont(), COLOR_YELLOW, 0,
					64, 64, 17);
			drawOutlinedText(g, "加入藍牙遊戲", Font.getDefaultFont(), COLOR_WHITE, 3549440,
					64, 87, 17);
			drawOutlinedText(g, "返回", Font.getDefaultFont(), 3065599, 6771,
					126, 158, 40);
			drawOutlinedText(g, "確定", Font.getDefaultFont(), 3065599, 6771,
					1, 158, 36);
		}
	}

	/**
	 * -7 closes any client connection and returns to the Bluetooth menu whatever pendingAction is;
	 * other keys are ignored.
	 */
	private void handleConnectKey(int keyCode) {

		if (keyCode == -7) {
			if (clientConnection != null) {
				try {
					clientConnection.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			screenState = 2;
		}
	}

    private void paintConnecting(Graphics graphics) {
        graphics.drawImage(this.loadImage("/bg_main_2.png"), 0, 0, 20);
        graphics.drawImage(this.loadImage("/menu_btn.png"), BUTTON_X, BUTTON_Y, 0);
        if (this.language == LANG_SC) {
            graphics.drawRegion(this.loadImage("/menu_char.png"), 0, 15, 51, 15, 0, 39, 25, 0);
        } else if (this.language == LANG_EN) {
            graphics.drawRegion(this.loadImage("/en_menu_char.png"), 0, 15, 53, 15, 0, 39, 25, 0);
        } else if (this.language == LANG_HK) {
            graphics.drawRegion(this.loadImage("/hk_menu_char.png"), 0, 15, 51, 15, 0, 39, 25, 0);
        } else if (this.language == LANG_TC) {
            graphics.drawRegion(this.loadImage("/tc_menu_char.png"), 0, 15, 51, 15, 0, 39, 25, 0);
        }
        // The two status lines are set by the key handlers and by handleDisconnect. They are drawn
        // with anchor 0 (top-left) at x 12, y 62 and y 82.
        drawOutlinedText(graphics, this.statusText, Font.getDefaultFont(), COLOR_WHITE, 3549440, 12, 62, 0);
        drawOutlinedText(graphics, this.buttonText, Font.getDefaultFont(), COLOR_WHITE, 3549440, 12, 82, 0);
        if (this.language == LANG_SC) {
            // pendingAction 8 comes from handleDisconnect for a joiner and selects the first
            // label; any other value selects the second.
            String text = this.pendingAction == 8 ? "\u8fd4\u56de" : "\u53d6\u6d88";
            drawOutlinedText(graphics, text, Font.getDefaultFont(), 3065599, 6771, 126, 158, 40);
        } else if (this.language == LANG_EN) {
            String text = this.pendingAction == 8 ? "Back" : "Cancel";
            drawOutlinedText(graphics, text, Font.getDefaultFont(), 3065599, 6771, 126, 158, 40);
        } else if (this.language == LANG_HK) {
            String text = this.pendingAction == 8 ? "\u8fd4\u56de" : "\u53d6\u6d88";
            drawOutlinedText(graphics, text, Font.getDefaultFont(), 3065599, 6771, 126, 158, 40);
        } else if (this.language == LANG_TC) {
            String text = this.pendingAction == 8 ? "\u8fd4\u56de" : "\u53d6\u6d88";
            drawOutlinedText(graphics, text, Font.getDefaultFont(), 3065599, 6771, 126, 158, 40);
        }
    }

    /**
     * Runs every loop frame on the connecting screen. Once pendingAction is 9 and a frame has
     * arrived, the game starts, and the frame stays in incomingMessages for update to handle after
     * screenState becomes 24.
     */
    private void processPending() {
        if (this.pendingAction == 9) {
            // startNewGame runs while this monitor is held, so no other code that locks the Vector
            // can touch the queue until the board is built.
            synchronized (this.incomingMessages) {
                if (this.incomingMessages.size() != 0) {
                    this.startNewGame();
                }
            }
        }
    }

    /**
     * -7 while waiting (2) only closes the notifier and leaves screenState as it is. After a
     * failure (3), -7 returns to the Bluetooth menu with the first item selected.
     */
    private void handleHostingKey(int keyCode) {
        if (keyCode == -7) {
            if (this.pendingAction == 2) {
                try {
                    if (this.connectionNotifier != null) {
                        this.connectionNotifier.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (this.pendingAction == 3) {
                this.screenState = 2;
                this.menuIndex = 0;
            }
        }
    }

    /**
     * Same panel as paintConnecting but with different text colours; the soft-key label reads Back only
     * for pendingAction 3.
     */
    private void paintHosting(Graphics graphics) {
        graphics.drawImage(this.loadImage("/bg_main_2.png"), 0, 0, 20);
        graphics.drawImage(this.loadImage("/menu_btn.png"), BUTTON_X, BUTTON_Y, 0);
        if (this.language == LANG_SC) {
            graphics.drawRegion(this.loadImage("/menu_char.png"), 0, 15, 51, 15, 0, 39, 25, 0);
        } else if (this.language == LANG_EN) {
            graphics.drawRegion(this.loadImage("/en_menu_char.png"), 0, 15, 53, 15, 0, 39, 25, 0);
        } else if (this.language == LANG_HK) {
            graphics.drawRegion(this.loadImage("/hk_menu_char.png"), 0, 15, 51, 15, 0, 39, 25, 0);
        } else if (this.language == LANG_TC) {
            graphics.drawRegion(this.loadImage("/tc_menu_char.png"), 0, 15, 51, 15, 0, 39, 25, 0);
        }
        // Same two lines as paintConnecting, drawn with COLOR_YELLOW and a black outline.
        drawOutlinedText(graphics, this.statusText, Font.getDefaultFont(), COLOR_YELLOW, 0, 12, 62, 0);
        drawOutlinedText(graphics, this.buttonText, Font.getDefaultFont(), COLOR_YELLOW, 0, 12, 82, 0);
        // After a failure the only label is Back, and the return below skips the Cancel label.
        if (this.pendingAction == 3) {
            if (this.language == LANG_SC) {
                drawOutlinedText(graphics, "\u8fd4\u56de", Font.getDefaultFont(), 3065599, 6771, 126, 158, 40);
            } else if (this.language == LANG_EN) {
                drawOutlinedText(graphics, "Back", Font.getDefaultFont(), 3065599, 6771, 126, 158, 40);
            } else if (this.language == LANG_HK || this.language == LANG_TC) {
                drawOutlinedText(graphics, "\u8fd4\u56de", Font.getDefaultFont(), 3065599, 6771, 126, 158, 40);
            }
            return;
        }
        if (this.language == LANG_SC) {
            String text = "\u53d6\u6d88";
            drawOutlinedText(graphics, text, Font.getDefaultFont(), 3065599, 6771, 126, 158, 40);
        } else if (this.language == LANG_EN) {
            drawOutlinedText(graphics, "Cancel", Font.getDefaultFont(), 3065599, 6771, 126, 158, 40);
        } else if (this.language == LANG_HK || this.language == LANG_TC) {
            drawOutlinedText(graphics, "\u53d6\u6d88", Font.getDefaultFont(), 3065599, 6771, 126, 158, 40);
        }
    }

    /**
     * -7 cancels whatever search phase pendingAction names: 4 cancels the device inquiry, 5
     * cancels the service search by the link's searchId, and 6 (search finished) goes back to the
     * menu. Any exception also goes back to the menu.
     */
    private void handleSearchingKey(int keyCode) {
        try {
            if (keyCode != -7) {
                return;
            }
            if (this.pendingAction == 4) {
                if (this.discoveryAgent != null) {
                    this.discoveryAgent.cancelInquiry(this.bluetoothLink);
                }
            } else if (this.pendingAction == 5) {
                this.discoveryAgent.cancelServiceSearch(this.bluetoothLink.searchId);
            } else if (this.pendingAction == 6) {
                this.screenState = 2;
                this.menuIndex = 0;
            }
        } catch (Exception ex) {
            this.screenState = 2;
            this.menuIndex = 0;
            ex.printStackTrace();
        }
    }

    /**
     * Same panel as paintConnecting; the soft-key label reads Back only when pendingAction is 6.
     */
    private void paintSearching(Graphics graphics) {
        graphics.drawImage(this.loadImage("/bg_main_2.png"), 0, 0, 20);
        graphics.drawImage(this.loadImage("/menu_btn.png"), BUTTON_X, BUTTON_Y, 0);
        if (this.language == LANG_SC) {
            graphics.drawRegion(this.loadImage("/menu_char.png"), 0, 15, 51, 15, 0, 39, 25, 0);
        } else if (this.language == LANG_EN) {
            graphics.drawRegion(this.loadImage("/en_menu_char.png"), 0, 15, 53, 15, 0, 39, 25, 0);
        } else if (this.language == LANG_HK) {
            graphics.drawRegion(this.loadImage("/hk_menu_char.png"), 0, 15, 51, 15, 0, 39, 25, 0);
        } else if (this.language == LANG_TC) {
            graphics.drawRegion(this.loadImage("/tc_menu_char.png"), 0, 15, 51, 15, 0, 39, 25, 0);
        }
        drawOutlinedText(graphics, this.statusText, Font.getDefaultFont(), COLOR_WHITE, 3549440, 12, 62, 0);
        drawOutlinedText(graphics, this.buttonText, Font.getDefaultFont(), COLOR_WHITE, 3549440, 12, 82, 0);
        if (this.language == LANG_SC) {
            String str = this.pendingAction == 6 ? "\u8fd4\u56de" : "\u53d6\u6d88";
            drawOutlinedText(graphics, str, Font.getDefaultFont(), 3065599, 6771, 126, 158, 40);
        } else if (this.language == LANG_EN) {
            String str = this.pendingAction == 6 ? "Back" : "Cancel";
            drawOutlinedText(graphics, str, Font.getDefaultFont(), 3065599, 6771, 126, 158, 40);
        } else if (this.language == LANG_HK) {
            String str = this.pendingAction == 6 ? "\u8fd4\u56de" : "\u53d6\u6d88";
            drawOutlinedText(graphics, str, Font.getDefaultFont(), 3065599, 6771, 126, 158, 40);
        } else if (this.language == LANG_TC) {
            String str = this.pendingAction == 6 ? "\u8fd4\u56de" : "\u53d6\u6d88";
            drawOutlinedText(graphics, str, Font.getDefaultFont(), 3065599, 6771, 126, 158, 40);
        }
    }

    /**
     * Called every loop frame on the searching screen. When the service-search phase reports
     * searchDone, one thread waiting on the link's lock is woken and the flag is cleared, so each
     * completion wakes it once.
     */
    private void signalSearchResume() {
        if (this.pendingAction == 5 && this.bluetoothLink.searchDone) {
            // notify must be called while holding the lock's monitor; otherwise it throws
            // IllegalMonitorStateException.
            synchronized (this.bluetoothLink.lock) {
                this.bluetoothLink.lock.notify();
            }
            this.bluetoothLink.searchDone = false;
        }
    }

    /**
     * Two-player keys by state: 2 and 52 play normally, 42 plays with mirrored directions, 3 only
     * moves the focus, 20 resumes or leaves, and 5 or 6 leave on -7.
     */
    private void handleTwoPlayerKey(int keyCode) {
        if (this.state == 2) {
            switch (getGameAction(keyCode)) {
                default:
                    break;
                case Canvas.UP:
                    if (this.focusRow > 1) {
                        this.focusRow--;
                    } else {
                        // Moves wrap within the inner cells 1 to length - 2. On the 8 by 8 board,
                        // UP from row 1 goes to row 6 and DOWN from row 6 goes to row 1.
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
                    // FIRE on an empty cell does nothing. The first FIRE marks a cell, the same
                    // cell again clears the mark, and a different cell is tested with canConnect,
                    // which also builds the path to draw.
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
                            // playState records the phase to return to once update finishes the
                            // state 3 or state 4 animation.
                            this.playState = this.state;
                            if (this.canConnect(this.firstCol, this.firstRow, this.secondCol, this.secondRow, true)) {
                                // The sound follows the first cell's type: ordinary tiles 1 to 12,
                                // then the items 14, 15 and 16. Type 13 plays nothing here.
                                if (this.board[this.firstRow][this.firstCol] <= 12) {
                                    this.playMusic("/dismiss.mid");
                                } else if (this.board[this.firstRow][this.firstCol] == 14) {
                                    this.playMusic("/converse.mid");
                                } else if (this.board[this.firstRow][this.firstCol] == 15) {
                                    this.playMusic("/reverse.mid");
                                } else if (this.board[this.firstRow][this.firstCol] == 16) {
                                    this.playMusic("/redeploy.mid");
                                }
                                // frameTicks is cleared so that the removal or miss animation
                                // counts from its first step.
                                this.state = 3;
                                this.frameTicks = 0;
                            } else {
                                this.playMusic("/bad.mid");
                                this.state = 4;
                                this.frameTicks = 0;
                            }
                        }
                    }
                    break;
            }
            // -6 pauses both sides: previousState keeps the phase to resume, and frame 4 tells the
            // peer. A failed send drops the link.
            if (keyCode == -6) {
                this.frameTicks = 0;
                if (this.state != 20) {
                    this.previousState = this.state;
                }
                this.state = 20;
                if (!this.sendPause()) {
                    this.handleDisconnect();
                }
            }
        } else if (this.state == 52) {
            // State 52 is covered play. The painters draw every tile as frame 4, and movement and
            // selection work as in state 2.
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
                            this.playState = this.state;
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
                                this.frameTicks = 0;
                            } else {
                                this.playMusic("/bad.mid");
                                this.state = 4;
                                this.frameTicks = 0;
                            }
                        }
                    }
                    break;
            }
            if (keyCode == -6) {
                this.frameTicks = 0;
                this.previousState = this.state;
                this.state = 20;
                if (!this.sendPause()) {
                    this.handleDisconnect();
                }
            }
        } else if (this.state == 3) {
            // During the removal animation only the focus moves. The mirrored layout is kept when
            // the pair was chosen in state 42.
            if (this.playState == 2 || this.playState == 52) {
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
            } else if (this.playState == 42) {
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
                // In state 42 the focus moves against the key: UP increases the row and LEFT
                // increases the column, with the same wrap-around.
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
                            this.playState = this.state;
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
                                this.frameTicks = 0;
                            } else {
                                this.playMusic("/bad.mid");
                                this.state = 4;
                                this.frameTicks = 0;
                            }
                        }
                    }
                    break;
            }
            if (keyCode == -6) {
                this.frameTicks = 0;
                this.previousState = this.state;
                this.state = 20;
                if (!this.sendPause()) {
                    this.handleDisconnect();
                }
            }
        } else if (this.state == 20) {
            // -6 resumes the saved phase and tells the peer with frame 5. -7 leaves the game,
            // which sends frame 8 and closes the link.
            if (keyCode == -6) {
                this.frameTicks = 0;
                this.animTicks = 0;
                // previousState is restored without a check; each branch that enters state 20 from
                // another state saves it first.
                this.state = this.previousState;
                // Prints the resumed phase to standard output.
                System.out.println(this.previousState);
                if (!this.sendResume()) {
                    this.handleDisconnect();
                }
            } else if (keyCode == -7) {
                this.animTicks = 0;
                this.leaveGame();
            }
        } else if (this.state == 5) {
            // On the success dialog only -7 acts, and it leaves the game.
            if (keyCode == -7) {
                this.leaveGame();
            }
        } else if (this.state == 6 && keyCode == -7) {
            this.leaveGame();
        }
    }

/**
 * Screen states are plain ints compared with ==, not an enum; paintTwoPlayerGame picks board, focus,
 * dialog, prompt and bug frames from the current state, and for STATE_NOT_LINKED, STATE_LINKED and
 * STATE_HINT_EFFECT also from playState.
 */
	// Paints the whole game screen: background, blocks, focus, dialogs, prompts and the bug sprite.
	private void paintTwoPlayerGame(Graphics g) {
		// bg_upper.png is drawn as it is, then its left 64 by 14 pixels are mirrored and anchored
		// top-right at x 127 to fill the right half.
		g.drawImage(loadImage("/bg_main.png"), 0, 0, 0);
		g.drawImage(loadImage("/bg_upper.png"), 0, 0, 0);
		g.drawRegion(loadImage("/bg_upper.png"), 0, 0, 64, 14, Sprite.TRANS_MIRROR, 127, 0,
				Graphics.TOP | Graphics.RIGHT);
		// block.png is read as a strip of blockWidth-wide frames: 0 to 3 for the reveal, 4 for a
		// covered tile, type + 8 for a tile face, and 25 plus 27 to 31 during removal. Cell (row
		// j, column i) goes to originX + blockWidth * (i - 1), originY + blockHeight * (j - 1).
		if (state == STATE_INTRO) {
			for (int j = 1; j <= board.length - 1; j++) {
				for (int i = 1; i <= board[j].length - 1; i++) {
					if (board[j][i] != 0) {
						// The intro reveal runs along square rings: a cell's ring is max(row,
						// col), so cells on the same ring animate together and inner rings start
						// later. With introTicks 10 the cell (1,1) gives k = 10 - 5 - 6 = -1 and is
						// not drawn yet, while ring 3 gives k = 10 - 3 - 6 = 1 and shows frame 1.
						int k = 6 - Math.max(j, i);
						k = introTicks - k;
						k -= 6;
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
						// Rings beyond animLimit stay covered, the newest five rings show frames 4
						// to 8, and older rings show their faces. With animLimit 5, ring 3 shows
						// frame 6 and ring 1 shows frame 8. At animLimit 11, every ring up to 6
						// shows its face.
						if (Math.max(j, i) > animLimit) {
							g.drawRegion(loadImage("/block.png"), 4 * blockWidth, 0, blockWidth, blockHeight,
									Sprite.TRANS_NONE, originX + blockWidth * (i - 1), originY + blockHeight * (j - 1), 0);
						} else if (Math.max(j, i) <= animLimit && Math.max(j, i) > animLimit - 5) {
							g.drawRegion(loadImage("/block.png"), (blockWidth) * ((animLimit - Math.max(j, i)) + 4), 0,
									blockWidth, blockHeight, Sprite.TRANS_NONE, originX + blockWidth * (i - 1),
									originY + blockHeight * (j - 1), 0);
						} else {
							g.drawRegion(loadImage("/block.png"), (blockWidth) * (board[j][i] + 8), 0, blockWidth,
									blockHeight, Sprite.TRANS_NONE, originX + blockWidth * (i - 1),
									originY + blockHeight * (j - 1), 0);
						}
					}
				}
			}
		} else if (state == STATE_GAME || state == STATE_AWAIT_RESULT
				|| state == STATE_CONVERSE_PROMPT || state == STATE_CONVERSE) {
			// Plain board for normal play, the converse phases and the wait for the host's
			// verdict.
			for (int j = 1; j <= board.length - 1; j++) {
				for (int i = 1; i <= board[j].length - 1; i++) {
					if (board[j][i] != 0) {
						g.drawRegion(loadImage("/block.png"), (blockWidth) * (board[j][i] + 8), 0, blockWidth,
								blockHeight, Sprite.TRANS_NONE, originX + blockWidth * (i - 1),
								originY + blockHeight * (j - 1), 0);
					}
				}
			}
		} else if (state == STATE_NOT_LINKED) {
			// STATE_NOT_LINKED only draws blocks when entered from play or converse play. Any other
			// playState leaves the board area empty apart from the background.
			if (playState == STATE_GAME || playState == STATE_CONVERSE) {
				for (int j = 1; j <= board.length - 1; j++) {
					for (int i = 1; i <= board[j].length - 1; i++) {
						if (board[j][i] != 0) {
							g.drawRegion(loadImage("/block.png"), (board[j][i] + 8) * blockWidth, 0, blockWidth,
									blockHeight, Sprite.TRANS_NONE, originX + blockWidth * (i - 1),
									originY + blockHeight * (j - 1), 0);
						}
					}
				}
			} else if (playState == STATE_REVERSE_EFFECT) {
				// A miss in covered play shows only the two chosen cells face up; the rest stay
				// covered.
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
		} else if (state == STATE_LINKED) {
			for (int j = 1; j <= board.length - 1; j++) {
				for (int i = 1; i <= board[j].length - 1; i++) {
					if (board[j][i] != 0) {
						if (j == secondRow && i == secondCol || j == firstRow && i == firstCol) {
							// the matched pair blinks while it is removed
							if (matchTicks == 1 || matchTicks == 3) {
								// matchTicks 1 and 3 show the face, 0, 2 and 4 show the flash
								// frame 25, and 5 to 9 show frames 27 to 31 as the pair vanishes.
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
						} else if (playState == STATE_GAME || playState == STATE_CONVERSE) {
							// After a match in normal or converse play the other tiles are drawn
							// face up; after a match in covered play they stay covered.
							g.drawRegion(loadImage("/block.png"), (board[j][i] + 8) * blockWidth, 0, blockWidth,
									blockHeight, Sprite.TRANS_NONE, originX + blockWidth * (i - 1),
									originY + blockHeight * (j - 1), 0);
						} else if (playState == STATE_REVERSE_EFFECT) {
							g.drawRegion(loadImage("/block.png"), 4 * blockWidth, 0, blockWidth,
									blockHeight, Sprite.TRANS_NONE, originX + blockWidth * (i - 1),
									originY + blockHeight * (j - 1), 0);
						}
					}
				}
			}
		} else if (state == STATE_REDEPLOY_EFFECT) {
			// Redeploy flips all tiles. Steps 0 to 4 use frame 8 - animStep, going down to the
			// covered frame 4, and steps 5 to 9 use animStep - 1, going back up to 8. Step 2 and
			// step 7 both draw frame 6, and update reshuffles at step 5 while the tiles are
			// covered.
			if (animStep < 5) {
				for (int j = 1; j <= board.length - 1; j++) {
					for (int i = 1; i <= board[j].length - 1; i++) {
						if (board[j][i] != 0) {
							g.drawRegion(loadImage("/block.png"), (8 - animStep) * blockWidth, 0,
									blockWidth, blockHeight, Sprite.TRANS_NONE, originX
											+ blockWidth * (i - 1), originY + blockHeight
											* (j - 1), 0);
						}
					}
				}
			} else if (animStep < 10) {
				for (int j = 1; j <= board.length - 1; j++) {
					for (int i = 1; i <= board[j].length - 1; i++) {
						if (board[j][i] != 0) {
							g.drawRegion(loadImage("/block.png"), (animStep - 1) * blockWidth, 0,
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
					// reverse effect was active. Values 13 to 16 are shown only for blockVariant 0, 1
					// or 3, so items are hidden in the other modes.
					if (board[j][i] != 0 && board[j][i] <= 12) {
						if (playState != STATE_REVERSE_EFFECT) {
							g.drawRegion(loadImage("/block.png"), (board[j][i] + 8) * blockWidth, 0, blockWidth,
									blockHeight, Sprite.TRANS_NONE, originX + blockWidth * (i - 1),
									originY + blockHeight * (j - 1), 0);
						} else {
							g.drawRegion(loadImage("/block.png"), 4 * blockWidth, 0, blockWidth,
									blockHeight, Sprite.TRANS_NONE, originX + blockWidth * (i - 1),
									originY + blockHeight * (j - 1), 0);
						}
					} else if (board[j][i] >= 13 && board[j][i] <= 16
							&& (blockVariant == 0 || blockVariant == 1 || blockVariant == 3)) {
						g.drawRegion(loadImage("/block.png"), (board[j][i] + 8) * blockWidth, 0, blockWidth,
								blockHeight, Sprite.TRANS_NONE, originX + blockWidth * (i - 1),
								originY + blockHeight * (j - 1), 0);
					}
				}
			}
		} else if (state == STATE_REVERSE_PROMPT) {
			for (int j = 1; j <= board.length - 1; j++) {
				for (int i = 1; i <= board[j].length - 1; i++) {
					if (board[j][i] != 0) {
						// reverseTicks counts the covering flip, with frame 8 - reverseTicks; at
						// reverseTicks 4 the blocks reach the covered frame 4.
						g.drawRegion(loadImage("/block.png"), (8 - reverseTicks) * (blockWidth), 0, blockWidth,
								blockHeight, Sprite.TRANS_NONE, originX + blockWidth * (i - 1),
								originY + blockHeight * (j - 1), 0);
					}
				}
			}
		} else if (state == STATE_REVERSING_BLOCKS) {
			for (int j = 1; j <= board.length - 1; j++) {
				for (int i = 1; i <= board[j].length - 1; i++) {
					if (board[j][i] != 0) {
						// cycleCount 0 to 4 gives frames 4 to 8, turning the covered tiles back
						// toward their faces before state 2 resumes.
						g.drawRegion(loadImage("/block.png"), (cycleCount + 4) * (blockWidth), 0, blockWidth,
								blockHeight, Sprite.TRANS_NONE, originX + blockWidth * (i - 1),
								originY + blockHeight * (j - 1), 0);
					}
				}
			}
		} else if (state == STATE_REVERSE_EFFECT) {
			// Covered play draws every tile as frame 4, so picks are made blind.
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
				&& (state == STATE_GAME || state == STATE_NOT_LINKED
						|| state == STATE_CONVERSE_PROMPT || state == STATE_CONVERSE
						|| state == STATE_REVERSE_EFFECT)) {
			// The marked first cell gets first_board.png over its block, but only in phases where
			// a selection can be pending or was just missed.
			g.drawImage(loadImage("/first_board.png"), originX
					+ blockWidth * (firstCol - 1), originY + blockHeight
					* (firstRow - 1), 0);
		}

		if (state == STATE_GAME || state == STATE_REVERSE_EFFECT) {
			// The focus frame is drawn 2 pixels up and left of the cell, so it can be larger than
			// a block. Frames 0 and 1 of focus_board.png blink in normal play, frames 2 and 3
			// blink in converse play, and frame 3 or 1 is used during the converse prompt.
			g.drawRegion(loadImage("/focus_board.png"), blinkToggle * focusWidth,
					0, focusWidth, focusHeight, Sprite.TRANS_NONE, originX + blockWidth
							* (focusCol - 1) - 2, originY + blockHeight * (focusRow - 1) - 2, 0);
		} else if (state == STATE_CONVERSE_PROMPT) {
			if (converseTicks == 0 || converseTicks == 1) {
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
		} else if (state == STATE_CONVERSE) {
			g.drawRegion(loadImage("/focus_board.png"), (blinkToggle + 2) * focusWidth, 0, focusWidth,
					focusHeight, Sprite.TRANS_NONE, originX + blockWidth * (focusCol - 1) - 2,
					originY + blockHeight * (focusRow - 1) - 2, 0);
		} else if (state == STATE_LINKED || state == STATE_NOT_LINKED
				|| state == STATE_REDEPLOY_EFFECT || state == STATE_HINT_EFFECT
				|| state == STATE_AWAIT_RESULT || state == STATE_REVERSE_PROMPT
				|| state == STATE_REVERSING_BLOCKS) {
			g.drawRegion(loadImage("/focus_board.png"), 0, 0, focusWidth, focusHeight, Sprite.TRANS_NONE, originX
					+ blockWidth * (focusCol - 1) - 2, originY + blockHeight
					* (focusRow - 1) - 2, 0);
		}

		if (state == STATE_SUCCESS_DIALOG) {
			// Dialog panel at (12, 43). Buttons come from button.png rows: y 0 for the left
			// soft-key button and y 15 for the right one, each 27 pixels wide, or 39 in the
			// English images.
			g.drawImage(loadImage("/dialog_board.png"), 12, 43,
					Graphics.TOP | Graphics.LEFT);
			if (language == LANG_SC) {
				g.drawImage(loadImage("/success.png"), 64, 52,
						Graphics.TOP | Graphics.HCENTER);
				g.drawRegion(loadImage("/button.png"), 0, 15, 27, 15, 0,
						108, 101, Graphics.BOTTOM | Graphics.RIGHT);
			} else if (language == LANG_EN) {
				g.drawImage(loadImage("/en_success.png"), 64, 59,
						Graphics.TOP | Graphics.HCENTER);
				g.drawRegion(loadImage("/en_button.png"), 0, 15, 39, 15, 0,
						108, 101, Graphics.BOTTOM | Graphics.RIGHT);
			} else if (language == LANG_HK || language == LANG_TC) {
				g.drawImage(loadImage("/hk_success.png"), 64, 52,
						Graphics.TOP | Graphics.HCENTER);
				g.drawRegion(loadImage("/hk_button.png"), 0, 15, 27, 15, 0,
						108, 101, Graphics.BOTTOM | Graphics.RIGHT);
			}
		} else if (state == STATE_PAUSE_DIALOG) {
			// The pause dialog shows both buttons: the left one resumes (-6) and the right one
			// leaves (-7).
			g.drawImage(loadImage("/dialog_board.png"), 12, 43, Graphics.TOP | Graphics.LEFT);
			if (language == LANG_SC) {
				g.drawImage(loadImage("/pausing.png"), 64, 52, Graphics.TOP
						| Graphics.HCENTER);
				g.drawRegion(loadImage("/button.png"), 0, 0, 27, 15, 0,
						19, 101, Graphics.BOTTOM | Graphics.LEFT);
				g.drawRegion(loadImage("/button.png"), 0, 15, 27, 15, 0,
						108, 101, Graphics.BOTTOM | Graphics.RIGHT);
			} else if (language == LANG_EN) {
				g.drawImage(loadImage("/en_pausing.png"), 64, 58, Graphics.TOP
						| Graphics.HCENTER);
				g.drawRegion(loadImage("/en_button.png"), 0, 0, 39, 15, 0,
						19, 101, Graphics.BOTTOM | Graphics.LEFT);
				g.drawRegion(loadImage("/en_button.png"), 0, 15, 39, 15, 0,
						108, 101, Graphics.BOTTOM | Graphics.RIGHT);
			} else if (language == LANG_HK || language == LANG_TC) {
				g.drawImage(loadImage("/hk_pausing.png"), 64, 52, Graphics.TOP
						| Graphics.HCENTER);
				g.drawRegion(loadImage("/hk_button.png"), 0, 0, 27, 15, 0, 19,
						101, Graphics.BOTTOM | Graphics.LEFT);
				g.drawRegion(loadImage("/hk_button.png"), 0, 15, 27, 15, 0,
						108, 101, Graphics.BOTTOM | Graphics.RIGHT);
			}
		} else if (state == STATE_FAILED_DIALOG) {
			// The failure dialog shows only the right button, which leaves the game.
			g.drawImage(loadImage("/dialog_board.png"), 12, 43, Graphics.TOP | Graphics.LEFT);
			if (language == LANG_SC) {
				g.drawImage(loadImage("/failed.png"), 64, 52, Graphics.TOP
						| Graphics.HCENTER);
				g.drawRegion(loadImage("/button.png"), 0, 15, 27, 15, 0,
						108, 101, Graphics.BOTTOM | Graphics.RIGHT);
			} else if (language == LANG_EN) {
				g.drawImage(loadImage("/en_failed.png"), 64, 58, Graphics.TOP
						| Graphics.HCENTER);
				g.drawRegion(loadImage("/en_button.png"), 0, 15, 39, 15, 0, 108, 101,
						Graphics.BOTTOM | Graphics.RIGHT);
			} else if (language == LANG_HK || language == LANG_TC) {
				g.drawImage(loadImage("/hk_failed.png"), 64, 52,
						Graphics.TOP | Graphics.HCENTER);
				g.drawRegion(loadImage("/hk_button.png"), 0, 15, 27, 15, 0, 108,
						101, Graphics.BOTTOM | Graphics.RIGHT);
			}
		}

		// Opponent mini-map: drawBoard puts one 2 by 2 dot per peer cell on a 3-pixel pitch,
		// starting at (33, 132).
		g.drawImage(loadImage("/bt_board.png"), 29, 128, 0);
		drawBoard(g, 33, 132);

		g.drawImage(loadImage("/timer_bar.png"), 0, 130, Graphics.TOP | Graphics.LEFT);
		drawTimerBar(g);

		// draw line
		if (state == STATE_LINKED) {
			if (matchTicks < 5) {
				for (int i = 0; i < linePieces.size(); i++) {
					LinePiece linePiece = (LinePiece) linePieces.elementAt(i);
					linePiece.draw(g, originX, originY);
				}
			} else {
				// Paint changes game data here. Once matchTicks reaches 5, the path length becomes
				// bonusScore and linePieces is cleared, so this step needs a paint to run during
				// that phase.
				if (linePieces.size() != 0) {
					bonusScore = linePieces.size() * LINE_SCORE;
				}
				linePieces.removeAllElements();
			}
		}

		if (state == STATE_REDEPLOY_EFFECT) {
			// Item prompts share the banner at (64, 16), with the text centred at y 30.
			g.drawImage(loadImage("/item_effect_prompt.png"), 64, 16,
					Graphics.TOP | Graphics.HCENTER);
			String prompt = null;
			if (language == LANG_SC) {
				prompt = "重新排序";
			} else if (language == LANG_EN) {
				prompt = "Redeploy";
			} else if (language == LANG_HK || language == LANG_TC) {
				prompt = "重新排序";
			}
			if (prompt != null) {
				drawOutlinedText(g, prompt, Font.getDefaultFont(), 0xFFEBB4, 0xB84B00, 64, 30,
						Graphics.TOP | Graphics.HCENTER);
			}
		}

		if (state == STATE_CONVERSE_PROMPT) {
			g.drawImage(loadImage("/item_effect_prompt.png"), 64, 16,
					Graphics.TOP | Graphics.HCENTER);
			String prompt = null;
			if (language == LANG_SC) {
				prompt = "操作反向";
			} else if (language == LANG_EN) {
				prompt = "Converse";
			} else if (language == LANG_HK || language == LANG_TC) {
				prompt = "操作反向";
			}
			if (prompt != null) {
				drawOutlinedText(g, prompt, Font.getDefaultFont(), 0xFFEBB4, 0xB84B00, 64, 30,
						Graphics.TOP | Graphics.HCENTER);
			}
		}

		if (state == STATE_REVERSE_PROMPT) {
			g.drawImage(loadImage("/item_effect_prompt.png"), 64, 16,
					Graphics.TOP | Graphics.HCENTER);
			String prompt = null;
			if (language == LANG_SC) {
				prompt = "翻转";
			} else if (language == LANG_EN) {
				prompt = "Reverse";
			} else if (language == LANG_HK || language == LANG_TC) {
				prompt = "翻轉";
			}
			if (prompt != null) {
				drawOutlinedText(g, prompt, Font.getDefaultFont(), 0xFFEBB4, 0xB84B00, 64, 30,
						Graphics.TOP | Graphics.HCENTER);
			}
		}

		if (state == STATE_INTRO || state == STATE_INTRO_BLOCK_ANIM || state == STATE_GAME
				|| state == STATE_REDEPLOY_EFFECT || state == STATE_HINT_EFFECT || state == STATE_AWAIT_RESULT
				|| state == STATE_CONVERSE || state == STATE_CONVERSE_PROMPT || state == STATE_REVERSE_PROMPT
				|| state == STATE_REVERSE_EFFECT || state == STATE_REVERSING_BLOCKS) {
			// Idle bug frame 0 for every phase that has no bug animation of its own.
			g.drawRegion(loadImage("/bug.png"), 0, 0, bugWidth,
					bugHeight, 0, bugX, bugY, 0);
		} else if (state == STATE_LINKED) {
			// After a link the bug alternates frames 1 and 2, two ticks each: matchTicks 1, 2, 5
			// and 6 give frame 1, 3, 4, 7 and 8 give frame 2, and 0 and 9 give frame 0.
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
		} else if (state == STATE_NOT_LINKED) {
			// After a miss, bugPose 1 to 8 alternates frames 3 and 4 two ticks at a time, and 0
			// and 9 show frame 0.
			if (bugPose == 1 || bugPose == 2 || bugPose == 5 || bugPose == 6) {
				g.drawRegion(loadImage("/bug.png"), 3 * bugWidth, 0, bugWidth,
						bugHeight, 0, bugX, bugY, 0);
			} else if (bugPose == 3 || bugPose == 4 || bugPose == 7 || bugPose == 8) {
				g.drawRegion(loadImage("/bug.png"), 4 * bugWidth, 0, bugWidth,
						bugHeight, 0, bugX, bugY, 0);
			} else {
				g.drawRegion(loadImage("/bug.png"), 0, 0, bugWidth, bugHeight, 0, bugX,
						bugY, 0);
			}
		} else if (state == STATE_SUCCESS_DIALOG) {
			// animIndex cycles through 0 to 3: 0 and 2 show frame 1, and 1 and 3 show frame 2.
			if (animIndex == 0 || animIndex == 2) {
				g.drawRegion(loadImage("/bug.png"), bugWidth, 0, bugWidth,
						bugHeight, 0, bugX, bugY, 0);
			} else {
				g.drawRegion(loadImage("/bug.png"), 2 * bugWidth, 0, bugWidth,
						bugHeight, 0, bugX, bugY, 0);
			}
		} else if (state == STATE_PAUSE_DIALOG) {
			// While paused, the bug shows frame 0 for animTicks 0 to 8 and frame 5 otherwise,
			// including negative values.
			if (animTicks >= 0 && animTicks <= 8) {
				g.drawRegion(loadImage("/bug.png"), 0, 0, bugWidth,
						bugHeight, 0, bugX, bugY, 0);
			} else {
				g.drawRegion(loadImage("/bug.png"), 5 * bugWidth, 0, bugWidth,
						bugHeight, 0, bugX, bugY, 0);
			}
		} else if (state == STATE_FAILED_DIALOG) {
			// blinkFrame 0 selects frame 6; every other value selects frame 7.
			if (blinkFrame == 0) {
				g.drawRegion(loadImage("/bug.png"), 6 * bugWidth, 0, bugWidth, bugHeight, 0, bugX, bugY, 0);
			} else {
				g.drawRegion(loadImage("/bug.png"), 7 * bugWidth, 0, bugWidth, bugHeight, 0, bugX, bugY, 0);
			}
		}
	}

    /**
     * One two-player frame. It handles every queued peer frame, pauses if the MIDlet is hidden or
     * otherwise advances the current phase, and finally sends a state request if nothing has been
     * sent for 20 frames.
     */
    private void update() {
        ++GameCanvas.this.idleTicks;
        // Cleared here and set by sendBoard, sendPause, sendResume and sendPeerWon, so it tells
        // whether this frame has already sent something.
        GameCanvas.this.running = false;
        synchronized(GameCanvas.this.incomingMessages) {
            int count = GameCanvas.this.incomingMessages.size();

            for(int idx = 0; idx < count; ++idx) {
                byte[] payload = (byte[])GameCanvas.this.incomingMessages.elementAt(idx);
                // Byte 0 is the frame type: 3 board, 4 pause, 5 resume, 6 this side won, 20 peer
                // state. Any other type is skipped.
                if (payload != null && payload.length > 0) {
                    if (payload[0] == 3) {
                        // board snapshot from the peer
                        if (payload.length >= 37) {
                            // allCleared stays true only if no cell of the new snapshot is 1,
                            // which means the peer has no ordinary tile left.
                            boolean allCleared = true;
                            int bonusEvent = 0;

                            // The payload carries the cells after the type byte, so cell index c
                            // is payload[c + 1], and 37 bytes is 1 + 6 * 6.
                            for(int row = 0; row < GameCanvas.this.gridHeight - 2; ++row) {
                                for(int col = 0; col < GameCanvas.this.gridWidth - 2; ++col) {
                                    if (GameCanvas.this.boardData[row * (GameCanvas.this.gridWidth - 2) + col] > 1 && payload[row * (GameCanvas.this.gridWidth - 2) + col + 1] == 0) {
                                        // A cell that held an item (a value above 1) and is now
                                        // empty means the peer matched that item. Adding 11
                                        // restores the item type, for example 3 + 11 = 14 for
                                        // converse, and that type is queued to affect this side.
                                        // Only the last such cell in scan order is kept; both
                                        // cells of a matched pair have the same type.
                                        bonusEvent = GameCanvas.this.boardData[row * (GameCanvas.this.gridWidth - 2) + col] + 11;
                                    }

                                    GameCanvas.this.boardData[row * (GameCanvas.this.gridWidth - 2) + col] = payload[row * (GameCanvas.this.gridWidth - 2) + col + 1];
                                    if (GameCanvas.this.boardData[row * (GameCanvas.this.gridWidth - 2) + col] == 1) {
                                        allCleared = false;
                                    }
                                }
                            }

                            // The peer has cleared its ordinary tiles first, so this side has
                            // lost. The host also sends frame 6, so the joiner, which is waiting
                            // in state 30, shows success.
                            if (allCleared && GameCanvas.this.state != 5) {
                                if (GameCanvas.this.connectionRole == 1) {
                                    this.sendPeerWon();
                                }

                                this.playMusic("/failed.mid");
                                GameCanvas.this.state = 6;
                                GameCanvas.this.frameTicks = 0;
                                // continue skips the item event of a snapshot that ends the game;
                                // the remaining frames are still handled.
                                continue;
                            }

                            if (bonusEvent != 0) {
                                GameCanvas.this.eventQueue.addElement(new Integer(bonusEvent));
                            }
                        }
                    } else if (payload[0] == 4) {
                        // The peer paused: pause too, without replying, unless a result (5 or 6)
                        // or the wait for one (30) is on screen. previousState is kept if this
                        // side is already paused.
                        if (GameCanvas.this.state != 5 && GameCanvas.this.state != 6 && GameCanvas.this.state != 30) {
                            GameCanvas.this.frameTicks = 0;
                            if (GameCanvas.this.state != 20) {
                                GameCanvas.this.previousState = GameCanvas.this.state;
                            }

                            GameCanvas.this.state = 20;
                        }
                    } else if (payload[0] == 5) {
                        // The peer resumed: go back to the saved phase. If this MIDlet is hidden,
                        // stay paused instead and send frame 4 back so the peer pauses again.
                        if (!GameCanvas.this.midlet.hidden) {
                            GameCanvas.this.frameTicks = 0;
                            GameCanvas.this.animTicks = 0;
                            GameCanvas.this.state = GameCanvas.this.previousState;
                        } else {
                            GameCanvas.this.frameTicks = 0;
                            if (GameCanvas.this.state != 20) {
                                GameCanvas.this.previousState = GameCanvas.this.state;
                            }

                            GameCanvas.this.state = 20;
                            if (!this.sendPause()) {
                                this.handleDisconnect();
                            }
                        }
                    } else if (payload[0] == 6) {
                        // Frame 6 comes from the host when it saw this side clear first.
                        this.playMusic("/success.mid");
                        GameCanvas.this.state = 5;
                    } else if (payload[0] == 20) {
                        // peer reports its own state
                        byte type = payload[1];
                        // Reconciles state from the peer's keep-alive. The branches run in order,
                        // so while this side is paused a peer state of 5, 30 or 6 is not acted on.
                        // A paused peer pauses this side; a running peer only resets frameTicks
                        // here, and state stays 20.
                        if (type == 20 && GameCanvas.this.state != 20) {
                            GameCanvas.this.frameTicks = 0;
                            if (GameCanvas.this.state != 20) {
                                GameCanvas.this.previousState = GameCanvas.this.state;
                            }

                            GameCanvas.this.state = 20;
                        } else if (type != 20 && GameCanvas.this.state == 20) {
                            GameCanvas.this.frameTicks = 0;
                            if (GameCanvas.this.state != 20) {
                                GameCanvas.this.previousState = GameCanvas.this.state;
                            }
                        } else if ((type == 5 || type == 30) && GameCanvas.this.state != 6) {
                            // The peer has won (5), or finished first and is waiting for the host
                            // (30), so this side has lost.
                            this.playMusic("/failed.mid");
                            GameCanvas.this.state = 6;
                            GameCanvas.this.frameTicks = 0;
                        } else if (type == 6 && GameCanvas.this.state != 5) {
                            // The peer is on its failure dialog, so this side has won.
                            this.playMusic("/success.mid");
                            GameCanvas.this.state = 5;
                        }
                    }
                }
            }

            // Every frame is consumed here, including frames of unknown types.
            GameCanvas.this.incomingMessages.removeAllElements();
        }

        // Hiding the MIDlet pauses once (the state != 20 test) and tells the peer. The phase steps
        // are skipped on that frame.
        if (GameCanvas.this.state != 20 && GameCanvas.this.midlet.hidden) {
            GameCanvas.this.frameTicks = 0;
            if (GameCanvas.this.state != 20) {
                GameCanvas.this.previousState = GameCanvas.this.state;
            }

            GameCanvas.this.state = 20;
            if (!this.sendPause()) {
                this.handleDisconnect();
            }

        } else {
            // States 0 and 1 advance one step per frame, as in tick: 15 intro steps, then 13
            // reveal steps before play starts.
            if (GameCanvas.this.state == 0) {
                if (GameCanvas.this.frameTicks >= 1) {
                    GameCanvas.this.frameTicks = 0;
                    ++GameCanvas.this.introTicks;
                    if (GameCanvas.this.introTicks >= 15) {
                        GameCanvas.this.introTicks = 0;
                        GameCanvas.this.state = 1;
                    }
                }
            } else if (GameCanvas.this.state == 1) {
                if (GameCanvas.this.frameTicks >= 1) {
                    GameCanvas.this.frameTicks = 0;
                    ++GameCanvas.this.animLimit;
                    if (GameCanvas.this.animLimit >= 13) {
                        GameCanvas.this.animLimit = 0;
                        GameCanvas.this.state = 2;
                    }
                }
            } else if (GameCanvas.this.state == 2) {
                // State 2 has no clock in two-player. It blinks the focus, counts toward the next
                // item and starts queued item events.
                ++GameCanvas.this.animTick;
                if (GameCanvas.this.animTick >= GameCanvas.this.blinkInterval) {
                    GameCanvas.this.animTick = 0;
                    GameCanvas.this.blinkToggle = GameCanvas.this.blinkToggle == 0 ? 1 : 0;
                }

                // bonusCounter is -1 while an item pair is on the board, which stops the count
                // until that item is matched.
                if (GameCanvas.this.bonusCounter != -1) {
                    ++GameCanvas.this.bonusTicks;
                    if (GameCanvas.this.bonusTicks >= GameCanvas.this.bonusCount) {
                        GameCanvas.this.bonusTicks = 0;
                        ++GameCanvas.this.bonusCounter;
                    }
                }

                if (GameCanvas.this.eventQueue.size() != 0) {
                    int evt = ((Integer)GameCanvas.this.eventQueue.firstElement()).intValue();
                    // 16 redeploys the board and returns to normal play; 14 and 15 start the
                    // converse and reverse sequences.
                    if (evt == 16) {
                        this.playMusic("/redeploy.mid");
                        GameCanvas.this.frameTicks = 0;
                        // playState is set so that state 7 returns to 2 afterwards.
                        GameCanvas.this.playState = 2;
                        GameCanvas.this.state = 7;
                    } else if (evt == 14) {
                        this.playMusic("/converse.mid");
                        GameCanvas.this.frameTicks = 0;
                        GameCanvas.this.state = 41;
                    } else if (evt == 15) {
                        this.playMusic("/reverse.mid");
                        GameCanvas.this.frameTicks = 0;
                        GameCanvas.this.state = 51;
                    }

                    // One event per frame; the rest wait for later frames in state 2.
                    GameCanvas.this.eventQueue.removeElementAt(0);
                }
            } else if (GameCanvas.this.state == 3) {
                if (GameCanvas.this.frameTicks >= 1) {
                    GameCanvas.this.frameTicks = 0;
                    ++GameCanvas.this.matchTicks;
                    if (GameCanvas.this.matchTicks >= 10) {
                        // The match is resolved once the removal animation has run for 10 ticks of
                        // frameTicks.
                        boolean bonusMatched = false;
                        // The type is read before the cells are cleared, and tilePositions loses
                        // both positions of the pair.
                        int piece = GameCanvas.this.board[GameCanvas.this.firstRow][GameCanvas.this.firstCol];
                        Vector positions = (Vector)GameCanvas.this.tilePositions.get(new Integer(piece));
                        if (positions != null) {
                            for(int k = 0; k < positions.size(); ++k) {
                                GridPosition pos = (GridPosition)positions.elementAt(k);
                                if (pos.x == GameCanvas.this.firstCol && pos.y == GameCanvas.this.firstRow || pos.x == GameCanvas.this.secondCol && pos.y == GameCanvas.this.secondRow) {
                                    positions.removeElement(pos);
                                    // Steps back one after removeElement so that the element moved
                                    // into slot k is not skipped.
                                    --k;
                                }
                            }
                        }

                        // Ordinary tiles count toward the win. Matching an item restarts
                        // bonusCounter from 0.
                        if (GameCanvas.this.board[GameCanvas.this.firstRow][GameCanvas.this.firstCol] <= 12) {
                            GameCanvas.this.remainingPairs -= 2;
                        } else {
                            bonusMatched = true;
                            GameCanvas.this.bonusCounter = 0;
                        }

                        GameCanvas.this.board[GameCanvas.this.firstRow][GameCanvas.this.firstCol] = 0;
                        GameCanvas.this.board[GameCanvas.this.secondRow][GameCanvas.this.secondCol] = 0;
                        GameCanvas.this.activeTiles -= 2;
                        // All ordinary tiles are gone: the selection and hint cells are cleared,
                        // host and joiner move to different states, and the final board is sent so
                        // the peer sees the cleared grid.
                        if (GameCanvas.this.remainingPairs == 0) {
                            GameCanvas.this.firstCol = -1;
                            GameCanvas.this.firstRow = -1;
                            GameCanvas.this.hintCol1 = -1;
                            GameCanvas.this.hintRow1 = -1;
                            GameCanvas.this.hintCol2 = -1;
                            GameCanvas.this.hintRow2 = -1;
                            GameCanvas.this.frameTicks = 0;
                            GameCanvas.this.matchTicks = 0;
                            if (GameCanvas.this.connectionRole == 1) {
                                this.playMusic("/success.mid");
                                GameCanvas.this.state = 5;
                            } else {
                                GameCanvas.this.state = 30;
                            }

                            if (!this.sendBoard()) {
                                this.handleDisconnect();
                            }

                            return;
                        }

                        // turn the last matched pair's cells into a bonus piece
                        if (GameCanvas.this.bonusCounter >= GameCanvas.this.minMatchGap && GameCanvas.this.hintCol1 != -1) {
                            // Math.abs of nextInt() % 3 is 0 to 2, so the item is 14, 15 or 16.
                            int bonusPiece = Math.abs(GameCanvas.this.random.nextInt() % 3) + 14;
                            // The hint cells hold the previous ordinary match, which is empty now,
                            // and the item pair is placed back into those two cells. An item
                            // therefore needs at least one earlier match (hintCol1 != -1).
                            GameCanvas.this.board[GameCanvas.this.hintRow1][GameCanvas.this.hintCol1] = bonusPiece;
                            GameCanvas.this.board[GameCanvas.this.hintRow2][GameCanvas.this.hintCol2] = bonusPiece;
                            GameCanvas.this.state = 8;
                            // Item tiles do not change remainingPairs, so they never block the
                            // win.
                            GameCanvas.this.activeTiles += 2;
                            // -1 stops the bonus count until this item is matched.
                            GameCanvas.this.bonusCounter = -1;
                            if (GameCanvas.this.tilePositions.get(new Integer(bonusPiece)) == null) {
                                GameCanvas.this.tilePositions.put(new Integer(bonusPiece), new Vector());
                            }

                            Vector bonusPositions = (Vector)GameCanvas.this.tilePositions.get(new Integer(bonusPiece));
                            bonusPositions.addElement(new GridPosition(GameCanvas.this.hintCol1, GameCanvas.this.hintRow1));
                            bonusPositions.addElement(new GridPosition(GameCanvas.this.hintCol2, GameCanvas.this.hintRow2));
                            GameCanvas.this.firstCol = -1;
                            GameCanvas.this.firstRow = -1;
                            GameCanvas.this.hintCol1 = -1;
                            GameCanvas.this.hintRow1 = -1;
                            GameCanvas.this.hintCol2 = -1;
                            GameCanvas.this.hintRow2 = -1;
                        } else {
                            // Only ordinary matches become hint cells; the cells of a matched item
                            // stay empty.
                            if (!bonusMatched) {
                                GameCanvas.this.hintCol1 = GameCanvas.this.firstCol;
                                GameCanvas.this.hintRow1 = GameCanvas.this.firstRow;
                                GameCanvas.this.hintCol2 = GameCanvas.this.secondCol;
                                GameCanvas.this.hintRow2 = GameCanvas.this.secondRow;
                            }

                            GameCanvas.this.firstCol = -1;
                            GameCanvas.this.firstRow = -1;
                            // No connectable pair is left, so the board is redeployed before
                            // returning to playState.
                            if (!this.hasPairLeft()) {
                                GameCanvas.this.state = 7;
                            } else {
                                GameCanvas.this.state = GameCanvas.this.playState;
                            }
                        }

                        GameCanvas.this.matchTicks = 0;
                        // Each completed match sends the board, which also resets idleTicks.
                        if (!this.sendBoard()) {
                            this.handleDisconnect();
                        }
                    }
                }
            } else if (GameCanvas.this.state == 4) {
                // A miss shows ten bug poses, then drops the first selection and returns to the
                // phase in which the pick was made.
                if (GameCanvas.this.frameTicks >= 1) {
                    GameCanvas.this.frameTicks = 0;
                    ++GameCanvas.this.bugPose;
                    if (GameCanvas.this.bugPose >= 10) {
                        GameCanvas.this.bugPose = 0;
                        GameCanvas.this.firstCol = -1;
                        GameCanvas.this.firstRow = -1;
                        GameCanvas.this.state = GameCanvas.this.playState;
                    }
                }
            } else if (GameCanvas.this.state == 7) {
                if (GameCanvas.this.frameTicks >= 1) {
                    GameCanvas.this.frameTicks = 0;
                    ++GameCanvas.this.animStep;
                    // At step 5, while the painters show covered tiles, the shuffle repeats until
                    // hasPairLeft finds a pair.
                    if (GameCanvas.this.animStep == 5) {
                        do {
                            this.shufflePieces();
                        } while(!this.hasPairLeft());
                    }

                    if (GameCanvas.this.animStep >= 10) {
                        GameCanvas.this.animStep = 0;
                        GameCanvas.this.state = GameCanvas.this.playState;
                    }
                }
            } else if (GameCanvas.this.state == 5) {
                // The states from here on advance only every second frameTicks step, so they
                // animate at half the rate.
                if (GameCanvas.this.frameTicks >= 2) {
                    // The success dialog loops animIndex 0 to 3, one step every two frames, for
                    // the bug animation.
                    GameCanvas.this.frameTicks = 0;
                    ++GameCanvas.this.animIndex;
                    if (GameCanvas.this.animIndex >= 4) {
                        GameCanvas.this.animIndex = 0;
                    }
                }
            } else if (GameCanvas.this.state == 8) {
                if (GameCanvas.this.frameTicks >= 2) {
                    GameCanvas.this.frameTicks = 0;
                    // blockVariant 0 to 4 at half rate. The painters show items only at 0, 1 and
                    // 3, so the new pair blinks for 10 frames before play resumes.
                    ++GameCanvas.this.blockVariant;
                    if (GameCanvas.this.blockVariant >= 5) {
                        GameCanvas.this.blockVariant = 0;
                        GameCanvas.this.state = GameCanvas.this.playState;
                    }
                }
            } else if (GameCanvas.this.state == 20) {
                // animTicks 0 to 9 at half rate. The painters switch the bug to frame 5 only at 9,
                // once every 20 frames.
                if (GameCanvas.this.frameTicks >= 2) {
                    GameCanvas.this.frameTicks = 0;
                    ++GameCanvas.this.animTicks;
                    if (GameCanvas.this.animTicks >= 10) {
                        GameCanvas.this.animTicks = 0;
                    }
                }
            } else if (GameCanvas.this.state == 6) {
                if (GameCanvas.this.frameTicks >= 2) {
                    GameCanvas.this.frameTicks = 0;
                    ++GameCanvas.this.blinkFrame;
                    if (GameCanvas.this.blinkFrame >= 2) {
                        GameCanvas.this.blinkFrame = 0;
                    }
                }
            } else if (GameCanvas.this.state == 41) {
                // Four half-rate steps (8 frames) of the converse prompt before mirrored play
                // starts.
                if (GameCanvas.this.frameTicks >= 2) {
                    GameCanvas.this.frameTicks = 0;
                    ++GameCanvas.this.converseTicks;
                    if (GameCanvas.this.converseTicks >= 4) {
                        GameCanvas.this.converseTicks = 0;
                        GameCanvas.this.state = 42;

                        // timerValue is the timer for state 42. It drops by 1 every
                        // countdownInterval ticks, so 100 steps pass before play resumes in state
                        // 2.
                        this.timerValue = 100;
                    }
                }
            } else if (GameCanvas.this.state == 42) {
                // Mirrored play counts like state 2 and also lowers timerValue by 1 every
                // countdownInterval frames: 100 steps of 2 frames, about 14 s, before returning to
                // state 2.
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

                ++GameCanvas.this.timerTicks;
                if (GameCanvas.this.timerTicks >= GameCanvas.this.countdownInterval) {
                    GameCanvas.this.timerTicks = 0;
                    --this.timerValue;
                    if (this.timerValue <= 0) {
                        GameCanvas.this.state = 2;
                        this.timerValue = 100;
                    }
                }
            } else if (GameCanvas.this.state == 51) {
                if (GameCanvas.this.frameTicks >= 1) {
                    GameCanvas.this.frameTicks = 0;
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

                ++GameCanvas.this.timerTicks;
                if (GameCanvas.this.timerTicks >= GameCanvas.this.countdownInterval) {
                    GameCanvas.this.timerTicks = 0;
                    // Covered play lowers timerValue by 4 per step: 25 steps of 2 frames, 50
                    // frames or about 3.5 s, and then state 53 uncovers the tiles.
                    this.timerValue -= 4;
                    if (this.timerValue <= 0) {
                        GameCanvas.this.state = 53;
                        this.timerValue = 100;
                    }
                }
            } else if (GameCanvas.this.state == 53) {
                if (GameCanvas.this.frameTicks >= 1) {
                    GameCanvas.this.frameTicks = 0;
                    ++GameCanvas.this.cycleCount;
                    if (GameCanvas.this.cycleCount >= 5) {
                        GameCanvas.this.cycleCount = 0;
                        // After uncovering, play resumes in state 2, whatever playState was.
                        GameCanvas.this.state = 2;
                    }
                }
            }

            // Keep-alive: after 20 frames (at least 1.4 s) without a send that sets running,
            // sendRequest reports this side's state. idleTicks is reset here because sendRequest
            // does not reset it.
            if (!GameCanvas.this.running && GameCanvas.this.idleTicks >= 20) {
                GameCanvas.this.idleTicks = 0;
                if (!this.sendRequest()) {
                    this.handleDisconnect();
                }
            }

        }
    }

    /**
     * Host's ready screen (211). -7 closes the link and returns; -6 or FIRE sends start frame 2
     * and builds this side's board. The joiner builds its own board in processPending, and only
     * occupancy frames are exchanged later.
     */
    private void handleHostStartKey(int keyCode) {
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
            if (this.sendStart()) {
                this.startNewGame();
            } else {
                this.handleDisconnect();
            }
        } else {
            // If sending fails, pendingAction is set to 3 instead of
            // dropping the link.
            switch(this.getGameAction(keyCode)) {
                case FIRE:
                    if (this.sendStart()) {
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

    private void drawHostStart(Graphics g) {
        g.drawImage(this.loadImage("/bg_main_2.png"), 0, 0, 20);
        g.drawImage(this.loadImage("/menu_btn.png"), BUTTON_X, BUTTON_Y, 0);
        // The highlight bar moves 21 pixels per menuIndex step, which lines it up with the
        // 20-pixel-high menu rows.
        drawFramedRect(g, 4242684, 152013, 11132157, 14, 68 + GameCanvas.this.menuIndex * 21, 100, 20);
        if (GameCanvas.this.language == LANG_SC) {
            g.drawRegion(this.loadImage("/menu_char.png"), 0, 15, 51, 15, 0, 39, 25, 0);
            drawOutlinedText(g, "开始游戏", Font.getDefaultFont(), COLOR_WHITE, 3549440, 64, 71, 17);
            drawOutlinedText(g, "取消", Font.getDefaultFont(), 3065599, 6771, 126, 158, 40);
            drawOutlinedText(g, "确定", Font.getDefaultFont(), 3065599, 6771, 1, 158, 36);
        } else if (GameCanvas.this.language == LANG_EN) {
            g.drawRegion(this.loadImage("/en_menu_char.png"), 0, 15, 53, 15, 0, 39, 25, 0);
            drawOutlinedText(g, "Start", Font.getDefaultFont(), COLOR_WHITE, 3549440, 64, 71, 17);
            drawOutlinedText(g, "Cancel", Font.getDefaultFont(), 3065599, 6771, 126, 158, 40);
            drawOutlinedText(g, "Confirm", Font.getDefaultFont(), 3065599, 6771, 1, 158, 36);
        } else if (GameCanvas.this.language == LANG_HK) {
            g.drawRegion(this.loadImage("/hk_menu_char.png"), 0, 15, 51, 15, 0, 39, 25, 0);
            drawOutlinedText(g, "開始遊戲", Font.getDefaultFont(), COLOR_WHITE, 3549440, 64, 71, 17);
            drawOutlinedText(g, "取消", Font.getDefaultFont(), 3065599, 6771, 126, 158, 40);
            drawOutlinedText(g, "確定", Font.getDefaultFont(), 3065599, 6771, 1, 158, 36);
        } else if (GameCanvas.this.language == LANG_TC) {
            g.drawRegion(this.loadImage("/tc_menu_char.png"), 0, 15, 51, 15, 0, 39, 25, 0);
            drawOutlinedText(g, "開始遊戲", Font.getDefaultFont(), COLOR_WHITE, 3549440, 64, 71, 17);
            drawOutlinedText(g, "取消", Font.getDefaultFont(), 3065599, 6771, 126, 158, 40);
            drawOutlinedText(g, "確定", Font.getDefaultFont(), 3065599, 6771, 1, 158, 36);
        }

    }

    // 說明畫面的按鍵處理：上下翻頁，右軟鍵返回
    private void handleHelpKey(int keyCode) {
        // 左軟鍵、確認鍵與數字鍵 5 都當作向下翻頁
        if (keyCode == -6 || getGameAction(keyCode) == FIRE || keyCode == KEY_NUM5) {
            keyCode = getKeyCode(DOWN);
        }
        // Each step scrolls 80 pixels, five 16-pixel lines. UP adds 80 until the offset reaches 40
        // and then wraps to a fixed bottom offset. DOWN subtracts 80 while the offset is above
        // -(lines * 16) + 160 and then wraps to 40. With 40 lines the limit is -480, so DOWN goes
        // 40, -40, … -440, -520 and then back to 40.
        switch (getGameAction(keyCode)) {
        case UP:
            if (language == LANG_SC) {
                if (simplifiedHelp.rulesY < 40) simplifiedHelp.rulesY += 80;
                else simplifiedHelp.rulesY = -520;
            } else if (language == LANG_EN) {
                if (englishHelp.briefOffset < 40) englishHelp.briefOffset += 80;
                else englishHelp.briefOffset = -760;
            } else if (language == LANG_HK) {
                if (cantoneseHelp.rulesY < 40) cantoneseHelp.rulesY += 80;
                else cantoneseHelp.rulesY = -600;
            } else if (language == LANG_TC) {
                if (traditionalHelp.rulesY < 40) traditionalHelp.rulesY += 80;
                else traditionalHelp.rulesY = -520;
            }
            break;
        case DOWN:
            if (language == LANG_SC) {
                if (simplifiedHelp.rulesY > -simplifiedHelp.rules.length * 16 + 160) simplifiedHelp.rulesY -= 80;
                else simplifiedHelp.rulesY = 40;
            } else if (language == LANG_EN) {
                if (englishHelp.briefOffset > -englishHelp.briefLines.length * 16 + 160) englishHelp.briefOffset -= 80;
                else englishHelp.briefOffset = 40;
            } else if (language == LANG_HK) {
                if (cantoneseHelp.rulesY > -cantoneseHelp.rules.length * 16 + 80) cantoneseHelp.rulesY -= 80;
                else cantoneseHelp.rulesY = 40;
            } else if (language == LANG_TC) {
                if (traditionalHelp.rulesY > -traditionalHelp.rules.length * 16 + 160) traditionalHelp.rulesY -= 80;
                else traditionalHelp.rulesY = 40;
            }
            break;
        }
        if (keyCode == -7) {
            screenState = 0;
            // 返回時把捲動位置重設到頂端
            if (language == LANG_SC) {
                simplifiedHelp.rulesY = 40;
            } else if (language == LANG_EN) {
                englishHelp.briefOffset = 40;
            } else if (language == LANG_HK) {
                cantoneseHelp.rulesY = 40;
            } else if (language == LANG_TC) {
                traditionalHelp.rulesY = 40;
            }
        }
    }

	private void drawHelp(Graphics g) {
		g.drawImage(loadImage("/bg_main_2.png"), 0, 0, 20);
		g.drawImage(loadImage("/menu_btn.png"), BUTTON_X, BUTTON_Y, 0);
		if (language == LANG_SC) {
			// The menu_char.png row at y 60 is item 4, Help.
			g.drawRegion(loadImage("/menu_char.png"), 0, 60, 51, 15, 0, 39, 25, 0); // 51
			simplifiedHelp.paintRules(g);
		} 
		else if (language == LANG_EN) {
			g.drawRegion(loadImage("/en_menu_char.png"), 0, 60, 53, 15, 0, 39, 25, 0); // 53
			englishHelp.drawBrief(g);
		} 
		else if (language == LANG_HK) {
			g.drawRegion(loadImage("/hk_menu_char.png"), 0, 60, 51, 15, 0, 39, 25, 0); // 51
			cantoneseHelp.paintRules(g);
		} 
		else if (language == LANG_TC) {
			g.drawRegion(loadImage("/tc_menu_char.png"), 0, 60, 51, 15, 0, 39, 25, 0); // 51
			traditionalHelp.paintRules(g);
		}
	}

  // 語言選擇畫面的按鍵處理
	private void handleLanguageKey(int keyCode) {
		// UP and DOWN cycle language through 0 to 2 in the order of the rows on screen. FIRE moves
		// to -1, where the next loop frame runs loadResources for that language.
		switch (getGameAction(keyCode)) {
		case Canvas.UP:
			language--;
			if (language < 0) language = 2;
			break;

		case Canvas.DOWN:
			language++;
			if (language > 2) language = 0;
			break;

		case Canvas.FIRE:
		    screenState = -1;
			break;
		}
	} 
    
    // --- 繪製語言選擇畫面 ---
    private void drawLanguageChoices(Graphics g) {
    	// The clip covers the whole 128 by 160 screen. The selected row gets the second colour
    	// pair.
    	g.setClip(0, 0, 128, 160);
    	g.drawImage(loadImage("/face.png"), 0, 0, 0);

    	// 選中項目使用另一組顏色
        int col1 = (language == LANG_EN) ? 0x7EFA62 : COLOR_WHITE;
        int edge1 = (language == LANG_EN) ? 0x175D09 : 0x362900;
        
        int col2 = (language == LANG_SC) ? 0x7EFA62 : COLOR_WHITE;
        int edge2 = (language == LANG_SC) ? 0x175D09 : 0x362900;

        int col3 = (language == LANG_TC) ? 0x7EFA62 : COLOR_WHITE;
        int edge3 = (language == LANG_TC) ? 0x175D09 : 0x362900;

        drawOutlinedText(g, "English", Font.getDefaultFont(), col1, edge1, 64, 40, Graphics.TOP | Graphics.HCENTER); 
        drawOutlinedText(g, "简体中文", Font.getDefaultFont(), col2, edge2, 64, 60, Graphics.TOP | Graphics.HCENTER); 
        drawOutlinedText(g, "繁體中文", Font.getDefaultFont(), col3, edge3, 64, 80, Graphics.TOP | Graphics.HCENTER); 
	}
    
    private void handleMainMenuKey(int keyCode) {
    	if (keyCode == -6) keyCode = getKeyCode(FIRE); // 左軟鍵當作確認鍵
		switch (getGameAction(keyCode)) {
		case UP:
			// Seven items wrap both ways: UP from 0 gives 6, and DOWN from 6 gives 0.
			if (--mainMenuIndex == -1) mainMenuIndex = 6;
            break;
        case DOWN:
			if (++mainMenuIndex == 7) mainMenuIndex = 0;
            break;
        case LEFT:break;
		case RIGHT:break;
        case FIRE: 
		    switch (mainMenuIndex) {
		    case 0: 
		    	// Start begins level 0 at once when no level is saved; otherwise the continue menu
		    	// asks what to do.
		    	if (savedLevel == 0) {
		    		frameTicks = 0; // 開始新遊戲
		    		score = 0;
		    		level = 0;
		    		startLevel(0);
		    	}
		    	else {
		    		screenState = 101;
		    	}
		    	break;
		    // menuIndex is reset so the Bluetooth menu opens on the host item.
		    case 1: menuIndex = 0; screenState = 2; break;
		    case 2: 
		        // The rank list is reloaded from the Game Rank store on each visit. A failure
		        // leaves the list empty and still opens the screen.
		        rankList.removeAllElements();
		    	try {
			    	rankManager.openStore("Game Rank");
			    	rankList = rankManager.loadByCategory(1);
			    	rankManager.closeStore();
		    	} catch (Exception e) {
		            rankList.removeAllElements();
		    		e.printStackTrace();
		    	}
		    	screenState = 3; 
		    	break;
		    case 3:
				screenState = 7; 
				break;
		    case 4: 
				screenState = 4; 
				break;	
		    case 5: 
				screenState = 5; 
				break;	
		    case 6: 
		    	midlet.exit();
		    	break;
		    }
   		    break;
        }
	} // handleMainMenuKey
    
    private void drawMainMenu(Graphics g) {    
		Image img = null;
		g.drawImage(loadImage("/face.png"), 0, 0, 0);
		if (language == LANG_SC)
			img = loadImage("/menu_title.png");
		else if (language == LANG_EN)
			img = loadImage("/en_menu_title.png");
		else if (language == LANG_HK)
			img = loadImage("/hk_menu_title.png");
		else if (language == LANG_TC)
			img = loadImage("/hk_menu_title.png"); // 繁體共用香港版標題圖

		g.drawImage(img, 0, 8, Graphics.TOP | Graphics.LEFT);
		g.drawRegion(loadImage("/snail.png"), 44, 0, 44, 36, 0, 44, 78, Graphics.TOP | Graphics.LEFT);
		g.drawImage(loadImage("/menu_btn.png"), 26, 125, Graphics.TOP | Graphics.LEFT);
		// The button shows the selected item, taken from row mainMenuIndex of the 15-pixel title
		// strip.
		if (language == LANG_SC)
			g.drawRegion(loadImage("/menu_char.png"), 0, mainMenuIndex * 15, 51, 15, 0, 37, 131, 0); // 51
		else if (language == LANG_EN)
			g.drawRegion(loadImage("/en_menu_char.png"), 0, mainMenuIndex * 15, 53, 15, 0, 37, 131, 0); // 53
		else if (language == LANG_HK)
			g.drawRegion(loadImage("/hk_menu_char.png"), 0, mainMenuIndex * 15, 51, 15, 0, 37, 131, 0); // 51
		else if (language == LANG_TC)
			g.drawRegion(loadImage("/tc_menu_char.png"), 0, mainMenuIndex * 15, 51, 15, 0, 37, 131, 0); // 51
		
		drawOutlinedText(g, version, Font.getDefaultFont(), COLOR_WHITE, 0x3333333, 126, 158, Graphics.RIGHT | Graphics.BOTTOM);		
	}

    /**
     * Name entry for a ranked score (screen 31). handleGameKey left the Game Rank store open, so
     * every exit from this screen closes it. -7 quits, -6 or the done cell saves, and FIRE on a
     * letter appends it.
     */
    private void handleNameEntryKey(int keyCode) {
        if (keyCode == -7) {
           try {
               rankManager.closeStore();
           } catch (Exception e) { }
           screenState = 0;
           playerName = "";
           focusIndex = 0;
           return;
        }

        if (keyCode == -6) {
          if (!playerName.equals("")) {
              try {
                  // Saves under category 1, the category loaded for the rank list, with the 4 used
                  // by every such call in this class.
                  rankManager.saveScore(new ScoreRecord(1, 4, playerName, score));     
                  rankList = rankManager.loadByCategory(1);
                  screenState = 3;             
              } catch (Exception e) {
                  screenState = 0;
              } finally {
            	  playerName = "";
                  focusIndex = 0;
                  try {
                     rankManager.closeStore();
                  } catch (Exception ex) { }
              }
              return;
          }
        }
        switch (getGameAction(keyCode)) {
        case UP:
           // The grid has 3 rows of 10, with cells 26 (delete) and 27 (done) last. UP subtracts 10
           // and wraps by 30, and the empty slots 28 and 29 clamp to 27. From 5, UP gives 25; from
           // 8 it gives 28, which clamps to 27.
           focusIndex -= 10;
           if (focusIndex < 0) {focusIndex += 30;}
           if (focusIndex >= 28) {focusIndex = 27;}
           break;
        case LEFT:
            // LEFT and RIGHT walk all 28 cells in a ring.
            focusIndex--;
            if (focusIndex == -1) {
               focusIndex = 27;
            }
        	break;
        case RIGHT:
            focusIndex++;
            if (focusIndex == 28) {
               focusIndex = 0;
            }
        	break;
        case DOWN:
           // DOWN mirrors UP: from 25 it gives 35 - 30 = 5, and from 19 it gives 29, which clamps
           // to 27.
           focusIndex += 10;
           if (focusIndex >= 30) {focusIndex -= 30;}
           if (focusIndex >= 28) {focusIndex = 27;}
           break;
        case FIRE: 
            if (focusIndex >= 0 && focusIndex <= 25) { //A-Z
                // Names are limited to three letters, and focusIndex 0 maps to 'A'.
                if (playerName.length() < 3) {
                   playerName += (char) (focusIndex + 'A');
                }
             }
            else if (focusIndex == 26) { //刪除
                  if (playerName.length() > 0) {
                     playerName = playerName.substring(0, playerName.length() - 1);
                  }
             }
             else if (focusIndex == 27) { //完成
                  if (!playerName.equals("")) {
                     try {                    
                        rankManager.saveScore(new ScoreRecord(1, 4, playerName, score));
                        rankList = rankManager.loadByCategory(1);
                        screenState = 3;
                     } catch (Exception e) {
                        screenState = 0;
                     }finally {
                         playerName = "";
                         focusIndex = 0;
                         try {
                            rankManager.closeStore();
                         } catch (Exception ex) { }
                     }
                  }
             }
            break;
        }
	} 

	private void drawNameEntry(Graphics g) {   
 
		g.drawImage(loadImage("/bg_main_2.png"), 0, 0, 20);
		g.drawImage(loadImage("/menu_btn.png"), BUTTON_X, BUTTON_Y, 0);
    	if (language == LANG_SC) {
    		g.drawRegion(loadImage("/title.png"), 0, 0, 50, 15, 0, 39, 25, 0);
    		drawFooter("退出", g);
    		drawTitle("确定", g); 
    	}
    	else if (language == LANG_EN) {
    		g.drawRegion(loadImage("/en_title.png"), 0, 0, 57, 15, 0, 36, 25, 0);
    		drawFooter("Quit", g);
    		drawTitle("Confirm", g);    		
    	}
    	else if (language == LANG_TC || language == LANG_HK) {	
    		g.drawRegion(loadImage("/hk_title.png"), 0, 0, 50, 15, 0, 39, 25, 0);
    		drawFooter("退出", g);
    		drawTitle("確定", g);    		
    	}
		
		// The entered name is drawn with the highlighted glyph set at (48, 60).
		drawUpperLetters(g, playerName, 48, 60);
		
		// Letter cell n sits at x = (n % 10) * 11 + 11, y = (n / 10) * 16 + 82. A focused letter
		// uses frame n + 36 of char.png.
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 10; j++) {
				if ((i * 10 + j) < 26) {
					if ((i * 10 + j) != focusIndex)
						g.drawRegion(loadImage("/char.png"), (i * 10 + j) * 11, 0, 11, 15, 0, j * 11 + 11, i * 16 + 66 + 16, 0);
					else
						g.drawRegion(loadImage("/char.png"), (i * 10 + j + 36) * 11, 0, 11, 15, 0, j * 11 + 11, i * 16 + 66 + 16, 0);
				} else {
					// 刪除與完成兩個符號
					if (i == 2 && j == 6 || i == 2 && j == 7) {
						// Cells 26 and 27 use symbol.png frames 0 and 1, or frames 2 and 3 when
						// focused.
						if (focusIndex != (i * 10 + j))
							g.drawRegion(loadImage("/symbol.png"), (j - 6) * 13, 0, 13, 11, 0,
									(76 + ((j - 6) * 13)), i * 16 + 66 + 17, 0);
						else
							g.drawRegion(loadImage("/symbol.png"), (j - 6 + 2) * 13, 0, 13, 11, 0,
									(76 + ((j - 6) * 13)), i * 16 + 66 + 17, 0);
					}
				}
			}
		}
	}

    private void handleRankKey(int keyCode) {
    	if (keyCode == -7) {
    		screenState = 0;
    	}
   	}

    private void drawRankList(Graphics g) {

		g.drawImage(loadImage("/bg_main_2.png"), 0, 0, 20);
		g.drawImage(loadImage("/menu_btn.png"), BUTTON_X, BUTTON_Y, 0);

    	if (language == LANG_SC) {
    		g.drawRegion(loadImage("/menu_char.png"), 0, 30, 51, 15, 0, 39, 25, 0); // 51
    	}
    	else if (language == LANG_EN) {
    		g.drawRegion(loadImage("/en_menu_char.png"), 0, 30, 53, 15, 0, 39, 25, 0); // 53
    	}
    	else if (language == LANG_HK) {	
    		g.drawRegion(loadImage("/hk_menu_char.png"), 0, 30, 51, 15, 0, 39, 25, 0); // 51
    	}
    	else if (language == LANG_TC) {
    		g.drawRegion(loadImage("/tc_menu_char.png"), 0, 30, 51, 15, 0, 39, 25, 0); // 51
    	}  
 
		// Rows start at y 55 and are 20 pixels apart, with names at x 18 and scores at x 65.
		for (int index = 0, x = 18, y = 55; index < rankList.size(); index++) {
			ScoreRecord record = (ScoreRecord) rankList.elementAt(index);
			drawLetters(g, record.name, x, y);
			// Scores are zero-padded to four digits, so 57 becomes 0057.
			int number = record.score;
			String mark = String.valueOf(number);
			// 分數補零到四位
			if (number < 10) {
				mark = "000" + mark;
			} else if (number < 100) {
				mark = "00" + mark;
			} else if (number < 1000) {
				mark = "0" + mark;
			}
			drawLetters(g, mark, 65, y);
			y += 20;
		}
		
		if (language == LANG_SC) 
     		drawOutlinedText(g, "返回", Font.getDefaultFont(), 0x2EC6FF, 0x1A73, 126, 158, Graphics.RIGHT | Graphics.BOTTOM); 
		
		else if (language == LANG_EN) 
     		drawOutlinedText(g, "Back", Font.getDefaultFont(), 0x2EC6FF, 0x1A73, 126, 158, Graphics.RIGHT | Graphics.BOTTOM); 
		
        else if (language == LANG_HK || language == LANG_TC) 
     		drawOutlinedText(g, "返回", Font.getDefaultFont(), 0x2EC6FF, 0x1A73, 126, 158, Graphics.RIGHT | Graphics.BOTTOM); 

	} // drawRankList

    /**
     * FIRE (or -6) flips soundEnabled and writes 1 or 0 into record 1 of Game Setting. The store
     * is opened without create, so it relies on loadResources having created it. The flag changes
     * in memory even when the write fails.
     */
    private void handleSoundKey(int keyCode) {

        if (keyCode == -7) {
            screenState = 0;
            return;
        }

        if (keyCode == -6) {
            keyCode = getKeyCode(FIRE);
        }
        if (getGameAction(keyCode) == FIRE) {
            if (soundEnabled) {
                try {
                    soundEnabled = false;
                    recordStore = RecordStore.openRecordStore("Game Setting", false);
                    byte[] data = {0};
                    recordStore.setRecord(1, data, 0, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // closeRecordStore runs whether or not the write worked; a failure to
                        // close is only printed.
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
    private void paintSoundMenu(Graphics g) {
        g.drawImage(this.loadImage("/bg_main_2.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.loadImage("/menu_btn.png"), BUTTON_X, BUTTON_Y, 0);
        if (language == LANG_SC) {
            g.drawRegion(this.loadImage("/menu_char.png"), 0, 15 * 3, 51, 15, 0, 39, 25, 0);
        } else if (language == LANG_EN) {
            g.drawRegion(this.loadImage("/en_menu_char.png"), 0, 15 * 3, 51, 15, 0, 39, 25, 0);
        } else if (language == LANG_HK) {
            g.drawRegion(this.loadImage("/hk_menu_char.png"), 0, 15 * 3, 51, 15, 0, 39, 25, 0);
        } else if (language == LANG_TC) {
            g.drawRegion(this.loadImage("/tc_menu_char.png"), 0, 15 * 3, 51, 15, 0, 39, 25, 0);
        }
        // The bar sits behind the single setting row at y 64.
        drawFramedRect(g, 0x40BCFC, 0x0251CD, 0xA9DCFD, 14, 60 + menuIndex * 23, 100, 20);
        if (language == LANG_SC) {
            drawOutlinedText(g, "声音：" + (soundEnabled ? "开" : "关"), Font.getDefaultFont(),
                    COLOR_WHITE, 0x362900, 64, 64, Graphics.HCENTER | Graphics.TOP);
            drawFooter("返回", g);
        } else if (language == LANG_EN) {
            drawOutlinedText(g, "Music: " + (soundEnabled ? "ON" : "OFF"), Font.getDefaultFont(),
                    COLOR_WHITE, 0x362900, 64, 64, Graphics.HCENTER | Graphics.TOP);
            drawFooter("back", g);
        } else if (language == LANG_HK) {
            drawOutlinedText(g, "声音：" + (soundEnabled ? "開" : "關"), Font.getDefaultFont(),
                    COLOR_WHITE, 0x362900, 64, 64, Graphics.HCENTER | Graphics.TOP);
            drawFooter("返回", g);
        } else if (language == LANG_TC) {
            drawOutlinedText(g, "声音：" + (soundEnabled ? "開" : "關"), Font.getDefaultFont(),
                    COLOR_WHITE, 0x362900, 64, 64, Graphics.HCENTER | Graphics.TOP);
            drawFooter("返回", g);
        }
        // The left soft-key label names the action FIRE will take, not the current setting.
        if (language == LANG_SC) {
            drawTitle(soundEnabled ? "关闭" : "打开", g);
        } else if (language == LANG_EN) {
            drawTitle(soundEnabled ? "Close" : "Open", g);
        } else if (language == LANG_HK) {
            drawTitle(soundEnabled ? "關閉" : "打開", g);
        } else if (language == LANG_TC) {
            drawTitle(soundEnabled ? "關閉" : "打開", g);
        }
    }

    /**
     * Start menu keys. UP and DOWN both toggle newGameFlag between 0 (continue) and 1 (new game);
     * fire starts play with score and frameTicks reset.
     */
    private void handleContinueKey(int keyCode) {
        if (keyCode == -6) {
            keyCode = getKeyCode(FIRE);
        }

        int action = getGameAction(keyCode);

        switch (action) {
            case UP:
                // UP breaks and DOWN returns, with the same result.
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
                frameTicks=0;
                score=0;
                // Both choices reset frameTicks and score first. Continue starts savedLevel.
                if(newGameFlag==0) {
                    level = savedLevel;
                    startLevel(savedLevel);
                }else if(newGameFlag==1){
                    // New game writes 0 into record 2 before starting, so the saved level is
                    // cleared even if play ends early.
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
                    // level must equal the argument, because startLevel checks this.level.
                    level = savedLevel;
                    startLevel(savedLevel);
                }
                return;
        }
    }
    private void paintContinueMenu(Graphics g) {
        Image bg=null;
        String menuText=null;
        g.drawImage(this.loadImage("/face.png"), 0, 0, 0);
        g.drawImage(this.loadImage("/menu_btn.png"),  26, 125, Graphics.LEFT | Graphics.TOP);
        if (language == LANG_SC) {
            bg =this.loadImage("/menu_title.png");
            menuText=newGameFlag==0?"继续游戏":"新游戏";
        } else if (language == LANG_EN) {
            bg =this.loadImage("/en_menu_title.png");
            menuText=newGameFlag==0?"Continue":"New Game";
        } else if (language == LANG_HK) {
            bg =this.loadImage("/hk_menu_title.png");
            menuText=newGameFlag==0?"继续遊戲":"新遊戲";
        } else if (language == LANG_TC) {
            bg =this.loadImage("/hk_menu_title.png");
            menuText=newGameFlag==0?"继续遊戲":"新遊戲";
        }
        g.drawImage(bg,0,8,Graphics.TOP | Graphics.LEFT);

        Image snail=this.loadImage("/snail.png");
        g.drawRegion(snail, 44,0, 44, 36, 0, 44,78, Graphics.TOP | Graphics.LEFT);

        // Centred in the button at (64, 133), in the small system font.
        drawOutlinedText(g,  menuText, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), COLOR_WHITE, 0x061B85, 64,133, Graphics.HCENTER| Graphics.TOP);
    }
    /**
     * Single-player keys: state 2 moves, selects and pauses on -6; state 20 resumes or leaves to
     * the main menu; state 3 only moves; state 5 starts the next level; state 6 checks the score
     * for the rank list.
     */
    private void handleGameKey(int keyCode) {

        if(state == 2) {
            // Wrap-around works as in two-player play. FIRE marks a cell, unmarks it, or tests a
            // pair with canConnect.
            switch (getGameAction(keyCode)) {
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
                case FIRE:                     //实现按中间键
                    if (board[focusRow][focusCol] != 0) {
                        secondCol = focusCol;
                        secondRow = focusRow;
                        if (firstCol == -1) {
                            firstCol = secondCol;
                            firstRow = secondRow;
                        } else {
                            //如果第二次选择和第一次选择是同一个图案
                            if (firstCol == secondCol && firstRow == secondRow) {
                                firstCol = -1;
                                firstRow = -1;
                            } else {
                                //判断是否能连接
                                if (canConnect(firstCol, firstRow, secondCol, secondRow, true)) {
                                    state = 3;
                                    if(board[firstRow][firstCol]<=12) {
                                        playMusic("/dismiss.mid");
                                    }else{
                                        // Types above 12 get the time sound; type 13 is the
                                        // single-player item.
                                        playMusic("/time.mid");
                                    }
                                } else {
                                    state = 4;
                                    playMusic("/bad.mid");
                                }
                                // frameTicks is cleared so the result animation for state 3 or 4
                                // starts from the beginning.
                                frameTicks = 0;
                            }
                        }
                    }
                    break;
            }
            // The pause is local here. previousState is not used, and resume always returns to
            // state 2.
            if (keyCode == -6) {
                frameTicks = 0;
                state = 20;
            }
        }else if(state == 20) {
            if (keyCode == -6) {
                frameTicks = 0;
                animTicks = 0;
                state = 2;
                return;
            }
            if (keyCode == -7) {
                animTicks = 0;
                // Leaving mid-level keeps savedLevel as last written, so the continue menu resumes
                // the level reached.
                screenState = 0;
                return;
            }
        }
        // Checked after the blocks above, so a state set there by FIRE is seen here; a FIRE in
        // state 3 falls to default and returns.
        if(state == 3) {
            switch (getGameAction(keyCode)) {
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
            if (keyCode == -6) {
                animIndex = 0;
                // level is raised before startLevel, which reads this.level to pick the config
                // row.
                level++;
                startLevel(level);
            }
            return;

        }else if(state==6){
            if (keyCode == -7) {
                blinkFrame = 0;
                try {
                    // The store stays open when the score qualifies, so handleNameEntryKey can
                    // save into it and close it; otherwise it is closed before the main menu.
                    rankManager.openStore("Game Rank");
                    if (score > 0) {
                        // The record built here only asks qualifiesForRank whether score would
                        // enter the list. Its name is never saved.
                        if (rankManager.qualifiesForRank(new ScoreRecord(1, 4, "ANY", score))) {
                            screenState = 31;
                            return;
                        }
                    }
                    screenState=0;
                    rankManager.closeStore();
                } catch (Exception e) {
                    e.printStackTrace();
                    rankManager.closeStore();
                    screenState = 0;
                }
            }
        }
    }

    /**
     * Single-player painter. It follows paintTwoPlayerGame but adds the score bar and has no
     * mini-map, and a miss (state 4) shows the normal board.
     */
    private void paintBoard(Graphics g) {
        g.drawImage(this.loadImage("/bg_main.png"), 0, 0, 0);
        g.drawImage(this.loadImage("/bg_upper.png"), 0, 0, 0);
        g.drawRegion(this.loadImage("/bg_upper.png"), 0, 0, 64, 14, Sprite.TRANS_MIRROR, 127, 0, Graphics.RIGHT|Graphics.TOP);
        int i, j, k;
        // board draw
        if(this.state == 0) {
            for (i = 1; i <= board.length - 1; i++) {
                for (j = 1; j <= board[i].length - 1; j++) {
                    if (board[i][j] != 0) {
                        // reveal frame depends on the tick and on the cell's distance from the top-left corner
                        k = introTicks - (6 - Math.max(i, j)) - 6;
                        if (k >= 0 && k < 4) {
                            g.drawRegion(this.loadImage("/block.png"), k*this.blockWidth, 0, this.blockWidth, this.blockHeight, Sprite.TRANS_NONE, this.originX + this.blockWidth*(j - 1), this.originY + this.blockHeight*(i - 1), 0);
                        } else if (k >= 4) {
                            g.drawRegion(this.loadImage("/block.png"), 4*this.blockWidth, 0, this.blockWidth, this.blockHeight, Sprite.TRANS_NONE, this.originX + this.blockWidth*(j - 1), this.originY + this.blockHeight*(i - 1), 0);
                        }
                    }
                }
            }
        } else if(this.state == 1){
            for (i = 1; i <= board.length - 1; i++) {
                for (j = 1; j <= board[i].length - 1; j++) {
                    if (board[i][j] != 0) {
                        // Same ring reveal as in two-player: covered beyond animLimit, frames 4 to
                        // 8 for the last five rings, and faces for older rings.
                        k = Math.max(i, j);
                        if (k > this.animLimit) {
                            g.drawRegion(this.loadImage("/block.png"), this.blockWidth*4, 0, this.blockWidth, this.blockHeight, Sprite.TRANS_NONE, this.originX + this.blockWidth*(j - 1), this.originY + this.blockHeight*(i - 1), 0);
                        } else if (k <= this.animLimit && k > this.animLimit - 5) {
                            g.drawRegion(this.loadImage("/block.png"), this.blockWidth*(this.animLimit - k + 4), 0, this.blockWidth, this.blockHeight, Sprite.TRANS_NONE, this.originX + this.blockWidth*(j - 1), this.originY + this.blockHeight*(i - 1), 0);
                        } else {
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
            // Removal animation as in two-player: faces at matchTicks 1 and 3, flash frame 25 at
            // 0, 2 and 4, and vanish frames 27 to 31 after that.
            for (i = 1; i <= this.board.length - 1; i++) {
                for (j = 1; j <= this.board[i].length - 1; j++) {
                    if (this.board[i][j] != 0) {
                        if ((i == this.secondRow && j == this.secondCol)
                                || (i == this.firstRow && j == this.firstCol)) {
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
            // Redeploy flip: down to the covered frame 4 over steps 0 to 4, then back up over
            // steps 5 to 9. tick reshuffles at step 5.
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
                    // and blockVariant is 0, 1 or 3). Item tiles 13 to 16 therefore appear only in
                    // those item modes, while ordinary tiles 1 to 12 always appear.
                    if (this.board[i][j] != 0 && this.board[i][j] <= 12
                            || this.board[i][j] >= 13 && this.board[i][j] <= 16
                            && (this.blockVariant == 0
                            || this.blockVariant == 1
                            || this.blockVariant == 3)) {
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
            // The marked first cell is outlined only during play and during a miss.
            g.drawImage(loadImage("/first_board.png"),
                    this.originX + this.blockWidth * (this.firstCol - 1),
                    this.originY + this.blockHeight * (this.firstRow - 1),
                    0);
        }
        // focus draw
        if(this.state == 2) {
            // The focus frame starts 2 pixels up and left of the cell, so focus_board.png is
            // expected to be wider and taller than a block. Only state 2 animates the frame
            // through blinkToggle; the other states hold frame 0.
            g.drawRegion(this.loadImage("/focus_board.png"), focusWidth*this.blinkToggle, 0, focusWidth, focusHeight, Sprite.TRANS_NONE, this.originX + this.blockWidth*(this.focusCol - 1) - 2, this.originY + this.blockHeight*(this.focusRow - 1) - 2, 0);
        } else if(this.state == 3 || this.state == 4 || this.state == 7 || this.state == 8) {
            g.drawRegion(this.loadImage("/focus_board.png"),  0, 0, focusWidth, focusHeight, Sprite.TRANS_NONE, this.originX + this.blockWidth*(this.focusCol - 1) - 2, this.originY + this.blockHeight*(this.focusRow - 1) - 2, 0);
        }
        // dialog draw
        if(this.state == 5) {
            //success
            g.drawImage(this.loadImage("/dialog_board.png"), 12, 43, Graphics.LEFT|Graphics.TOP);
            if(this.language == LANG_SC) {
                g.drawImage(this.loadImage("/success.png"), 64, 52, Graphics.HCENTER|Graphics.TOP);
                // Success shows only the left button, which handleGameKey treats as next level on
                // -6.
                g.drawRegion(this.loadImage("/button.png"), 0, 0, 27, 15, 0, 19, 101, Graphics.LEFT|Graphics.BOTTOM);
            } else if(this.language == LANG_EN) {
                g.drawImage(this.loadImage("/en_success.png"), 64, 59, Graphics.HCENTER|Graphics.TOP);
                g.drawImage(this.loadImage("/en_continue.png"), 19, 101, Graphics.LEFT|Graphics.BOTTOM);
            } else if(this.language == LANG_HK || this.language == LANG_TC) {
                g.drawImage(this.loadImage("/hk_success.png"), 64, 52, Graphics.HCENTER|Graphics.TOP);
                g.drawRegion(this.loadImage("/hk_button.png"), 0, 0, 27, 15, 0, 19, 101, Graphics.LEFT|Graphics.BOTTOM);
            }

        } else if(this.state == 20) {
            //pause
            g.drawImage(this.loadImage("/dialog_board.png"), 12, 43, Graphics.LEFT|Graphics.TOP);
            // Pause offers the left button (resume) and the right button (main menu).
            if(this.language == LANG_SC) {
                g.drawImage(this.loadImage("/pausing.png"), 64, 52, Graphics.HCENTER|Graphics.TOP);
                g.drawRegion(this.loadImage("/button.png"), 0, 0, 27, 15, 0, 19, 101, Graphics.LEFT|Graphics.BOTTOM);
                g.drawRegion(this.loadImage("/button.png"), 0, 15, 27, 15, 0, 108, 101, Graphics.RIGHT|Graphics.BOTTOM);
            } else if(this.language == LANG_EN) {
                g.drawImage(this.loadImage("/en_pausing.png"), 63, 58, Graphics.HCENTER|Graphics.TOP);
                g.drawRegion(this.loadImage("/en_button.png"), 0, 0, 39, 15, 0, 19, 101, Graphics.LEFT|Graphics.BOTTOM);
                g.drawRegion(this.loadImage("/en_button.png"), 0, 15, 39, 15, 0, 108, 101, Graphics.RIGHT|Graphics.BOTTOM);
            } else if(this.language == LANG_HK || this.language == LANG_TC) {
                g.drawImage(this.loadImage("/hk_pausing.png"), 64, 52, Graphics.HCENTER|Graphics.TOP);
                g.drawRegion(this.loadImage("/hk_button.png"), 0, 0, 27, 15, 0, 19, 101, Graphics.LEFT|Graphics.BOTTOM);
                g.drawRegion(this.loadImage("/hk_button.png"), 0, 15, 27, 15, 0, 108, 101, Graphics.RIGHT|Graphics.BOTTOM);
            }
        } else if(this.state == 6){
            //failed
            g.drawImage(this.loadImage("/dialog_board.png"), 12, 43, Graphics.LEFT|Graphics.TOP);
            // Failure offers only the right button, which leads to the rank check.
            if(this.language == LANG_SC) {
                g.drawImage(this.loadImage("/failed.png"), 64, 52, Graphics.HCENTER|Graphics.TOP);
                g.drawRegion(this.loadImage("/button.png"), 0, 15, 27, 15, 0, 108, 101, Graphics.RIGHT|Graphics.BOTTOM);
            } else if(this.language == LANG_EN) {
                g.drawImage(this.loadImage("/en_failed.png"), 64, 58, Graphics.HCENTER|Graphics.TOP);
                g.drawRegion(this.loadImage("/en_button.png"), 0, 15, 39, 15, 0, 108, 101, Graphics.RIGHT|Graphics.BOTTOM);
            } else if(this.language == LANG_HK || this.language == LANG_TC) {
                g.drawImage(this.loadImage("/hk_failed.png"), 64, 52, Graphics.HCENTER|Graphics.TOP);
                g.drawRegion(this.loadImage("/hk_button.png"), 0, 15, 27, 15, 0, 108, 101, Graphics.RIGHT|Graphics.BOTTOM);
            }
        }
        // score bar & timer draw
        g.drawImage(this.loadImage("/score_bar.png"), 16, 125, 0);
        // Four-digit score. tick caps score at 9999 so it always fits.
        this.drawNumber(g, this.score, 31, 135);
        g.drawImage(this.loadImage("/timer_bar.png"), 0, 130, Graphics.LEFT|Graphics.TOP);
        this.drawTimerBar(g);
        // link draw
        if(this.state == 3) {
            // As in two-player, paint turns the path into bonusScore and clears linePieces once
            // matchTicks reaches 5; tick adds bonusScore when the match completes at 10.
            if(this.matchTicks < 5) {
                for(i = 0; i < this.linePieces.size(); i++) {
                    // In this state every element of linePieces must be a LinePiece, or the cast
                    // fails.
                    LinePiece linePiece = (LinePiece)this.linePieces.elementAt(i);
                    linePiece.draw(g, this.originX, this.originY);
                }
            } else {
                if(this.linePieces.size() != 0) {
                    this.bonusScore = this.linePieces.size() * LINE_SCORE;
                }
                this.linePieces.removeAllElements();
            }
        }
        // effect prompt
        if(this.state == 0 || this.state == 1) {
            //stage number
            g.drawImage(this.loadImage("/item_effect_prompt.png"),64, 16, Graphics.HCENTER|Graphics.TOP);
            if(this.language == LANG_SC) {
                // Stage numbers are shown one-based, so level 0 is Stage 1.
                drawOutlinedText(g, "第" + (this.level + 1) + "关", Font.getDefaultFont(), COLOR_YELLOW, 12077824, 64, 30, Graphics.HCENTER|Graphics.TOP);
            } else if(this.language == LANG_EN) {
                drawOutlinedText(g, "Stage " + (this.level + 1), Font.getDefaultFont(), COLOR_YELLOW, 12077824, 64, 30, Graphics.HCENTER|Graphics.TOP);
            } else if(this.language == LANG_HK || this.language == LANG_TC) {
                drawOutlinedText(g, "第" + (this.level + 1) + "關", Font.getDefaultFont(), COLOR_YELLOW, 12077824, 64, 30, Graphics.HCENTER|Graphics.TOP);
            }
        }
        if(this.state == 7) {
            //resort
            g.drawImage(this.loadImage("/item_effect_prompt.png"), 64, 16, Graphics.HCENTER|Graphics.TOP);
            if(this.language == LANG_SC) {
                drawOutlinedText(g, "重新排序", Font.getDefaultFont(), COLOR_YELLOW, 12077824, 64, 30, Graphics.HCENTER|Graphics.TOP);
            } else if(this.language == LANG_EN) {
                drawOutlinedText(g, "Redeploy", Font.getDefaultFont(), COLOR_YELLOW, 12077824, 64, 30, Graphics.HCENTER|Graphics.TOP);
            } else if(this.language == LANG_HK || this.language == LANG_TC) {
                drawOutlinedText(g, "重新排序", Font.getDefaultFont(), COLOR_YELLOW, 12077824, 64, 30, Graphics.HCENTER|Graphics.TOP);
            }
        }
        // The gain-time prompt shows while a type 13 pair is being removed. The cell is read here
        // before tick clears it at matchTicks 10.
        if(this.state == 3 && this.board[this.secondRow][this.secondCol] == 13) {
            //bonus time
            g.drawImage(this.loadImage("/item_effect_prompt.png"), 64, 16, Graphics.HCENTER|Graphics.TOP);
            if(this.language == LANG_SC) {
                drawOutlinedText(g, "奖励时间", Font.getDefaultFont(), COLOR_YELLOW, 12077824, 64, 30, Graphics.HCENTER|Graphics.TOP);
            } else if(this.language == LANG_EN) {
                drawOutlinedText(g, "Gain Time", Font.getDefaultFont(), COLOR_YELLOW, 12077824, 64, 30, Graphics.HCENTER|Graphics.TOP);
            } else if(this.language == LANG_HK || this.language == LANG_TC) {
                drawOutlinedText(g, "獎勵時間", Font.getDefaultFont(), COLOR_YELLOW, 12077824, 64, 30, Graphics.HCENTER|Graphics.TOP);
            }
        }

        // bug draw
        if(this.state == 0 || this.state == 1 || this.state == 2 || this.state == 7 || this.state == 8) {
            g.drawRegion(this.loadImage("/bug.png"), 0, 0, bugWidth, bugHeight, Sprite.TRANS_NONE, this.bugX, this.bugY, 0);
        }  else if(this.state == 3) {
            // 连接
            if (this.matchTicks == 1 || this.matchTicks == 2
                    || this.matchTicks == 5 || this.matchTicks == 6) {
                // Bug frames follow the same matchTicks pattern as in two-player.
                g.drawRegion(this.loadImage("/bug.png"), bugWidth,
                        0, bugWidth, bugHeight, Sprite.TRANS_NONE, this.bugX,
                        this.bugY, 0);
            } else if (this.matchTicks == 3 || this.matchTicks == 4
                    || this.matchTicks == 7 || this.matchTicks == 8) {
                g.drawRegion(this.loadImage("/bug.png"), 2 * bugWidth,
                        0, bugWidth, bugHeight, Sprite.TRANS_NONE, this.bugX,
                        this.bugY, 0);
            } else {
                g.drawRegion(this.loadImage("/bug.png"), 0, 0, bugWidth,
                        bugHeight, Sprite.TRANS_NONE, this.bugX,
                        this.bugY, 0);
            }
        } else if(this.state == 4) {
            if (this.bugPose == 1 || this.bugPose == 2
                    || this.bugPose == 5 || this.bugPose == 6) {
                g.drawRegion(this.loadImage("/bug.png"), 3*bugWidth, 0, bugWidth, bugHeight, Sprite.TRANS_NONE, this.bugX, this.bugY, 0);
            } else if (this.bugPose == 3 || this.bugPose == 4
                    || this.bugPose == 7 || this.bugPose == 8) {
                g.drawRegion(this.loadImage("/bug.png"), 4*bugWidth, 0, bugWidth, bugHeight, Sprite.TRANS_NONE, this.bugX, this.bugY, 0);
            } else {
                g.drawRegion(this.loadImage("/bug.png"), 0, 0, bugWidth, bugHeight, Sprite.TRANS_NONE, this.bugX, this.bugY, 0);
            }
        } else if(this.state == 5) {
            //success
            if(this.animIndex == 0 || this.animIndex == 2) {
                g.drawRegion(this.loadImage("/bug.png"), bugWidth, 0, bugWidth, bugHeight, Sprite.TRANS_NONE, this.bugX, this.bugY, 0);
            } else {
                g.drawRegion(this.loadImage("/bug.png"), 2*bugWidth, 0, bugWidth, bugHeight, Sprite.TRANS_NONE, this.bugX, this.bugY, 0);
            }
        } else if(this.state == 20) {
            //pause
            if (this.animTicks < 0 || this.animTicks > 8) {
                // Pause blinks frame 5 only when animTicks is 9.
                g.drawRegion(this.loadImage("/bug.png"), 5*bugWidth, 0, bugWidth, bugHeight, Sprite.TRANS_NONE, this.bugX, this.bugY, 0);
            } else {
                g.drawRegion(this.loadImage("/bug.png"), 0, 0, bugWidth, bugHeight, Sprite.TRANS_NONE, this.bugX, this.bugY, 0);
            }
        } else if(this.state == 6) {
            //fail
            if(this.blinkFrame == 0) {
                g.drawRegion(this.loadImage("/bug.png"), 6*bugWidth, 0, bugWidth, bugHeight, Sprite.TRANS_NONE, this.bugX, this.bugY, 0);
            } else {
                g.drawRegion(this.loadImage("/bug.png"), 7*bugWidth, 0, bugWidth, bugHeight, Sprite.TRANS_NONE, this.bugX, this.bugY, 0);
            }
        }
    }

	/**
	 * Single-player step, run once per loop frame while screenState is 1. States 0 and 1 run the
	 * reveal, 2 runs the clock, 3 and 4 finish a match or a miss, 7 reshuffles, 8 reveals an item,
	 * and 5, 6 and 20 only animate.
	 */
	private void tick() {
		if (state == 0) {
			if (frameTicks >= 1) {
				frameTicks = 0;
				introTicks++;
				if (introTicks >= 15) {
					introTicks = 0;
					state = 1;
				}
			}
			return;
		}
		if (state == 1) {
			if (frameTicks >= 1) {
				frameTicks = 0;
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
			if (midlet.hidden) {
				// A hidden MIDlet pauses through the normal -6 key path of handleGameKey.
				keyPressed(-6);
				return;
			}
			// timerTicks counts ticks; every countdownInterval ticks the timer drops by one, and
			// at zero the level is lost.
			timerTicks++;
			// The clock only runs in state 2, so animations cost no time. timerValue reaches 0
			// after 100 steps and the level is lost one step later, so level 0 (interval 6) lasts
			// 101 × 6 = 606 frames, about 42 s.
			if (timerTicks >= countdownInterval) {
				timerTicks = 0;
				if (timerValue > 0) {
					timerValue--;
				} else {
					state = 6;
					playMusic("/failed.mid");
				}
			}
			animTick++;
			if (animTick >= blinkInterval) {
				animTick = 0;
				blinkToggle = blinkToggle != 0 ? 0 : 1;
			}
			return;
		}
		if (state == 3) {
			// matched pair: after the animation, remove it from the board
			if (frameTicks >= 1) {
				frameTicks = 0;
				matchTicks++;
				if (matchTicks >= 10) {
					// The type is read before the cells are cleared. The pair's positions leave
					// tilePositions, so hasPairLeft ignores them.
					int tileId = board[firstRow][firstCol];
					Vector positions = (Vector) tilePositions.get(new Integer(tileId));
					if (positions != null) {
						for (int j = 0; j < positions.size(); j++) {
							GridPosition pos = (GridPosition) positions.elementAt(j);
							if ((pos.x == firstCol && pos.y == firstRow) || (pos.x == secondCol && pos.y == secondRow)) {
								positions.removeElement(pos);
								j--;
							}
						}
					}
					boolean bonusMatched = false;
					// Types 1 to 12 score 2 plus bonusScore, capped at 9999 so drawNumber's four
					// digits still hold it. Higher types score nothing and set bonusMatched. Type 13
					// also adds 20 to timerValue, capped at 100.
					if (board[firstRow][firstCol] <= 12) {
						score += 2 + bonusScore;
						if (score > 9999) {
							score = 9999;
						}
					} else {
						bonusMatched = true;
						// An item match restarts the item gap from the current clock.
						progressMax = timerValue;
						if (board[firstRow][firstCol] == 13) {
							// From 90 the clock goes to 100, not 110.
							timerValue += 20;
							if (timerValue > 100) {
								timerValue = 100;
							}
						}
					}
					board[firstRow][firstCol] = 0;
					board[secondRow][secondCol] = 0;
					activeTiles -= 2;
					// The level is won only when every tile is gone, items included.
					if (activeTiles == 0) {
						firstCol = -1;
						firstRow = -1;
						hintCol1 = -1;
						hintRow1 = -1;
						hintCol2 = -1;
						hintRow2 = -1;
						frameTicks = 0;
						state = 5;
						playMusic("/success.mid");
						// The next level to resume is stored as one byte. At level 99 it stays 99,
						// which fits in a byte.
						if (level == 99) {
							savedLevel = 99;
						} else {
							savedLevel = level + 1;
						}
						try {
							// Record 2 is written with the store opened without create. A failure
							// is printed and play continues.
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
					} else if (progressMax - timerValue >= minMatchGap && hintCol1 != -1) {
						// Once the clock has fallen minMatchGap points since progressMax, the
						// previous ordinary match's empty cells get a type 13 pair. Level 0 needs
						// 30 points: 30 × 6 = 180 frames, about 12.6 s.
						board[hintRow1][hintCol1] = 13;
						board[hintRow2][hintCol2] = 13;
						state = 8;
						activeTiles += 2;
						// -1 blocks further items until this one is matched.
						progressMax = -1;
						positions = (Vector) tilePositions.get(new Integer(13));
						if (positions == null) {
							tilePositions.put(new Integer(13), new Vector());
						}
						positions = (Vector) tilePositions.get(new Integer(13));
						positions.addElement(new GridPosition(hintCol1, hintRow1));
						positions.addElement(new GridPosition(hintCol2, hintRow2));
						firstCol = -1;
						firstRow = -1;
						hintCol1 = -1;
						hintRow1 = -1;
						hintCol2 = -1;
						hintRow2 = -1;
					} else {
						if (!bonusMatched) {
							hintCol1 = firstCol;
							hintRow1 = firstRow;
							hintCol2 = secondCol;
							hintRow2 = secondRow;
						}
						firstCol = -1;
						firstRow = -1;
						// Play continues only if a connectable pair remains; otherwise state 7
						// reshuffles.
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
			if (frameTicks >= 1) {
				frameTicks = 0;
				bugPose++;
				if (bugPose >= 10) {
					bugPose = 0;
					firstCol = -1;
					firstRow = -1;
					// A miss costs nothing but the ten frames of the bug animation.
					state = 2;
				}
			}
			return;
		}
		if (state == 7) {
			if (frameTicks >= 1) {
				frameTicks = 0;
				animStep++;
				// Reshuffles at step 5, while the tiles are drawn covered, and repeats until a
				// pair exists.
				if (animStep == 5) {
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
		// States 5, 8, 20 and 6 step at half rate as in update; 8 returns to state 2 after five
		// steps.
		if (state == 5) {
			if (frameTicks >= 2) {
				frameTicks = 0;
				animIndex++;
				if (animIndex >= 4) {
					animIndex = 0;
				}
			}
			return;
		}
		if (state == 8) {
			if (frameTicks >= 2) {
				frameTicks = 0;
				blockVariant++;
				if (blockVariant >= 5) {
					blockVariant = 0;
					state = 2;
				}
			}
			return;
		}
		if (state == 20) {
			if (frameTicks >= 2) {
				frameTicks = 0;
				animTicks++;
				if (animTicks >= 10) {
					animTicks = 0;
				}
			}
			return;
		}
		if (state == 6) {
			if (frameTicks >= 2) {
				frameTicks = 0;
				blinkFrame++;
				if (blinkFrame >= 2) {
					blinkFrame = 0;
				}
			}
			return;
		}
	}

	/**
	 * Intro painter driven by introStep, which advanceIntro raises. It shows snail frames and two
	 * clouds that alternate, then slide apart and stay where they stop.
	 */
	private void drawIntro(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 128, 160);
		g.drawImage(loadImage("/face.png"), 0, 0, 0);
		if (introStep <= 8) {
			// The snail frame comes from introStep: 44-pixel slices at x 0, 88 or 44.
			g.drawRegion(loadImage("/snail.png"), 0, 0, 44, 36, 0, 44, 78, 20);
		} else if (introStep == 15 || introStep == 20) {
			g.drawRegion(loadImage("/snail.png"), 88, 0, 44, 36, 0, 44, 78, 20);
		} else {
			g.drawRegion(loadImage("/snail.png"), 44, 0, 44, 36, 0, 44, 78, 20);
		}
		// Each cloud pair is symmetric about x 64. The first cloud is anchored TOP | RIGHT at
		// cloudX; the second is mirrored (transform 2, TRANS_MIRROR) and anchored TOP | LEFT at
		// 128 - cloudX. For a 92-pixel-wide image at 87, they span -5 to 87 and 41 to 133.
		if (introStep == 0 || introStep == 2 || introStep == 4) {
			g.drawImage(loadImage("/cloud.png"), cloudX, 72, 24);
			g.drawRegion(loadImage("/cloud.png"), 0, 0, 92, 50, 2, 128 - cloudX, 72, 20);
		} else if (introStep == 1 || introStep == 3 || introStep == 5) {
			// Odd steps 1, 3 and 5 swap in the narrower cloud_2 pair, which spans 1 to 73 and 55
			// to 127 for a 72-pixel-wide image.
			g.drawImage(loadImage("/cloud_2.png"), 73, 72, 24);
			g.drawRegion(loadImage("/cloud_2.png"), 0, 0, 72, 50, 2, 55, 72, 20);
		} else {
			if (introStep >= 6 && introStep <= 12) {
				// Steps 6 to 12 slide the pair outward by 5 pixels per paint. From step 13 on, the
				// pair is drawn where it stopped.
				cloudX -= 5;
			} else if (introStep < 13) {
				return;
			}
			g.drawImage(loadImage("/cloud.png"), cloudX, 72, 24);
			g.drawRegion(loadImage("/cloud.png"), 0, 0, 92, 50, 2, 128 - cloudX, 72, 20);
		}
	}

	/**
	 * Advances one intro step every two frames. At 28 steps (56 frames, about 3.9 s) the language
	 * screen takes over.
	 */
	private void advanceIntro() {
		if (frameTicks >= 2) {
			frameTicks = 0;
			introStep++;
			if (introStep >= 28) {
				screenState = -2;
			}
		}
	}

	/**
	 * Returns true as soon as any two positions of one type, among types 1 to 16, can be linked.
	 * Even with showLine false, canConnect empties linePieces, so callers cannot rely on
	 * linePieces after this call.
	 */
	private boolean hasPairLeft() {
		for (int i = 0; i < 16; i++) {
			Vector positions = (Vector) tilePositions.get(new Integer(i + 1));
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
		// Grows the prefix one character at a time and keeps the longest one that fits in
		// maxWidth. Empty input returns "" with no ellipsis.
		while (pos <= sourceString.length()) {
			clipped = sourceString.substring(0, pos);
			if (font.stringWidth(clipped) > maxWidth) {
				clipped = sourceString.substring(0, pos - 1);
				break;
			}
			pos++;
		}
		// An ellipsis is added only when trimAppend is set and the text was cut, and the result
		// can then be wider than maxWidth.
		if (trimAppend & (clipped.length() < sourceString.length()))
			return clipped + "...";
		return clipped;
	}

	/**
	 * Draws the text four times in strokeCol, one pixel left, right, up and down, then once in
	 * fillCol on top, which gives a one-pixel outline. The font and the fill colour stay set on g.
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

	/**
	 * Fills w by h, then draws edges at x + w and y + h, so the frame covers w + 1 by h + 1
	 * pixels. The bottom-right colour is drawn last and takes the corners (x + w, y) and (x, y +
	 * h).
	 */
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

	/**
	 * Left soft-key label, anchored BOTTOM | LEFT (36) at (1, 158). drawFooter draws the matching
	 * right-hand label.
	 */
	private void drawTitle(String text, Graphics g) {
		drawOutlinedText(g, text, Font.getDefaultFont(), 0x2EC6FF, 0x1A73, 1, 158, 36);
	}

	/**
	 * Glyphs come from char.png, 11 by 15 pixels each. Codes from 'A' upward map to frames 0 and
	 * up, digits map to 26 to 35, and anything below '0' leaves an 11-pixel gap. 'C' is frame 2
	 * and '7' is frame 33.
	 */
	private void drawLetters(Graphics g, String text, int x, int y) {
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch >= 65) {
				g.drawRegion(loadImage("/char.png"), (ch - 65) * 11, 0, 11, 15, 0, x, y, 0);
			} else if (ch >= 48) {
				g.drawRegion(loadImage("/char.png"), (ch - 48 + 26) * 11, 0, 11, 15, 0, x, y, 0);
			}
			x += 11;
		}
	}

	/**
	 * Uses the highlighted set, frame (c - 'A') + 36. Characters below 'A' only advance x.
	 */
	private void drawUpperLetters(Graphics g, String s, int x, int y) {
		int i = 0;

		while (i < s.length()) {
			char c = s.charAt(i);

			if (c >= 'A') {
				Image img = this.loadImage("/char.png");
				g.drawRegion(img, (c - 65 + 36) * 11, 0, 11, 15, 0, x, y, 0);
			}

			x += 11;
			i++;
		}
	}

	/**
	 * Peer mini-map from boardData: one 2 by 2 dot per occupied cell on a 3-pixel pitch, white for
	 * ordinary tiles and red for items. Cell (row 2, column 4) lands at (x + 12, y + 6).
	 */
	private void drawBoard(Graphics g, int x, int y) {
		for (int row = 0; row < gridHeight - 2; row++) {
			for (int col = 0; col < gridWidth - 2; col++) {
				byte cell = boardData[row * (gridWidth - 2) + col];
				if (cell != 0) {
					if (cell == 1) {
						g.setColor(COLOR_WHITE);
					} else {
						g.setColor(0xFF0000);
					}
					g.fillRect(x + col * 3, y + row * 3, 2, 2);
				}
			}
		}
	}


	private void drawFooter(String title, Graphics g) {
		drawOutlinedText(g, title, Font.getDefaultFont(), 0x2EC6FF, 0x1A73, 126, 158, 40);
	}

	/**
	 * Draws exactly four digits, 8 pixels apart, using 7-pixel frames of number.png, so 305 shows
	 * as 0305. A value of 10000 or more would select a frame past 9, which the 9999 cap on score
	 * prevents.
	 */
	private void drawNumber(Graphics g, int i, int x, int y) {
		g.drawRegion(loadImage("/number.png"), i / 1000 * 7, 0, 7, 9, 0, x, y, 0);
		g.drawRegion(loadImage("/number.png"), i % 1000 / 100 * 7, 0, 7, 9, 0, x + 8, y, 0);
		g.drawRegion(loadImage("/number.png"), i % 100 / 10 * 7, 0, 7, 9, 0, x + 16, y, 0);
		g.drawRegion(loadImage("/number.png"), i % 10 * 7, 0, 7, 9, 0, x + 24, y, 0);
	}

	private void drawTimerBar(Graphics g) {
		// timerValue runs from 0 to 100, giving 0 to 101 pixels; 50 gives 50. The top rows start
		// further right to round off the bar's left end.
		int barWidth = timerValue * 101 / 100;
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

	/**
	 * Returns the cached image or loads it. A failed load prints the path and returns null without
	 * caching, so each later call tries again.
	 */
	public static Image loadImage(String resourcePath) {
		Image img = (Image) imageCache.get(resourcePath);
		if (img == null) {
			try {
				img = Image.createImage(resourcePath);
			} catch (Exception e) {
				System.out.println("Can't fetch image:" + resourcePath);
				e.printStackTrace();
			}
		}
		if (img != null) {
			imageCache.put(resourcePath, img);
		}
		return img;
	}

	/**
	 * Sets the flag that tick and update check in order to pause play.
	 */
	public final void hideNotify() {
		midlet.hidden = true;
	}

	/**
	 * Builds a fresh board with tiles only in the inner cells and records each tile in
	 * tilePositions; the callers clear tilePositions first. With the 8 by 8 grid and level 0's
	 * four kinds: 36 cells, 36 / 4 / 2 = 4 rounds place 32 tiles, and 2 random pairs fill the last
	 * 4.
	 */
	private void buildBoard() {
		board = new int[gridHeight][gridWidth];
		// allCells lists the free inner cells. Each placement removes one, so Math.abs(nextInt() %
		// size) indexes a cell that is still free.
		Vector allCells = new Vector((gridWidth - 2) * (gridHeight - 2));
		for (int i = 1; i < gridWidth - 1; i++) {
			for (int j = 1; j < gridHeight - 1; j++) {
				allCells.addElement(new GridPosition(i, j));
			}
		}
		activeTiles = allCells.size();
		// remainingPairs starts at the tile count, the same unit in which update subtracts 2.
		remainingPairs = activeTiles;
		// First every type gets whole pairs, then the leftover cells get pairs of random types.
		// With gridWidth 10, gridHeight 8 and tileKinds 10 there are 8*6=48 cells: 2 rounds place
		// 40 tiles, and 4 random pairs fill the last 8.
		int rounds = allCells.size() / tileKinds / 2;
		for (int r = 0; r < rounds; r++) {
			for (int tile = 0; tile < tileKinds; tile++) {
				int idx1 = Math.abs(random.nextInt() % allCells.size());
				GridPosition p1 = (GridPosition) allCells.elementAt(idx1);
				allCells.removeElementAt(idx1);
				board[p1.y][p1.x] = tile + 1;
				Vector bucket = (Vector) tilePositions.get(new Integer(tile + 1));
				if (bucket == null) {
					tilePositions.put(new Integer(tile + 1), new Vector());
				}
				bucket = (Vector) tilePositions.get(new Integer(tile + 1));
				bucket.addElement(p1);
				int idx2 = Math.abs(random.nextInt() % allCells.size());
				GridPosition p2 = (GridPosition) allCells.elementAt(idx2);
				allCells.removeElementAt(idx2);
				board[p2.y][p2.x] = tile + 1;
				bucket.addElement(p2);
			}
		}
		// Leftover cells get random types in pairs, so every type keeps an even count. An odd
		// leftover cell would stay empty.
		int remaining = allCells.size();
		for (int k = 0; k < remaining / 2; k++) {
			int tile = Math.abs(random.nextInt() % tileKinds);
			int idx1 = Math.abs(random.nextInt() % allCells.size());
			GridPosition p1 = (GridPosition) allCells.elementAt(idx1);
			allCells.removeElementAt(idx1);
			board[p1.y][p1.x] = tile + 1;
			Vector bucket = (Vector) tilePositions.get(new Integer(tile + 1));
			if (bucket == null) {
				tilePositions.put(new Integer(tile + 1), new Vector());
			}
			bucket = (Vector) tilePositions.get(new Integer(tile + 1));
			bucket.addElement(p1);
			int idx2 = Math.abs(random.nextInt() % allCells.size());
			GridPosition p2 = (GridPosition) allCells.elementAt(idx2);
			allCells.removeElementAt(idx2);
			board[p2.y][p2.x] = tile + 1;
			bucket.addElement(p2);
		}
	}

	/**
	 * Dispatches to the handler for screenState. The language screen is checked first and can only
	 * move to -1, which none of the later branches handle, so each key reaches one handler.
	 */
	public final void keyPressed(int keyCode) {
		if (screenState == -2) {
			handleLanguageKey(keyCode);
		}
		if (screenState == 0) {
			handleMainMenuKey(keyCode);
		} else if (screenState == 101) {
			handleContinueKey(keyCode);
		} else if (screenState == 4) {
			handleHelpKey(keyCode);
		} else if (screenState == 5) {
			handleAboutKey(keyCode);
		} else if (screenState == 7) {
			handleSoundKey(keyCode);
		} else if (screenState == 3) {
			handleRankKey(keyCode);
		} else if (screenState == 2) {
			handleBluetoothMenuKey(keyCode);
		} else if (screenState == GAME_AS_SERVER_SCREEN) {
			handleHostingKey(keyCode);
		} else if (screenState == SEARCHING_SCREEN) {
			handleSearchingKey(keyCode);
		} else if (screenState == 221) {
			handleRoomListKey(keyCode);
		} else if (screenState == CONNECTING_SCREEN) {
			handleConnectKey(keyCode);
		} else if (screenState == 211) {
			handleHostStartKey(keyCode);
		} else if (screenState == 24) {
			handleTwoPlayerKey(keyCode);
		} else if (screenState == 31) {
			handleNameEntryKey(keyCode);
		} else if (screenState == 1) {
			handleGameKey(keyCode);
		}
	}

    /**
     * Runs once from the loop at screenState -1. It preloads images into the cache, creates the
     * help object for the chosen language, reads or creates the Game Setting store, and always
     * ends on the main menu, even after an exception.
     */
    private void loadResources() {
        try {
            loadImage("/bg_upper.png");
            loadImage("/bg_main_2.png");
            loadImage("/bug.png");
            loadImage("/block.png");
            loadImage("/timer_bar.png");
            loadImage("/number.png");
            loadImage("/item_effect_prompt.png");
            loadImage("/dialog_board.png");
            loadImage("/score_bar.png");
            loadImage("/bg_main.png");
            loadImage("/menu_btn.png");
            loadImage("/clock.png");
            // language: 0 English, 1 simplified, 2 traditional, 3 Hong Kong
            if (this.language == LANG_SC) {
                loadImage("/success.png");
                loadImage("/pausing.png");
                loadImage("/failed.png");
                loadImage("/menu_char.png");
                loadImage("/button.png");
                loadImage("/menu_title.png");
                this.simplifiedHelp = new HelpScreenSimplified();
            } else if (this.language == LANG_EN) {
                loadImage("/en_success.png");
                loadImage("/en_pausing.png");
                loadImage("/en_failed.png");
                loadImage("/en_menu_char.png");
                loadImage("/en_button.png");
                loadImage("/en_continue.png");
                loadImage("/en_menu_title.png");
                this.englishHelp = new HelpScreen();
            } else if (this.language == LANG_HK) {
                loadImage("/hk_success.png");
                loadImage("/hk_pausing.png");
                loadImage("/hk_failed.png");
                loadImage("/hk_menu_char.png");
                loadImage("/hk_button.png");
                loadImage("/hk_menu_title.png");
                this.cantoneseHelp = new HelpScreenCantonese();
            } else if (this.language == LANG_TC) {
                loadImage("/hk_success.png");
                loadImage("/hk_pausing.png");
                loadImage("/hk_failed.png");
                loadImage("/tc_menu_char.png");
                loadImage("/hk_button.png");
                loadImage("/hk_menu_title.png");
                this.traditionalHelp = new HelpScreenTraditional();
            }
            // On a new store the two addRecord calls get IDs 1 and 2, the record numbers used for
            // sound and saved level everywhere else.
            this.recordStore = RecordStore.openRecordStore("Game Setting", true);
            if (this.recordStore.getNumRecords() == 0) {
                this.recordStore.addRecord(new byte[] { 1 }, 0, 1);
                this.recordStore.addRecord(new byte[] { 0 }, 0, 1);
            } else {
                // Any non-zero first byte means sound on; on a first run soundEnabled keeps its
                // field default of true, the same as the 1 that is written.
                this.soundEnabled = (this.recordStore.getRecord(1)[0] != 0);
                // savedLevel is the byte as written by tick or handleContinueKey, 0 to 99.
                this.savedLevel = this.recordStore.getRecord(2)[0];
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                this.recordStore.closeRecordStore();
            } catch (Exception ex) {}
        }
        this.screenState = 0;
    }

    // Checks whether the two tiles can be linked by a path with at most two turns;
    // when showLine is set, the pieces of that path are collected in linePieces.
    private boolean canConnect(int col1, int row1, int col2, int row2, boolean showLine)
    {
        // clear is reused by every sub-check and is reset before each one. The initial true value
        // only matters for the first straight-run test.
        boolean clear = true;

        // Different types never link. Callers pass occupied cells.
        if(board[row1][col1] != board[row2][col2]) return false;

        // linePieces is emptied on every call that gets past the type check, even with showLine
        // false.
        linePieces.removeAllElements();
        // Orthogonal neighbours link directly, with no line to draw.
        if((col1 == col2 && (row1 == row2 + 1 || row1 == row2 - 1)) || (row1 == row2 && (col1 == col2 + 1 || col1 == col2 - 1)))
        {
            linePieces.removeAllElements();
            return true;
        }

        // Same column: a straight run first, then a detour through a column to the left, then
        // through one to the right, each a U-shaped path with two turns.
        if(col1 == col2)
        {
            // The cells strictly between the two rows must be empty for a straight link.
            for(int i = Math.min(row1, row2) + 1; i < Math.max(row1, row2); i++)
                if(board[i][col1] != 0)
                {
                    clear = false;
                    break;
                }

            if(clear)
            {
                if(showLine)
                    for(int i = Math.min(row1, row2) + 1; i < Math.max(row1, row2); i++) linePieces.addElement(new LinePiece(col1 - 1, i - 1, 2));
                return true;
            }

            // j walks left while both rows are empty at j, so the horizontal arms are known to be
            // clear. Column 0 is the empty border, which lets the path pass outside the tiles.
            // Pieces use (column - 1, row - 1), so column 0 maps to -1, one cell left of originX.
            for(int j = col1 - 1; j >= 0 && (board[row1][j] == 0 && board[row2][j] == 0); j--)
            {
                clear = true;
                for(int k = Math.min(row1, row2) + 1; k < Math.max(row1, row2); k++)
                    if(board[k][j] != 0)
                    {
                        clear = false;
                        break;
                    }

                if(clear)
                {
                    if(showLine)
                    {
                        // Two corner pieces where the path turns at column j, the vertical run
                        // between them, and horizontal pieces on both rows between j and col1.
                        linePieces.addElement(new LinePiece(j - 1, Math.min(row1, row2) - 1, 6));
                        linePieces.addElement(new LinePiece(j - 1, Math.max(row1, row2) - 1, 4));

                        for(int i = Math.min(row1, row2) + 1; i < Math.max(row1, row2); i++) linePieces.addElement(new LinePiece(j - 1, i - 1, 2));

                        for(int l = j + 1; l < col1; l++)
                        {
                            linePieces.addElement(new LinePiece(l - 1, row1 - 1, 1));
                            linePieces.addElement(new LinePiece(l - 1, row2 - 1, 1));
                        }
                    }
                    return true;
                }
            }

            // Same search to the right, up to the border column gridWidth - 1.
            for(int col = col1 + 1; col <= gridWidth - 1 && (board[row1][col] == 0 && board[row2][col] == 0); col++)
            {
                clear = true;
                for(int row = Math.min(row1, row2) + 1; row < Math.max(row1, row2); row++)
                    if(board[row][col] != 0)
                    {
                        clear = false;
                        break;
                    }

                if(clear)
                {
                    if(showLine)
                    {
                        linePieces.addElement(new LinePiece(col - 1, Math.min(row1, row2) - 1, 5));
                        linePieces.addElement(new LinePiece(col - 1, Math.max(row1, row2) - 1, 3));

                        for(int row = Math.min(row1, row2) + 1; row < Math.max(row1, row2); row++) linePieces.addElement(new LinePiece(col - 1, row - 1, 2));

                        for(int c = col1 + 1; c < col; c++)
                        {
                            linePieces.addElement(new LinePiece(c - 1, row1 - 1, 1));
                            linePieces.addElement(new LinePiece(c - 1, row2 - 1, 1));
                        }
                    }
                    return true;
                }
            }

        } else
            if(row1 == row2)
            {
                // Same row: the horizontal version, with detours through rows above and then
                // below.
                for(int k = Math.min(col1, col2) + 1; k < Math.max(col1, col2); k++)
                    if(board[row1][k] != 0)
                    {
                        clear = false;
                        break;
                    }

                if(clear)
                {
                    if(showLine)
                        for(int c = Math.min(col1, col2) + 1; c < Math.max(col1, col2); c++) linePieces.addElement(new LinePiece(c - 1, row1 - 1, 1));
                    return true;
                }

                // Rows above row1, scanned while both columns are empty there; row 0 is the
                // border.
                for(int row = row1 - 1; row >= 0 && (board[row][col1] == 0 && board[row][col2] == 0); row--)
                {
                    clear = true;
                    for(int col = Math.min(col1, col2) + 1; col < Math.max(col1, col2); col++)
                        if(board[row][col] != 0)
                        {
                            clear = false;
                            break;
                        }

                    if(clear)
                    {
                        if(showLine)
                        {
                            linePieces.addElement(new LinePiece(Math.min(col1, col2) - 1, row - 1, 6));
                            linePieces.addElement(new LinePiece(Math.max(col1, col2) - 1, row - 1, 5));

                            for(int col = Math.min(col1, col2) + 1; col < Math.max(col1, col2); col++) linePieces.addElement(new LinePiece(col - 1, row - 1, 1));

                            for(int r = row + 1; r < row1; r++)
                            {
                                linePieces.addElement(new LinePiece(col1 - 1, r - 1, 2));
                                linePieces.addElement(new LinePiece(col2 - 1, r - 1, 2));
                            }
                        }
                        return true;
                    }
                }

                // Rows below, down to the border row gridHeight - 1.
                for(int row = row1 + 1; row <= gridHeight - 1 && (board[row][col1] == 0 && board[row][col2] == 0); row++)
                {
                    clear = true;
                    for(int col = Math.min(col1, col2) + 1; col < Math.max(col1, col2); col++)
                        if(board[row][col] != 0)
                        {
                            clear = false;
                            break;
                        }

                    if(clear)
                    {
                        if(showLine)
                        {
                            linePieces.addElement(new LinePiece(Math.min(col1, col2) - 1, row - 1, 4));
                            linePieces.addElement(new LinePiece(Math.max(col1, col2) - 1, row - 1, 3));

                            for(int col = Math.min(col1, col2) + 1; col < Math.max(col1, col2); col++)
                                linePieces.addElement(new LinePiece(col - 1, row - 1, 1));

                            for(int r = row1 + 1; r < row; r++)
                            {
                                linePieces.addElement(new LinePiece(col1 - 1, r - 1, 2));
                                linePieces.addElement(new LinePiece(col2 - 1, r - 1, 2));
                            }
                        }
                        return true;
                    }
                }

            } else
            {
                // Different row and column: first look for a vertical connector column j. The path
                // runs along row1 to j, vertically to row2, and along row2 to col2.
                if(col1 < col2)
                {
                    // The scan stops at the first column past col1 where row1 is blocked, since
                    // the row1 arm cannot pass it.
                    for(int j = col1; j <= gridWidth - 1; j++)
                        if((j == col1 && board[row2][j] == 0) || (j == col2 && board[row1][j] == 0) || (board[row1][j] == 0 && board[row2][j] == 0))
                        {
                            clear = true;
                            // In connector column j, the cells strictly between the two rows must
                            // be empty.
                            for(int row = Math.min(row1, row2) + 1; row < Math.max(row1, row2); row++)
                                if(board[row][j] != 0)
                                {
                                    clear = false;
                                    break;
                                }

                            if(clear)
                            {
                                // j == col2 is the single-turn path: along row1 to the second
                                // tile's column, then straight up or down to it.
                                if(j == col2)
                                {
                                    if(showLine)
                                    {
                                        if(row1 < row2) linePieces.addElement(new LinePiece(j - 1, row1 - 1, 5));
                                        else linePieces.addElement(new LinePiece(j - 1, row1 - 1, 3));

                                        for(int k = Math.min(row1, row2) + 1; k < Math.max(row1, row2); k++)
                                            linePieces.addElement(new LinePiece(j - 1, k - 1, 2));

                                        for(int i = col1 + 1; i < j; i++) linePieces.addElement(new LinePiece(i - 1, row1 - 1, 1));
                                    }
                                    return true;
                                }
                                clear = true;
                                // The row2 arm from j to col2 must be clear, not counting col2
                                // itself.
                                for(int l = Math.min(j, col2) + 1; l < Math.max(j, col2); l++)
                                    if(l != col2 && board[row2][l] != 0)
                                    {
                                        clear = false;
                                        break;
                                    }

                                if(clear)
                                {
                                    if(showLine)
                                    {
                                        if(row1 < row2)
                                        {
                                            if(j != col1) linePieces.addElement(new LinePiece(j - 1, row1 - 1, 5));
                                            if(col2 < j) linePieces.addElement(new LinePiece(j - 1, row2 - 1, 3));
                                            else linePieces.addElement(new LinePiece(j - 1, row2 - 1, 4));
                                        } else
                                        {
                                            if(col2 < j) linePieces.addElement(new LinePiece(j - 1, row2 - 1, 5));
                                            else linePieces.addElement(new LinePiece(j - 1, row2 - 1, 6));
                                            if(col1 != j) linePieces.addElement(new LinePiece(j - 1, row1 - 1, 3));
                                        }

                                        for(int row = Math.min(row1, row2) + 1; row < Math.max(row1, row2); row++)
                                            linePieces.addElement(new LinePiece(j - 1, row - 1, 2));

                                        for(int c = Math.min(j, col1) + 1; c < Math.max(j, col1); c++)
                                            linePieces.addElement(new LinePiece(c - 1, row1 - 1, 1));

                                        for(int c = Math.min(j, col2) + 1; c < Math.max(j, col2); c++)
                                            linePieces.addElement(new LinePiece(c - 1, row2 - 1, 1));
                                    }
                                    return true;
                                }
                            }
                        } else
                            if(j != col1 && board[row1][j] != 0) break;

                    // Connector columns to the left of col1, with the same checks.
                    for(int col = col1 - 1; col >= 0; col--)
                        if((col == col1 && board[row2][col] == 0) || (col == col2 && board[row1][col] == 0) || (board[row1][col] == 0 && board[row2][col] == 0))
                        {
                            clear = true;
                            for(int row = Math.min(row1, row2) + 1; row < Math.max(row1, row2); row++)
                                if(board[row][col] != 0)
                                {
                                    clear = false;
                                    break;
                                }

                            if(clear)
                            {
                                clear = true;
                                for(int c = Math.min(col, col2) + 1; c < Math.max(col, col2); c++)
                                    if(c != col2 && board[row2][c] != 0)
                                    {
                                        clear = false;
                                        break;
                                    }

                                if(clear)
                                {
                                    if(showLine)
                                    {
                                        if(row1 < row2)
                                        {
                                            linePieces.addElement(new LinePiece(col - 1, row1 - 1, 6));
                                            linePieces.addElement(new LinePiece(col - 1, row2 - 1, 4));
                                        } else
                                        {
                                            linePieces.addElement(new LinePiece(col - 1, row2 - 1, 6));
                                            linePieces.addElement(new LinePiece(col - 1, row1 - 1, 4));
                                        }

                                        for(int row = Math.min(row1, row2) + 1; row < Math.max(row1, row2); row++)
                                            linePieces.addElement(new LinePiece(col - 1, row - 1, 2));

                                        for(int c = Math.min(col, col1) + 1; c < Math.max(col, col1); c++)
                                            linePieces.addElement(new LinePiece(c - 1, row1 - 1, 1));

                                        for(int c = Math.min(col, col2) + 1; c < Math.max(col, col2); c++)
                                            linePieces.addElement(new LinePiece(c - 1, row2 - 1, 1));
                                    }
                                    return true;
                                }
                            }
                        } else
                            if(col != col1 && board[row1][col] != 0) break;

                } else
                    if(col1 > col2)
                    {
                        // Mirror of the col1 < col2 case: scan left from col1 first, then right.
                        for(int col = col1; col >= 0; col--)
                            if((col == col1 && board[row2][col] == 0) || (col == col2 && board[row1][col] == 0) || (board[row1][col] == 0 && board[row2][col] == 0))
                            {
                                clear = true;
                                for(int row = Math.min(row1, row2) + 1; row < Math.max(row1, row2); row++)
                                    if(board[row][col] != 0)
                                    {
                                        clear = false;
                                        break;
                                    }

                                if(clear)
                                {
                                    if(col == col2)
                                    {
                                        if(showLine)
                                        {
                                            if(row1 < row2) linePieces.addElement(new LinePiece(col - 1, row1 - 1, 6));
                                            else linePieces.addElement(new LinePiece(col - 1, row1 - 1, 4));

                                            for(int row = Math.min(row1, row2) + 1; row < Math.max(row1, row2); row++)
                                                linePieces.addElement(new LinePiece(col - 1, row - 1, 2));

                                            for(int c = col + 1; c < col1; c++) linePieces.addElement(new LinePiece(c - 1, row1 - 1, 1));
                                        }
                                        return true;
                                    }
                                    clear = true;
                                    for(int l = Math.min(col, col2) + 1; l < Math.max(col, col2); l++)
                                        if(l != col2 && board[row2][l] != 0)
                                        {
                                            clear = false;
                                            break;
                                        }

                                    if(clear)
                                    {
                                        if(showLine)
                                        {
                                            if(row1 < row2)
                                            {
                                                if(col != col1) linePieces.addElement(new LinePiece(col - 1, row1 - 1, 6));
                                                if(col2 < col) linePieces.addElement(new LinePiece(col - 1, row2 - 1, 3));
                                                else linePieces.addElement(new LinePiece(col - 1, row2 - 1, 4));
                                            } else
                                            {
                                                if(col2 < col) linePieces.addElement(new LinePiece(col - 1, row2 - 1, 5));
                                                else linePieces.addElement(new LinePiece(col - 1, row2 - 1, 6));
                                                if(col1 != col) linePieces.addElement(new LinePiece(col - 1, row1 - 1, 4));
                                            }

                                            for(int row = Math.min(row1, row2) + 1; row < Math.max(row1, row2); row++)
                                                linePieces.addElement(new LinePiece(col - 1, row - 1, 2));

                                            for(int c = Math.min(col, col1) + 1; c < Math.max(col, col1); c++)
                                                linePieces.addElement(new LinePiece(c - 1, row1 - 1, 1));

                                            for(int c = Math.min(col, col2) + 1; c < Math.max(col, col2); c++)
                                                linePieces.addElement(new LinePiece(c - 1, row2 - 1, 1));
                                        }
                                        return true;
                                    }
                                }
                            } else
                                if(col != col1 && board[row1][col] != 0) break;

                        for(int col = col1 + 1; col <= gridWidth - 1; col++)
                        {
                            if((col == col1 && board[row2][col] == 0) || (col == col2 && board[row1][col] == 0) || (board[row1][col] == 0 && board[row2][col] == 0))
                            {
                                clear = true;
                                for(int row = Math.min(row1, row2) + 1; row < Math.max(row1, row2); row++)
                                    if(board[row][col] != 0)
                                    {
                                        clear = false;
                                        break;
                                    }

                                if(clear)
                                {
                                    clear = true;
                                    for(int c = Math.min(col, col2) + 1; c < Math.max(col, col2); c++)
                                        if(c != col2 && board[row2][c] != 0)
                                        {
                                            clear = false;
                                            break;
                                        }

                                    if(clear)
                                    {
                                        if(showLine)
                                        {
                                            if(row1 < row2)
                                            {
                                                linePieces.addElement(new LinePiece(col - 1, row1 - 1, 5));
                                                linePieces.addElement(new LinePiece(col - 1, row2 - 1, 3));
                                            } else
                                            {
                                                linePieces.addElement(new LinePiece(col - 1, row2 - 1, 5));
                                                linePieces.addElement(new LinePiece(col - 1, row1 - 1, 3));
                                            }

                                            for(int row = Math.min(row1, row2) + 1; row < Math.max(row1, row2); row++)
                                                linePieces.addElement(new LinePiece(col - 1, row - 1, 2));

                                            for(int c = Math.min(col, col1) + 1; c < Math.max(col, col1); c++)
                                                linePieces.addElement(new LinePiece(c - 1, row1 - 1, 1));

                                            for(int c = Math.min(col, col2) + 1; c < Math.max(col, col2); c++)
                                                linePieces.addElement(new LinePiece(c - 1, row2 - 1, 1));
                                        }
                                        return true;
                                    }
                                }
                            } else
                                if(col != col1 && board[row1][col] != 0) break;
                        }

                    }
                // If no connector column works, the same search runs over connector rows. The path
                // leaves along col1 to that row, crosses it horizontally and meets col2.
                if(row1 < row2)
                {
                    for(int row = row1; row <= gridHeight - 1; row++)
                    {
                        // row is the crossing row. At row1 only col2's cell must be empty, at row2
                        // only col1's, and elsewhere both.
                        if((row == row1 && board[row][col2] == 0) || (row == row2 && board[row][col1] == 0) || (board[row][col1] == 0 && board[row][col2] == 0))
                        {
                            clear = true;
                            for(int col = Math.min(col1, col2) + 1; col < Math.max(col1, col2); col++)
                                if(board[row][col] != 0)
                                {
                                    clear = false;
                                    break;
                                }

                            if(clear)
                            {
                                // row == row2 gives the single-turn path: along col1, then across
                                // row2.
                                if(row == row2)
                                {
                                    if(showLine)
                                    {
                                        if(col1 < col2) linePieces.addElement(new LinePiece(col1, row - 1, 4));
                                        else linePieces.addElement(new LinePiece(col1, row - 1, 3));

                                        for(int col = Math.min(col1, col2) + 1; col < Math.max(col1, col2); col++)
                                            linePieces.addElement(new LinePiece(col - 1, row - 1, 1));

                                        for(int r = row1 + 1; r < row; r++) linePieces.addElement(new LinePiece(col1 - 1, r - 1, 2));
                                    }
                                    return true;
                                }
                                clear = true;
                                for(int r = Math.min(row, row2) + 1; r < Math.max(row, row2); r++)
                                    if(r != row2 && board[r][col2] != 0)
                                    {
                                        clear = false;
                                        break;
                                    }

                                if(clear)
                                {
                                    if(showLine)
                                    {
                                        if(col1 < col2)
                                        {
                                            if(row != row1) linePieces.addElement(new LinePiece(col1 - 1, row - 1, 4));
                                            if(row2 < row) linePieces.addElement(new LinePiece(col2 - 1, row - 1, 3));
                                            else linePieces.addElement(new LinePiece(col2 - 1, row - 1, 5));
                                        } else
                                        {
                                            if(row2 < row) linePieces.addElement(new LinePiece(col2 - 1, row - 1, 4));
                                            else linePieces.addElement(new LinePiece(col2 - 1, row - 1, 6));
                                            if(row1 != row) linePieces.addElement(new LinePiece(col1 - 1, row - 1, 3));
                                        }

                                        for(int col = Math.min(col1, col2) + 1; col < Math.max(col1, col2); col++)
                                            linePieces.addElement(new LinePiece(col - 1, row - 1, 1));

                                        for(int r = Math.min(row, row1) + 1; r < Math.max(row, row1); r++)
                                            linePieces.addElement(new LinePiece(col1 - 1, r - 1, 2));

                                        for(int r = Math.min(row, row2) + 1; r < Math.max(row, row2); r++)
                                            linePieces.addElement(new LinePiece(col2 - 1, r - 1, 2));
                                    }
                                    return true;
                                }
                            }
                        } else
                            if(row != row1 && board[row][col1] != 0) break;
                    }

                    // Crossing rows above row1.
                    for(int row = row1 - 1; row >= 0; row--)
                    {
                        if((row == row1 && board[row][col2] == 0) || (row == row2 && board[row][col1] == 0) || (board[row][col1] == 0 && board[row][col2] == 0))
                        {
                            clear = true;
                            for(int col = Math.min(col1, col2) + 1; col < Math.max(col1, col2); col++)
                                if(board[row][col] != 0)
                                {
                                    clear = false;
                                    break;
                                }

                            if(clear)
                            {
                                clear = true;
                                for(int r = Math.min(row, row2) + 1; r < Math.max(row, row2); r++)
                                    if(r != row2 && board[r][col2] != 0)
                                    {
                                        clear = false;
                                        break;
                                    }

                                if(clear)
                                {
                                    if(showLine)
                                    {
                                        if(col1 < col2)
                                        {
                                            linePieces.addElement(new LinePiece(col1 - 1, row - 1, 6));
                                            linePieces.addElement(new LinePiece(col2 - 1, row - 1, 5));
                                        } else
                                        {
                                            linePieces.addElement(new LinePiece(col1 - 1, row - 1, 5));
                                            linePieces.addElement(new LinePiece(col2 - 1, row - 1, 6));
                                        }

                                        for(int col = Math.min(col1, col2) + 1; col < Math.max(col1, col2); col++)
                                            linePieces.addElement(new LinePiece(col - 1, row - 1, 1));

                                        for(int r = row + 1; r < row1; r++)
                                            linePieces.addElement(new LinePiece(col1 - 1, r - 1, 2));

                                        for(int r = row + 1; r < row2; r++)
                                            linePieces.addElement(new LinePiece(col2 - 1, r - 1, 2));
                                    }
                                    return true;
                                }
                            }
                        } else
                            if(row != row1 && board[row][col1] != 0) break;
                    }

                } else
                    if(row1 > row2)
                    {
                        // Mirror for row1 > row2: scan upward from row1 first, then downward.
                        for(int row = row1; row >= 0; row--)
                        {
                            if((row == row1 && board[row][col2] == 0) || (row == row2 && board[row][col1] == 0) || (board[row][col1] == 0 && board[row][col2] == 0))
                            {
                                clear = true;
                                for(int col = Math.min(col1, col2) + 1; col < Math.max(col1, col2); col++)
                                    if(board[row][col] != 0)
                                    {
                                        clear = false;
                                        break;
                                    }

                                if(clear)
                                {
                                    if(row == row2)
                                    {
                                        if(showLine)
                                        {
                                            if(col1 < col2) linePieces.addElement(new LinePiece(col1, row - 1, 6));
                                            else linePieces.addElement(new LinePiece(col1, row - 1, 5));

                                            for(int col = Math.min(col1, col2) + 1; col < Math.max(col1, col2); col++)
                                                linePieces.addElement(new LinePiece(col - 1, row - 1, 1));

                                            for(int r = row1 + 1; r < row; r++) linePieces.addElement(new LinePiece(col1 - 1, r - 1, 2));
                                        }
                                        return true;
                                    }
                                    clear = true;
                                    for(int r = Math.min(row, row2) + 1; r < Math.max(row, row2); r++)
                                        if(r != row2 && board[r][col2] != 0)
                                        {
                                            clear = false;
                                            break;
                                        }

                                    if(clear)
                                    {
                                        if(showLine)
                                        {
                                            if(col1 < col2)
                                            {
                                                if(row != row1) linePieces.addElement(new LinePiece(col1 - 1, row - 1, 6));
                                                if(row2 < row) linePieces.addElement(new LinePiece(col2 - 1, row - 1, 3));
                                                else linePieces.addElement(new LinePiece(col2 - 1, row - 1, 5));
                                            } else
                                            {
                                                if(row2 < row) linePieces.addElement(new LinePiece(col2 - 1, row - 1, 4));
                                                else linePieces.addElement(new LinePiece(col2 - 1, row - 1, 6));
                                                if(row1 != row) linePieces.addElement(new LinePiece(col1 - 1, row - 1, 5));
                                            }

                                            for(int col = Math.min(col1, col2) + 1; col < Math.max(col1, col2); col++)
                                                linePieces.addElement(new LinePiece(col - 1, row - 1, 1));

                                            for(int r = Math.min(row, row1) + 1; r < Math.max(row, row1); r++)
                                                linePieces.addElement(new LinePiece(col1 - 1, r - 1, 2));

                                            for(int r = Math.min(row, row2) + 1; r < Math.max(row, row2); r++)
                                                linePieces.addElement(new LinePiece(col2 - 1, r - 1, 2));
                                        }
                                        return true;
                                    }
                                }
                            } else
                                if(row != row1 && board[row][col1] != 0) break;
                        }

                        for(int row = row1 + 1; row <= gridHeight - 1; row++)
                        {
                            if((row == row1 && board[row][col2] == 0) || (row == row2 && board[row][col1] == 0) || (board[row][col1] == 0 && board[row][col2] == 0))
                            {
                                clear = true;
                                for(int col = Math.min(col1, col2) + 1; col < Math.max(col1, col2); col++)
                                    if(board[row][col] != 0)
                                    {
                                        clear = false;
                                        break;
                                    }

                                if(clear)
                                {
                                    clear = true;
                                    for(int r = Math.min(row, row2) + 1; r < Math.max(row, row2); r++)
                                        if(r != row2 && board[r][col2] != 0)
                                        {
                                            clear = false;
                                            break;
                                        }

                                    if(clear)
                                    {
                                        if(showLine)
                                        {
                                            if(col1 < col2)
                                            {
                                                linePieces.addElement(new LinePiece(col1 - 1, row - 1, 4));
                                                linePieces.addElement(new LinePiece(col2 - 1, row - 1, 3));
                                            } else
                                            {
                                                linePieces.addElement(new LinePiece(col1 - 1, row - 1, 3));
                                                linePieces.addElement(new LinePiece(col2 - 1, row - 1, 4));
                                            }

                                            for(int col = Math.min(col1, col2) + 1; col < Math.max(col1, col2); col++)
                                                linePieces.addElement(new LinePiece(col - 1, row - 1, 1));

                                            for(int r = row1 + 1; r < row; r++)
                                                linePieces.addElement(new LinePiece(col1 - 1, r - 1, 2));

                                            for(int r = row2 + 1; r < row; r++)
                                                linePieces.addElement(new LinePiece(col2 - 1, r - 1, 2));
                                        }
                                        return true;
                                    }
                                }
                            } else
                                if(row != row1 && board[row][col1] != 0) break;
                        }

                    }
            }
        // No path was found, so the result is false and linePieces is left empty.
        linePieces.removeAllElements();
        return false;
    }

    /**
     * Clips to 128 by 160 and draws the one screen that screenState names. The first chain covers
     * the intro, the language screen and the menus and draws nothing for -1 (loading); the second
     * chain covers the rest.
     */
    public final void paint(Graphics g) {
    g.setClip(0, 0, 128, 160);
    if (this.screenState == -5) {
        drawIntro(g);
    } else if (this.screenState == -2) {
        drawLanguageChoices(g);
    } else if (this.screenState != -1) {
        if (this.screenState == 0) {
            drawMainMenu(g);
        } else if (this.screenState == 101) {
            paintContinueMenu(g);
        } else if (this.screenState == 4) {
            drawHelp(g);
        } else if (this.screenState == 5) {
            paintAbout(g);
        } else if (this.screenState != 7) {
            if (this.screenState == 7) {
                paintSoundMenu(g);
            }
        } else {
            paintSoundMenu(g);
        }
    }

    if (this.screenState == 2) {
        paintBluetoothMenu(g);
    } else if (this.screenState == GAME_AS_SERVER_SCREEN) {
        paintHosting(g);
    } else if (this.screenState == SEARCHING_SCREEN) {
        paintSearching(g);
    } else if (this.screenState == 221) {
        paintRoomList(g);
    } else if (this.screenState == CONNECTING_SCREEN) {
        paintConnecting(g);
    } else if (this.screenState == 211) {
        drawHostStart(g);
    } else if (this.screenState == 24) {
        paintTwoPlayerGame(g);
    } else if (this.screenState == 3) {
        drawRankList(g);
    } else if (this.screenState == 31) {
        drawNameEntry(g);
    } else if (this.screenState == 1) {
        paintBoard(g);
    }
}

    /**
     * Plays MIDI from a jar resource. Any failure is printed and the game goes on silently.
     */
    private void playMusic(String fileName)
    {
        if (soundEnabled) {
            if (player != null) {
                // The Mobile Media API ignores close on a Player that is already closed, so a
                // Player closed at end of media can be closed again here.
                player.close();
            }
            try {
                player = Manager.createPlayer(getClass().getResourceAsStream(fileName), "audio/midi");
                // The listener closes the Player when its tune ends.
                player.addPlayerListener(this);
                player.start();
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
    }

    /**
     * Frees each Player when it reaches END_OF_MEDIA. The player field keeps the closed instance
     * until the next tune.
     */
    public final void playerUpdate(Player player, String event, Object data) {
        if (event.equals(END_OF_MEDIA)) {
        	player.close();
        }
    }
    
    private void leaveGame() {
        // Sends frame 8 and closes the link; the result of sendLeave is not checked. Both roles
        // return to the Bluetooth menu.
        sendLeave();
        if (clientConnection != null)
			try {
				clientConnection.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        if (connectionRole == 1 || connectionRole == 2) {
            screenState = 2;
        }
    }

    /**
     * Spreads the tiles now on board over the same occupied cells, so empty cells stay empty and
     * each type keeps its count. tilePositions is rebuilt from scratch.
     */
    private void shufflePieces() {
        this.tilePositions.clear();
        Vector cells = new Vector();
        Vector values = new Vector();
        for (int col = 1; col < this.gridWidth - 1; col++) {
            for (int row = 1; row < this.gridHeight - 1; row++) {
                if (this.board[row][col] == 0) continue;
                cells.addElement(new GridPosition(col, row));
                values.addElement(new Integer(this.board[row][col]));
            }
        }
        int count = values.size();
        for (int idx = 0; idx < count; idx++) {
            // Value idx goes to a random cell that is still unused, and removing that cell
            // afterwards fills every cell exactly once.
            int rndIdx = Math.abs(this.random.nextInt() % cells.size());
            GridPosition cell = (GridPosition)cells.elementAt(rndIdx);
            Integer value = (Integer)values.elementAt(idx);
            this.board[cell.y][cell.x] = value;
            Vector list;
            if ((list = (Vector)this.tilePositions.get(value)) == null) {
                this.tilePositions.put(value, new Vector());
            }
            list = (Vector)this.tilePositions.get(value);
            list.addElement(cell);
            cells.removeElement(cell);
        }
    }

    /**
     * Endless frame loop: request a repaint, count the frame, then advance the screen that needs
     * work every frame. Screen 24 is checked in a separate test.
     */
    public final void run() {
        while (true) {
            long startTime = System.currentTimeMillis();
            this.repaint();
            // Every timed animation compares frameTicks with a threshold and resets it, so the
            // value measures frames since that animation's last step.
            ++this.frameTicks;
            if (this.screenState == -5) {
                this.advanceIntro();
            } else if (this.screenState == -1) {
                this.loadResources();
            } else if (this.screenState == 1) {
                this.tick();
            } else if (this.screenState == SEARCHING_SCREEN) {
                this.signalSearchResume();
            } else if (this.screenState == CONNECTING_SCREEN) {
                this.processPending();
            }
            if (this.screenState == 24) {
                this.update();
            }
            // keep a frame time of about 70 ms
            if ((startTime = System.currentTimeMillis() - startTime) >= 70L) continue;
            try {
                // Sleeps for the rest of the 70 ms; a frame that took 70 ms or more goes straight
                // on. A 25 ms frame sleeps 45 ms.
                Thread.sleep(70L - startTime);
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
    }

    /**
     * Shows the disconnected message, closes the link and moves to a screen where -7 leads back.
     * The host goes to the hosting screen with pendingAction 3, and the joiner goes to the
     * connecting screen with pendingAction 8.
     */
    private void handleDisconnect() {
        System.out.println("Send data failed");
        if (this.language == LANG_SC) {
            this.statusText = "\u8fde\u63a5\u65ad\u5f00";
            this.buttonText = "";
        } else if (this.language == LANG_EN) {
            this.statusText = "Disconnected";
            this.buttonText = "";
        } else if (this.language == LANG_HK || this.language == LANG_TC) {
            this.statusText = "\u9023\u63a5\u65ad\u958b";
            this.buttonText = "";
        }
        if (this.clientConnection != null)
			try {
				this.clientConnection.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        if (this.connectionRole == 1) {
            this.pendingAction = 3;
            this.screenState = GAME_AS_SERVER_SCREEN;
        } else if (this.connectionRole == 2) {
            this.screenState = CONNECTING_SCREEN;
            this.pendingAction = 8;
        }
    }

    // packs the inner cells of the board into one frame, one byte per cell
    private boolean sendBoard() {
        byte[] frame = new byte[37];
        frame[0] = 3;
        // Only the inner area is scanned, and empty cells stay 0 in the new frame.
        for (int row = 1; row < this.gridHeight - 1; row++) {
            for (int col = 1; col < this.gridWidth - 1; col++) {
                if (this.board[row][col] == 0) continue;
                if (this.board[row][col] <= 12) {
                    // Cell (row, col) maps to 1 + (row-1)*(gridWidth-2) + (col-1). On an 8-wide
                    // board, cell (2,3) goes to 1 + 1*6 + 2 = 9. Every value up to 12 is sent as
                    // the same byte 1, so the peer cannot tell those pieces apart.
                    frame[(row - 1) * (this.gridWidth - 2) + (col - 1) + 1] = 1;
                    continue;
                }
                // Items 13 to 16 are sent as 2 to 5. For example 15 becomes 4, which update turns
                // back into 15 when the peer sees that cell empty.
                frame[(row - 1) * (this.gridWidth - 2) + (col - 1) + 1] = (byte)(this.board[row][col] - 11);
            }
        }
        try {
            this.clientConnection.send(frame);
            // A successful send of this frame resets the idle counter and marks the session
            // running. Request, leave and start frames do not.
            this.idleTicks = 0;
            this.running = true;
            return true;
        }
        catch (Exception e) {
        	e.printStackTrace();
            return false;
        }
    }

    /**
     * Frame 20 carries this side's state byte; the largest state is 53, so it fits. The peer
     * reconciles it in update. Unlike the other sends, it neither resets idleTicks nor sets
     * running.
     */
    private boolean sendRequest() {
        byte[] cmd = new byte[2];
        cmd[0] = 20;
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

    /**
     * Frame 4 tells the peer that this side paused.
     */
    private boolean sendPause() {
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

    /**
     * Frame 8, sent by leaveGame.
     */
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

    /**
     * Frame 5 tells the peer that this side resumed.
     */
    private boolean sendResume() {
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

    /**
     * Frame 2, sent by the host to start the game. The host builds its board only if this send
     * succeeds.
     */
    private boolean sendStart() {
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

    /**
     * Frame 6, sent by the host when the joiner cleared first; the joiner shows success when it
     * arrives.
     */
    private boolean sendPeerWon() {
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
		// Each time the canvas is shown, the MIDlet's hidden flag is cleared.
		midlet.hidden = false;
	}

    /**
     * Two-player setup, run on both sides: a random board with 12 kinds, an item gap counted in
     * bonusCounter (30 counts of 5 frames), converse and reverse timers at 2 frames per step,
     * intro state 0, and a full peer map until the first board frame arrives.
     */
    private void startNewGame() {
        this.tileKinds = 12;
        this.minMatchGap = 30;
        this.tilePositions.clear();
        this.buildBoard();
        // Reshuffles until at least one pair can be linked.
        while (!this.hasPairLeft()) {
            this.shufflePieces();
        }
        // The bar is shown full here; only the converse and reverse effects lower it.
        this.timerValue = 100;
        this.countdownInterval = 2;
        this.bonusCounter = 0;
        this.bonusCount = 5;
        this.eventQueue.removeAllElements();
        this.frameTicks = 0;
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
        // (gridWidth-2) stride as sendBoard.
        for (int i = 0; i < this.gridHeight - 2; ++i) {
            for (int j = 0; j < this.gridWidth - 2; ++j) {
                this.boardData[i * (this.gridWidth - 2) + j] = 1;
            }
        }
        this.screenState = 24;
    }

    /**
     * Single-player level setup: values from levelConfig, then a new board, a full clock and a
     * cleared selection. Callers set level to lvl first, because the range check reads this.level
     * while the row is read with lvl.
     */
    private void startLevel(int lvl) {
        // levelConfig holds 11 rows, so levels 11 and above reuse the last row, and level is
        // capped at 99. Level 3 reads 8 kinds, interval 5 and gap 35.
        if (this.level < levelConfig.length / 3) {
            this.tileKinds = levelConfig[3 * lvl];
            this.countdownInterval = levelConfig[3 * lvl + 1];
            this.minMatchGap = levelConfig[3 * lvl + 2];
        } else {
            this.tileKinds = levelConfig[levelConfig.length - 3];
            this.countdownInterval = levelConfig[levelConfig.length - 2];
            this.minMatchGap = levelConfig[levelConfig.length - 1];
            if (this.level >= 99) {
                this.level = 99;
            }
        }
        this.tilePositions.clear();
        this.buildBoard();
        while (!this.hasPairLeft()) {
            this.shufflePieces();
        }
        this.timerValue = 100;
        // The item gap is counted from the start of the level.
        this.progressMax = this.timerValue;
        this.frameTicks = 0;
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
        // score is not reset here, so it carries across levels; the menu handlers reset it.
        this.screenState = 1;
    }

}
