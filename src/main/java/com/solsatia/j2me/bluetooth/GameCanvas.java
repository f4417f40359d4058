package com.solsatia.j2me.bluetooth;

import com.nokia.mid.ui.DeviceControl;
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
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable,
		PlayerListener {
	static final int LANG_CN=0;
	static final int LANG_SC = 1;
	static final int LANG_TC = 2;
	static final int LANG_HK = 3;

	static final int GAME_AS_SERVER_SCREEN = 21;
	static final int ROOM_LIST_SCREEN = 22;
	static final int CONNECTING_SCREEN = 222;

	/**
	 * Each level takes three entries, so the eleven levels fill 33 values; their meaning is set by
	 * the code that reads them.
	 */
	final int[] levelConfig = { 4, 6, 0x001e, 6, 6, 0x001e, 7, 5, 0x001e, 8, 5,
			0x0023, 8, 4, 0x0023, 9, 4, 0x0028, 10, 3, 0x0028, 11, 3, 0x0028,
			12, 3, 0x0028, 12, 2, 0x002d, 12, 1, 0x002d };
	int hintCount;

	static final UUID serviceUuid = new UUID(
			"37332005000010008000006057028C19", false);

	private static int soundVolume = 87;

	DiscoveryAgent discoveryAgent;
	int frameCount;
	int tileHeight;
	int elapsedTime;
	int errorCount;
	Hashtable soundCache;
	int gameLevel;
	int tileWidth;
	int stageIndex;
	int menuIndex;
	int pendingAction;
	String statusText;
	String buttonText;
	BluetoothLink audioPlayer;
	int boardY;
	int boardX;
	int timeBarX;
	int timeBarY;
	int score;
	L2CAPConnection clientConnection;
	int pauseIndex;
	Vector rooms;
	int comboCount;
	int bonus;
	int bestScore;
	int scrollOffset;
	int hintCol;
	int hintRow;
	int offsetX;
	int cellHeight;
	int timeLeft;
	int offsetY;
	int cellWidth;
	int cursorCol;
	int selectedCol;
	int cursorRow;
	int selectedRow;
	int opponentScore;
	boolean paused;

	// 4個畫面
	HelpScreenSimplified defaultTheme;
	HelpScreen enTheme;
	HelpScreenCantonese hkTheme;
	HelpScreenTraditional tcTheme;

	static Hashtable imageCache = new Hashtable();
	int cursorOffset;
	int helpPage;
	int tickCount;
	Vector effects;
	int remainingTiles;
	int timeLimit;
	int language;
	int soundState;
	int corner1Col;
	int corner2Col;
	int corner1Row;
	int corner2Row;
	Vector matchedPairs;
	LocalDevice localDevice;
	String deviceName;
	int[][] board;
	int rows;
	int cols;
	int shuffleCount;
	MyMIDlet midlet;
	Vector incomingMessages;
	int gameState;
	int digitWidth;
	int digitHeight;
	int animFrame;
	int opponentLevel;
	int opponentTime;
	Random random;
	int bonusTime;
	byte[] tileData;
	Vector rankList;
	ScoreStore scoreStore;
	int connectionRole;
	private int lastTick = 0;
	int mainMenuIndex;
	int screenState;
	L2CAPConnectionNotifier connectionNotifier;
	int receiveCount;
	RecordStore recordStore;
	int recordId;
	boolean soundEnabled = true;
	Player player;
	int musicIndex;
	int countdown;
	int flashCount;
	int lastSoundId;
	int resultType;
	int hintsUsed;
	int shufflesUsed;
	int pairsCleared;
	int maxCombo;
	int timeBonus;
	int totalScore;
	String playerName;
	String version = "Ver 1.0.7";

	private final int BUTTON_X = 27;
	private final int BUTTON_Y = 19;

	private final int LINE_SPACING = 23;

	private final int COLOR_WHITE = 16777215;

	private final int COLOR_YELLOW = 16772020;

	/**
	 * The game thread starts last, after every field is set, so run() never sees a half-built
	 * canvas.
	 */
	public GameCanvas(MyMIDlet gamemid) {
		pauseIndex = 0;
		language = 0;
		random = new Random(System.currentTimeMillis());
		screenState = -5;
		musicIndex = 0;
		recordId = 0;
		shuffleCount = 0;
		score = 0;
		mainMenuIndex = 0;
		bonus = 0;
		timeLimit = 30;
		effects = new Vector();
		cols = 8;
		rows = 8;
		tileWidth = 19;
		tileHeight = 19;
		stageIndex = 0;
		gameState = 0;
		soundCache = new Hashtable();
		digitWidth = 7;
		digitHeight = 14;
		cursorCol = 1;
		cursorRow = 1;
		selectedCol = -1;
		selectedRow = -1;
		offsetX = 0;
		offsetY = 0;
		hintCount = 4;
		cellWidth = 23;
		cellHeight = 23;
		hintCol = -1;
		hintRow = -1;
		corner1Col = -1;
		corner1Row = -1;
		corner2Col = -1;
		corner2Row = -1;
		matchedPairs = new Vector();
		boardX = 36;
		boardY = 33;
		timeBarX = 92;
		timeBarY = 120;
		lastSoundId = -1;
		countdown = 0;
		flashCount = 0;
		comboCount = 0;
		frameCount = 0;
		resultType = 0;
		bestScore = 0;
		bonusTime = 0;
		tickCount = 0;
		animFrame = 0;
		timeLeft = 0;
		errorCount = 0;
		elapsedTime = 0;
		rankList = new Vector();
		scoreStore = ScoreStore.getInstance();
		playerName = "";
		helpPage = 0;
		audioPlayer = new BluetoothLink(this);
		menuIndex = 0;
		rooms = new Vector();
		scrollOffset = 0;
		cursorOffset = 0;
		receiveCount = 0;
		statusText = "";
		buttonText = "";
		incomingMessages = new Vector();
		paused = false;
		// tileData holds only the inner (cols - 2) x (rows - 2) cells, 6 x 6 = 36 for the default
		// 8 x 8 board, which leaves a one-cell empty border.
		tileData = new byte[(cols - 2) * (rows - 2)];
		midlet = gamemid;
		// Keep the backlight on
		DeviceControl.setLights(0, 100);
		// Full screen
		setFullScreenMode(true);
		Thread thread = new Thread(this);
		thread.start();
	}

	/**
	 * The right soft key (-7) returns to screen state 0.
	 */
	private void handleMainMenuKey(int keyCode) {
		if (keyCode == -7) {
			screenState = 0;
		}
	}

	private void paintMainMenu(Graphics g) {

        g.drawImage(loadImage("/bg_main_2.png"), 0, 0, 20);
		g.drawImage(loadImage("/menu_btn.png"), BUTTON_X, BUTTON_Y, 0);
		// LANG_CN selects the English art and the enTheme screen, while LANG_SC uses the default
		// simplified Chinese art.
		if(language==LANG_SC)
		{
			// The source region starts 75 pixels down the menu strip, where the "about" caption is
			// drawn; the menus below use the row at 15.
			g.drawRegion(loadImage("/menu_char.png"),0, 75,51,15, 0,39, 25, 0);
			defaultTheme.paintAbout(g);
		}
		else if(language==LANG_CN)
		{
			g.drawRegion(loadImage("/en_menu_char.png"),0, 75,53,15, 0,39, 25, 0);
			enTheme.drawAbout(g);
		}
		else if(language==LANG_HK)
		{
			g.drawRegion(loadImage("/hk_menu_char.png"),0, 75,51,15, 0,39, 25, 0);
			hkTheme.paintAbout(g);
		}
		else if(language==LANG_TC)
		{
			g.drawRegion(loadImage("/tc_menu_char.png"),0, 75,51,15, 0,39, 25, 0);
			tcTheme.paintAbout(g);
		}
	}

	private void handleRoomListKey(int keyCode) {
		// Leaving the room list discards the found rooms so that a later search starts from an
		// empty list.
		if (keyCode == -7) {
			rooms.removeAllElements();
			screenState = 2;
			return;
		}
		// The left soft key is mapped to FIRE so that "Join" on the left soft key and the centre
		// key take the same path.
		if (keyCode == -6) {
			keyCode = getKeyCode(FIRE);
		}
		int action = getGameAction(keyCode);
		// UP first scrolls the list back before moving the highlight, so the top visible room
		// stays reachable and neither offset goes below zero.
		if (action == UP) {
			if (scrollOffset > 0)
				scrollOffset--;
			else if (cursorOffset > 0)
				cursorOffset--;
		} else if (action == DOWN) {
			// DOWN first moves the highlight within the three visible rows, then scrolls the list
			// once the highlight is on the last row; both stop at the last room, so an empty list
			// never moves.
			if (cursorOffset < 2
					&& scrollOffset + cursorOffset < rooms.size() - 1)
				cursorOffset++;
			else if (scrollOffset + cursorOffset < rooms.size() - 1)
				scrollOffset++;
		} else if (action == FIRE) {

			// The chosen room is scrollOffset + cursorOffset, the same sum the DOWN bound uses, so
			// it is always a valid index into rooms when the list is not empty.
			audioPlayer.currentDevice = (BluetoothPeer) rooms.elementAt(scrollOffset
					+ cursorOffset);
			// connect to the chosen room
			audioPlayer.nextAction = 4;
			screenState = CONNECTING_SCREEN;
			// Both offsets are cleared here because the list is rebuilt on the next search and a
			// stale scroll position could point past its end.
			scrollOffset = 0;
			cursorOffset = 0;

			int lang21421 = language;
			if (lang21421 == LANG_SC) {
				statusText = "蓝牙连接中...";
				buttonText = "";
			} else if (lang21421 == LANG_CN) {
				statusText = "In connection...";
				buttonText = "";
			} else if (lang21421 == LANG_HK || lang21421 == LANG_TC) {
				statusText = "藍牙連接中...";
				buttonText = "";
			}

			Thread connection = new Thread(audioPlayer);
			connection.start();
		}
	}

	private void paintRoomList(Graphics g) {

        g.drawImage(loadImage("/bg_main_2.png"), 0, 0, 20);
		g.drawImage(loadImage("/menu_btn.png"), BUTTON_X, BUTTON_Y, 0);
		if (language == LANG_SC) {
			g.drawRegion(loadImage("/menu_char.png"),0, 15,51,15, 0,39, 25, 0);
			drawOutlinedText(g, "返回", Font.getDefaultFont(), 3065599, 6771,
					126, 158, 40);
			drawOutlinedText(g, "加入", Font.getDefaultFont(), 3065599, 6771,
					1, 158, 36);
		} else if (language == LANG_CN) {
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
		// The highlight bar moves down LINE_SPACING pixels per row, matching the text rows drawn
		// at 65 + 23 * row.
		drawFramedRect(g, 4242684, 152013, 11132157, 14,
				60 + cursorOffset * LINE_SPACING, 100, 20);
		// at most three rooms are visible at once
		for (int i = scrollOffset, row = 0; i < scrollOffset + 3
				&& i < rooms.size(); i++, row++) {
			// A failure to draw one room name is caught here so the remaining rows still paint.
			try {
				drawOutlinedText(g, clipText(((BluetoothPeer) rooms
						.elementAt(scrollOffset + row)).name, Font
						.getDefaultFont(), 90, false), Font.getDefaultFont(),
						COLOR_WHITE, 3549440, 64, 65 + LINE_SPACING * row, 17);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void handleMenuKey(int keyCode) {

		// UP and DOWN both toggle menuIndex, because the menu has only two entries, 0 to create
		// and 1 to join.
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
			// FIRE is rewritten as the left soft key code so the confirm branch below handles both
			// keys.
			keyCode = -6;
			break;
		}
		if (keyCode == -7) {
			screenState = 0;
		} else if (keyCode == -6) {
			screenState = GAME_AS_SERVER_SCREEN;
			if (menuIndex == 0) {
				connectionRole = 1;
				int lang1412 = language;
				if (lang1412 == LANG_SC) {
					statusText = "建立蓝牙连接中...";
					buttonText = "";
				} else if (lang1412 == LANG_CN) {
					statusText = "Creating Bluetooth";
					buttonText = "connection...";
				} else if (lang1412 == LANG_HK || lang1412 == LANG_TC) {
					statusText = "建立藍牙連接中...";
					buttonText = "";
				}
				try {
					localDevice = LocalDevice.getLocalDevice();
					// Any notifier left from an earlier attempt is closed before a new one is
					// opened; a failure to close is ignored so hosting can still go ahead.
					try {
						if (connectionNotifier != null) {
							connectionNotifier.close();
						}
					} catch (Exception e) {
					}
					// The device is made discoverable under the general inquiry code before the
					// service is opened, so joining players can find it during their search.
					localDevice.setDiscoverable(DiscoveryAgent.GIAC);
					deviceName = localDevice.getFriendlyName();
					// The service name is the device's friendly name, which is what joining
					// players see in their room list; both MTUs are fixed at 512 bytes.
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
					} else if (language == LANG_CN) {
						statusText = "Waiting for other";
						buttonText = "players...";
					} else if (language == LANG_HK|| language ==LANG_TC) {
						statusText = "等待其他玩家加入...";
						buttonText = "";
					}

					// Work that waits for a joining player runs on its own thread, because
					// acceptAndOpen blocks and would otherwise freeze the canvas thread.
					pendingAction = 2;
					// wait for a player to join
					audioPlayer.nextAction = 1;

					Thread connectionMonitor = new Thread(audioPlayer);
					connectionMonitor.start();
				} catch (SecurityException e) {
					e.printStackTrace();
					if (language == LANG_SC) {
						statusText = "请选择使用蓝牙功能";
						buttonText = "";
					} else if (language == LANG_CN) {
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
					e.printStackTrace();
					if (language == LANG_SC) 
					{
						statusText = "请打开蓝牙功能";
						buttonText = "";
					} else if (language == LANG_CN) {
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
					e3.printStackTrace();
					if (language == LANG_SC) {
						statusText = "连接失败";
						buttonText = "";
					} else if (language == LANG_CN) {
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
				// Joining starts a device search; found rooms are expected to be added to rooms
				// while this screen is shown.
				screenState = ROOM_LIST_SCREEN;
				pendingAction = 4;
				rooms.removeAllElements();
				connectionRole = 2;
				audioPlayer.startInquiry();
			}
		}
	}

	private void paintMenu(Graphics g) {

        g.drawImage(loadImage("/bg_main_2.png"), 0, 0, 20);
		g.drawImage(loadImage("/menu_btn.png"), BUTTON_X, BUTTON_Y, 0);
		if(language==LANG_SC)
		{
			g.drawRegion(loadImage("/menu_char.png"),0, 15,51,15, 0,39, 25, 0);
		}
		else if(language==LANG_CN)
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
		} else if (language == LANG_CN) {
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

	private void handleConnectKey(int keyCode) {

		// Backing out of the connecting screen closes any open client link before returning to
		// screen state 2.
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

}
