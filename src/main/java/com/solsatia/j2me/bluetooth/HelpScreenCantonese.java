/*
 * Draws an about screen and a paged rules screen in Cantonese text onto a Graphics supplied by the
 * caller. Each paint method places rows at a fixed step below aboutY or rulesY, draws only the
 * rows that fall inside a vertical window, and renders rows and button labels through
 * drawOutlinedText. These package-visible fields, scrollOffset included, are only read here, so
 * changing them between repaints is what scrolls the text.
 */
package com.solsatia.j2me.bluetooth;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// 香港繁体帮助屏幕类
public final class HelpScreenCantonese{
    // 返回按钮的位置
    int backX = 128, backY = 160;
    /**
     * drawString does not wrap text, so each element is one display row; sentences are split by
     * hand across elements, and section titles are padded with leading spaces.
     */
    String[] rules = {"       =遊戲簡介=",
                      "選擇相同嘅方塊，並",
                      "用固定嘅幾種方法將",
                      "佢哋互相連接，正確",
                      "連接之後嘅方塊會畀",
                      "消除，在規定時間裏",
                      "面消除所有嘅方塊就", "可以贏嘎啦。",
                      "   =單機遊戲規則=",
                      "遊戲裏面將出現好多",
                      "整齊排列嘅圖塊，揀",
                      "選兩個相同嘅圖塊，",
                      "當呢兩個圖塊之間可",
                      "通過空白區域連成一",
                      "條線，而且呢條線剩",
                      "係需要經過三次以下",
                      "嘅轉折，咁呢兩個圖",
                      "塊就可以消除，係一",
                      "定時間裏面將圖塊都",
                      "消除，咁遊戲就過關", "啦。",
                      "   =藍牙遊戲規則=",
                      "系統配給遊戲雙方不",
                      "同嘅方塊組，遊戲雙",
                      "方消除特殊嘅方塊會",
                      "畀對方製造麻煩。方",
                      "塊消除嘅具體規則同",
                      "單機遊戲相同。藍牙",
                      "遊戲冇時間上嘅限制",
                      "，直到分出勝負為止。",
                      "      =操作說明=",
                      "1:↑/數字鍵‘2’",
                      "   游標向上移動",
                      "2:↓/數字鍵‘8’",
                      "   游標向下移動",
                      "3:←/數字鍵‘4’",
                      "   游標向左移動",
                      "4:→/數字鍵‘6’",
                      "   游標向右移動",
                      "5:中心鍵/數字鍵",
                      "  ‘5’選擇方塊",
                      "6:功能左鍵暫停。"};
    /**
     * Top reference for the rules text: the first page shows at 40, and each drop of 80 pixels
     * moves the view one page on.
     */
    int rulesY = 160 - 120;
    String[] about = {"連連看", "遊戲版本：Ver 1.0.6", 
                      "Sample-Studio", "版權所有", 
                      "更多幫助請訪問：", "www.sample-studio.example"};
    int aboutY = 160 - 120;
    int scrollOffset = 0;
    int rulesLineHeight = 16;
    int aboutLineHeight = 15;
    int rulesTextX = 12;
    int rulesTopMargin = 13;
    int aboutTopMargin = 10;
    
    // 带轮廓的文字绘制函数
    private static void drawOutlinedText(Graphics g, String str, Font f, 
                                        int textFontColor, int borderColor, 
                                        int x, int y, int anchor) {
        g.setFont(f);
        // 绘制轮廓
        g.setColor(borderColor);
        // Four copies shifted one pixel left, right, up and down form the outline; the fill is
        // drawn last so it covers their centre and only the rim shows.
        g.drawString(str, x - 1, y, anchor);
        g.drawString(str, x + 1, y, anchor);
        g.drawString(str, x, y - 1, anchor);
        g.drawString(str, x, y + 1, anchor);
        // 绘制正文
        g.setColor(textFontColor);
        g.drawString(str, x, y, anchor);
    }
    
    // 关于界面的绘制函数
    final void paintAbout(Graphics mg) {
        mg.setColor(255, 230, 255);
        mg.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        int y;
        String detail;
        
        // 逐行显示关于文本，只绘制可见区域内的行
        for (int i=0; i<6; i++) {
            // With aboutY 40 and margin 10, rows land at 50, 65, 80, 95, 110 and 125, all inside
            // the open range 40 to 148; at aboutY 25 the first row sits at 35 and is hidden.
            if (aboutY + aboutTopMargin + i * aboutLineHeight > 40
                && aboutY + aboutTopMargin + i * aboutLineHeight < 148) {
                y = aboutY + aboutTopMargin + i * aboutLineHeight;
                detail = about[i + scrollOffset];
                drawOutlinedText(mg, detail, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 
                                 0xFFFFFF, 0x0F78, 64, y, Graphics.HCENTER | Graphics.TOP);
            }
        }
        
        // 绘制返回按钮
        drawOutlinedText(mg, "返回", Font.getDefaultFont(), 
                        0x2EC6FF, 0x1A73, backX - 2, backY - 2, Graphics.BOTTOM | Graphics.RIGHT);
    }
    
    // 游戏规则界面的绘制函数
    final void paintRules(Graphics mg) {
        mg.setColor(255, 230, 255);
        mg.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        int y;
        String detail;
        
        // 分页显示规则，只绘制可见区域内的行
        for (int i=0; i<42; i++) {
            // With rulesY 40 and margin 13, rows fall at 53, 69, 85, 101 and 117, and the next at
            // 133 fails the below-128 test, so five rows fit; at rulesY -40 rows 5 to 9 take those
            // same positions.
            if (rulesY + rulesTopMargin + i * rulesLineHeight > 40
                && rulesY + rulesTopMargin + i * rulesLineHeight < 128) 
            { 
                y = rulesY + rulesTopMargin + i * rulesLineHeight;
                detail = rules[i + scrollOffset];
                
                // 绘制文本内容
                drawOutlinedText(mg, detail, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 
                                 0xFFFFFF, 0x0F78, rulesTextX, y, Graphics.LEFT | Graphics.TOP);
            }
        }
        // 绘制页码
        mg.setColor(0x1A73);
        // Integer division maps rulesY to a page: 40 gives 1, -40 gives 2 and -120 gives 3, and an
        // offset between steps shows the lower number.
        mg.drawString(-(rulesY-40)/80 + 1 + "/9", 64, 158, Graphics.BOTTOM | Graphics.HCENTER);
        
        // 绘制返回按钮
        drawOutlinedText(mg, "返回", Font.getDefaultFont(), 
                        0x2EC6FF, 0x1A73, backX - 2, backY - 2, Graphics.BOTTOM | Graphics.RIGHT);
        // Mirrors the back label at the left edge on the same bottom line.
        drawOutlinedText(mg, "翻頁", Font.getDefaultFont(), 
                        0x2EC6FF, 0x1A73, 1, backY - 2, Graphics.BOTTOM | Graphics.LEFT);
    }
}
