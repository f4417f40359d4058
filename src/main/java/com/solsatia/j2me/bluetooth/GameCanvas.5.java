package com.solsatia.j2me.bluetooth;
import java.util.Hashtable;
import java.util.Vector;
import javax.bluetooth.DiscoveryAgent;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * 主游戏界面类，负责页面切换、输入处理和绘制。
 */
public final class GameCanvas extends Canvas implements Runnable, PlayerListener {
    
    // --- 變量定義 ---
    int cycleCount;
    DiscoveryAgent discoveryAgent;
    int activeTiles;
    int blockWidth;
    Hashtable imageCache2;
    int blockHeight;
    int countdown;
    int hintFlag;
    int cursorToggle;
    BluetoothLink audioPlayer;
    int boardTop;
    int level;
    int actionFlag;	
    HelpScreenSimplified defaultTheme; 
    HelpScreen enTheme;
    HelpScreenCantonese hkTheme;
    HelpScreenTraditional tcTheme;
    int focusIndex; // 字母格上的光標位置
    int language; // 語言選擇
	int gameMode;    
    MyMIDlet midlet;
    Vector rankList;
    com.solsatia.j2me.rankengin.ScoreStore rankManager;
    private int savedLevel = 0;
    int score;
    int screenState;
    String errorMessage; // 名字
    String version = "Ver 1.0.7"; 

    // 說明畫面的按鍵處理：上下翻頁，右軟鍵返回
    private void handleHelpKey(int keyCode) {
        // 左軟鍵、確認鍵與數字鍵 5 都當作向下翻頁
        if (keyCode == -6 || getGameAction(keyCode) == FIRE || keyCode == 53) {
            keyCode = getKeyCode(DOWN);
        }
        switch (getGameAction(keyCode)) {
        case UP:
            if (language == 1) {
                if (defaultTheme.scrollOffset < 40) defaultTheme.scrollOffset += 80;
                else defaultTheme.scrollOffset = -520;
            } else if (language == 0) {
                if (enTheme.scrollOffset < 40) enTheme.scrollOffset += 80;
                else enTheme.scrollOffset = -760;
            } else if (language == 3) {
                if (hkTheme.scrollOffset < 40) hkTheme.scrollOffset += 80;
                else hkTheme.scrollOffset = -600;
            } else if (language == 2) {
                if (tcTheme.scrollOffset < 40) tcTheme.scrollOffset += 80;
                else tcTheme.scrollOffset = -520;
            }
            break;
        case DOWN:
            if (language == 1) {
                if (defaultTheme.scrollOffset > -defaultTheme.textLines.length * 16 + 160) defaultTheme.scrollOffset -= 80;
                else defaultTheme.scrollOffset = 40;
            } else if (language == 0) {
                if (enTheme.scrollOffset > -enTheme.textLines.length * 16 + 160) enTheme.scrollOffset -= 80;
                else enTheme.scrollOffset = 40;
            } else if (language == 3) {
                if (hkTheme.scrollOffset > -hkTheme.textLines.length * 16 + 80) hkTheme.scrollOffset -= 80;
                else hkTheme.scrollOffset = 40;
            } else if (language == 2) {
                if (tcTheme.scrollOffset > -tcTheme.textLines.length * 16 + 160) tcTheme.scrollOffset -= 80;
                else tcTheme.scrollOffset = 40;
            }
            break;
        }
        if (keyCode == -7) {
            screenState = 0;
            // 返回時把捲動位置重設到頂端
            if (language == 1) {
                defaultTheme.scrollOffset = 40;
            } else if (language == 0) {
                enTheme.scrollOffset = 40;
            } else if (language == 3) {
                hkTheme.scrollOffset = 40;
            } else if (language == 2) {
                tcTheme.scrollOffset = 40;
            }
        }
    }

	private void drawLanguageMenuChar(Graphics g) {
		g.drawImage(loadImage("/bg_main_2.png"), 0, 0, 20);
		g.drawImage(loadImage("/menu_btn.png"), 27, 19, 0);
		if (language == 1) {
			g.drawRegion(loadImage("/menu_char.png"), 0, 60, 51, 15, 0, 39, 25, 0); // 51
			defaultTheme.paintRules(g);
		} 
		else if (language == 0) {
			g.drawRegion(loadImage("/en_menu_char.png"), 0, 60, 53, 15, 0, 39, 25, 0); // 53
			enTheme.drawBrief(g);
		} 
		else if (language == 3) {
			g.drawRegion(loadImage("/hk_menu_char.png"), 0, 60, 51, 15, 0, 39, 25, 0); // 51
			hkTheme.paintRules(g);
		} 
		else if (language == 2) {
			g.drawRegion(loadImage("/tc_menu_char.png"), 0, 60, 51, 15, 0, 39, 25, 0); // 51
			tcTheme.paintRules(g);
		}
	}

  // 語言選擇畫面的按鍵處理
	private void handleLanguageKey(int keyCode) {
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
    	g.setClip(0, 0, 128, 160);
    	g.drawImage(loadImage("/face.png"), 0, 0, 0);

    	// 選中項目使用另一組顏色
        int col1 = (language == 0) ? 0x7EFA62 : 0xFFFFFF;
        int edge1 = (language == 0) ? 0x175D09 : 0x362900;
        
        int col2 = (language == 1) ? 0x7EFA62 : 0xFFFFFF;
        int edge2 = (language == 1) ? 0x175D09 : 0x362900;

        int col3 = (language == 2) ? 0x7EFA62 : 0xFFFFFF;
        int edge3 = (language == 2) ? 0x175D09 : 0x362900;

        drawOutlinedText(g, "English", Font.getDefaultFont(), col1, edge1, 64, 40, Graphics.TOP | Graphics.HCENTER); 
        drawOutlinedText(g, "简体中文", Font.getDefaultFont(), col2, edge2, 64, 60, Graphics.TOP | Graphics.HCENTER); 
        drawOutlinedText(g, "繁體中文", Font.getDefaultFont(), col3, edge3, 64, 80, Graphics.TOP | Graphics.HCENTER); 
	}
    
    private void handleMainMenuKey(int keyCode) {
    	if (keyCode == -6) keyCode = getKeyCode(FIRE); // 左軟鍵當作確認鍵
		switch (getGameAction(keyCode)) {
		case UP:
			if (--gameMode == -1) gameMode = 6;
            break;
        case DOWN:
			if (++gameMode == 7) gameMode = 0;
            break;
        case LEFT:break;
		case RIGHT:break;
        case FIRE: 
		    switch (gameMode) {
		    case 0: 
		    	if (savedLevel == 0) {
		    		actionFlag = 0; // 開始新遊戲
		    		score = 0;
		    		level = 0;
		    		startLevel(0);
		    	}
		    	else {
		    		screenState = 101;
		    	}
		    	break;
		    case 1: cursorToggle = 0; screenState = 2; break;
		    case 2: 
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
		int y = 0;
		Image img = null;
		g.drawImage(loadImage("/face.png"), 0, 0, 0);
		if (language == 1)
			img = loadImage("/menu_title.png");
		else if (language == 0)
			img = loadImage("/en_menu_title.png");
		else if (language == 3)
			img = loadImage("/hk_menu_title.png");
		else if (language == 2)
			img = loadImage("/hk_menu_title.png"); // 繁體共用香港版標題圖

		g.drawImage(img, y, 8, Graphics.TOP | Graphics.LEFT);
		g.drawRegion(loadImage("/snail.png"), 44, 0, 44, 36, 0, 44, 78, Graphics.TOP | Graphics.LEFT);
		g.drawImage(loadImage("/menu_btn.png"), 26, 125, Graphics.TOP | Graphics.LEFT);
		if (language == 1)
			g.drawRegion(loadImage("/menu_char.png"), 0, gameMode * 15, 51, 15, 0, 37, 131, 0); // 51
		else if (language == 0)
			g.drawRegion(loadImage("/en_menu_char.png"), 0, gameMode * 15, 53, 15, 0, 37, 131, 0); // 53
		else if (language == 3)
			g.drawRegion(loadImage("/hk_menu_char.png"), 0, gameMode * 15, 51, 15, 0, 37, 131, 0); // 51
		else if (language == 2)
			g.drawRegion(loadImage("/tc_menu_char.png"), 0, gameMode * 15, 51, 15, 0, 37, 131, 0); // 51
		
		drawOutlinedText(g, version, Font.getDefaultFont(), 0xFFFFFF, 0x3333333, 126, 158, Graphics.RIGHT | Graphics.BOTTOM);		
	}

    private void handleNameEntryKey(int keyCode) {
        if (keyCode == -7) {
           try {
               rankManager.closeStore();
           } catch (Exception e) { }
           screenState = 0;
           errorMessage = "";
           focusIndex = 0;
           return;
        }

        if (keyCode == -6) {
          if (!errorMessage.equals("")) {
              try {
                  rankManager.saveScore(new com.solsatia.j2me.rankengin.ScoreRecord(1, 4, errorMessage, score));     
                  rankList = rankManager.loadByCategory(1);
                  screenState = 3;             
              } catch (Exception e) {
                  screenState = 0;
              } finally {
            	  errorMessage = "";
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
           focusIndex -= 10;
           if (focusIndex < 0) {focusIndex += 30;}
           if (focusIndex >= 28) {focusIndex = 27;}
           break;
        case LEFT:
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
           focusIndex += 10;
           if (focusIndex >= 30) {focusIndex -= 30;}
           if (focusIndex >= 28) {focusIndex = 27;}
           break;
        case FIRE: 
            if (focusIndex >= 0 && focusIndex <= 25) { //A-Z
                if (errorMessage.length() < 3) {
                   errorMessage += (char) (focusIndex + 'A');
                }
             }
            else if (focusIndex == 26) { //刪除
                  if (errorMessage.length() > 0) {
                     errorMessage = errorMessage.substring(0, errorMessage.length() - 1);
                  }
             }
             else if (focusIndex == 27) { //完成
                  if (!errorMessage.equals("")) {
                     try {                    
                        rankManager.saveScore(new com.solsatia.j2me.rankengin.ScoreRecord(1, 4, errorMessage, score));
                        rankList = rankManager.loadByCategory(1);
                        screenState = 3;
                     } catch (Exception e) {
                        screenState = 0;
                     }finally {
                         errorMessage = "";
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
		g.drawImage(loadImage("/menu_btn.png"), 27, 19, 0);
    	if (language == 1) {
    		g.drawRegion(loadImage("/title.png"), 0, 0, 50, 15, 0, 39, 25, 0);
    		drawRightSoftKey("退出", g);
    		drawLeftSoftKey("确定", g); 
    	}
    	else if (language == 0) {
    		g.drawRegion(loadImage("/en_title.png"), 0, 0, 57, 15, 0, 36, 25, 0);
    		drawRightSoftKey("Quit", g);
    		drawLeftSoftKey("Confirm", g);    		
    	}
    	else if (language == 2 || language == 3) {	
    		g.drawRegion(loadImage("/hk_title.png"), 0, 0, 50, 15, 0, 39, 25, 0);
    		drawRightSoftKey("退出", g);
    		drawLeftSoftKey("確定", g);    		
    	}
		
		drawUpperLetters(g, errorMessage, 48, 60);
		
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
		g.drawImage(loadImage("/menu_btn.png"), 27, 19, 0);

    	if (language == 1) {
    		g.drawRegion(loadImage("/menu_char.png"), 0, 30, 51, 15, 0, 39, 25, 0); // 51
    	}
    	else if (language == 0) {
    		g.drawRegion(loadImage("/en_menu_char.png"), 0, 30, 53, 15, 0, 39, 25, 0); // 53
    	}
    	else if (language == 3) {	
    		g.drawRegion(loadImage("/hk_menu_char.png"), 0, 30, 51, 15, 0, 39, 25, 0); // 51
    	}
    	else if (language == 2) {
    		g.drawRegion(loadImage("/tc_menu_char.png"), 0, 30, 51, 15, 0, 39, 25, 0); // 51
    	}  
 
		for (int index = 0, x = 18, y = 55; index < rankList.size(); index++) {
			com.solsatia.j2me.rankengin.ScoreRecord record = (com.solsatia.j2me.rankengin.ScoreRecord) rankList.elementAt(index);
			drawLetters(g, record.name, x, y);
			int number = record.score;
			String mark = String.valueOf(number);
			// 分數補零到四位
			if (number < 10) {
				mark = new StringBuffer("000").append(mark).toString();
			} else if (number < 100) {
				mark = new StringBuffer("00").append(mark).toString();
			} else if (number < 1000) {
				mark = new StringBuffer("0").append(mark).toString();
			}
			drawLetters(g, mark, 65, y);
			y += 20;
		}
		
		if (language == 1) 
     		drawOutlinedText(g, "返回", Font.getDefaultFont(), 0x2EC6FF, 0x1A73, 126, 158, Graphics.RIGHT | Graphics.BOTTOM); 
		
		else if (language == 0) 
     		drawOutlinedText(g, "Back", Font.getDefaultFont(), 0x2EC6FF, 0x1A73, 126, 158, Graphics.RIGHT | Graphics.BOTTOM); 
		
        else if (language == 3 || language == 2) 
     		drawOutlinedText(g, "返回", Font.getDefaultFont(), 0x2EC6FF, 0x1A73, 126, 158, Graphics.RIGHT | Graphics.BOTTOM); 

	} // drawRankList
 
}
