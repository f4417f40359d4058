/*
 * Draws an about screen and a paged rules screen in Traditional Chinese onto a Graphics passed in
 * by the caller. Each paint method offsets rows from aboutY or rulesY, skips rows outside a
 * vertical window, and outlines rows and button labels through drawOutlinedText. These
 * package-visible fields, together with scrollOffset, are only read here, so altering them before
 * a repaint scrolls the view.
 */
package com.solsatia.j2me.bluetooth;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// 繁体中文帮助屏幕类
public final class HelpScreenTraditional {
    // 返回按钮的位置
    int backX = 128, backY = 160;
    /**
     * One element per displayed row: text is broken by hand across elements because drawString
     * does no wrapping.
     */
    String[] rules = {"       =遊戲簡介=",
                      "選擇相同的方塊，並",
                      "用固定的幾種方法將",
                      "它們互相連接，正確",
                      "連接後的方塊被消去",
                      "，在規定時間內消去",
                      "所有的方塊就可以獲", "得勝利。",
                      "   =單機遊戲規則=",
                      "遊戲中將出現許多整",
                      "齊排列的圖塊，選擇",
                      "兩個相同的圖塊，當",
                      "這兩個圖塊之間可通",
                      "過空白區域連成一條",
                      "線，且這條線只需經",
                      "過三次以下的轉折，",
                      "這兩個圖塊便可消掉",
                      "，一定時間內將圖塊",
                      "都消除，遊戲過關", "   =藍牙遊戲規則=",
                      "系統配給遊戲雙方不",
                      "同的方塊組，遊戲雙",
                      "方消去特殊的方塊給",
                      "對方製造麻煩。方塊",
                      "消去的具體規則和單",
                      "機遊戲相同。藍牙遊",
                      "戲沒有時間上的限制",
                      "，直到分出勝負。", "      =操作说明=",
                      "1:↑/數字鍵‘2’",
                      "   游標向上移動",
                      "2:↓/數字鍵‘8’",
                      "   游標向下移動",
                      "3:←/數字鍵‘4’",
                      "  游標向左移動",
                      "4:→/數字鍵‘6’",
                      "  游標向右移動",
                      "5:中心鍵/數字鍵",
                      " ‘5’選擇方塊",
                      "6:按功能左键暂停。"};
    /**
     * The first page shows at 40, and every further 80 pixels downward in this value is one more
     * page.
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
        // The border colour is drawn one pixel to each side and above and below the text, so a rim
        // forms around the glyphs.
        g.drawString(str, x - 1, y, anchor);
        g.drawString(str, x + 1, y, anchor);
        g.drawString(str, x, y - 1, anchor);
        g.drawString(str, x, y + 1, anchor);
        // 绘制正文
        g.setColor(textFontColor);
        // The fill is drawn last so the outline copies never cover it; the Graphics is left with
        // this colour and font.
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
            // Rows use aboutY + 10 + 15·i: at aboutY 40 they fall at 50 through 125, all inside
            // the 40 to 148 window, so every line of the about text shows.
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
        for (int i=0; i<45; i++) {
            // Five rows fit: at rulesY 40 they sit at 53, 69, 85, 101 and 117, while 133 fails the
            // below-128 test; at rulesY -40, rows 5 to 9 move into those slots.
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
        // With integer division, rulesY 40 shows page 1, -40 shows page 2 and -120 shows page 3.
        mg.drawString(-(rulesY-40)/80 + 1 + "/8", 64, 158, Graphics.BOTTOM | Graphics.HCENTER);
        
        // 绘制返回按钮
        drawOutlinedText(mg, "返回", Font.getDefaultFont(), 
                        0x2EC6FF, 0x1A73, backX - 2, backY - 2, Graphics.BOTTOM | Graphics.RIGHT);
        // Drawn at the left edge, level with the back label.
        drawOutlinedText(mg, "翻頁", Font.getDefaultFont(), 
                        0x2EC6FF, 0x1A73, 1, backY - 2, Graphics.BOTTOM | Graphics.LEFT);
    }
}
