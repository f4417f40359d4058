/*
 * Draws an about screen and a paged rules screen in Simplified Chinese onto the caller's Graphics.
 * Rows are laid out at a fixed step below aboutY or rulesY and drawn only if they fall inside a
 * vertical window, with rows and buttons outlined by drawOutlinedText. These fields and
 * scrollOffset are package-visible and only read here, so repainting after changing them scrolls
 * the text.
 */
package com.solsatia.j2me.bluetooth;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// 简体中文帮助屏幕类
public final class HelpScreenSimplified {
    // 返回按钮的位置
    int backX = 128, backY = 160;
    /**
     * Each element is one screen row, because drawString never wraps; long sentences continue in
     * the next element, and titles carry leading spaces.
     */
    String[] rules = {"       =游戏简介=",
                      "选择相同的方块，并",
                      "用固定的几种方法将",
                      "它们互相连接，正确",
                      "连接后的方块被消去，",
                      "在规定时间内消去所",
                      "有的方块就可以获得", "胜利。",
                      "   =单机游戏规则=",
                      "游戏中将出现许多整",
                      "齐排列的图块，选择",
                      "两个相同的图块，当",
                      "这两个图块之间可通",
                      "过空白区域连成一条",
                      "线，且这条线只需经",
                      "过三次以下的转折，",
                      "这两个图块便可消掉",
                      "，一定时间内将图块",
                      "都消除，游戏过关。",
                      "   =蓝牙游戏规则=",
                      "系统配给游戏双方不",
                      "同的方块组，游戏双",
                      "方可以通过消去特殊",
                      "的方块给对方制造麻",
                      "烦。方块消去的具体",
                      "规则同单机游戏。蓝",
                      "牙游戏没有时间限制，",
                      "直到分出胜负。", "      =操作说明=",
                      "1:↑/数字键‘2’",
                      "   光标向上移动",
                      "2:↓/数字键‘8’",
                      "   光标向下移动",
                      "3:←/数字键‘4’",
                      "   光标向左移动",
                      "4:→/数字键‘6’",
                      "   光标向右移动",
                      "5:中心键/数字键",
                      "   ‘5’选择方块",
                      "6:按功能左键暂停。"};
    /**
     * Rules pages start at 40 and advance one page for every 80 pixels this value decreases.
     */
    int rulesY = 160 - 120;
    String[] about = {"连连看", "游戏版本：Ver 1.0.6", 
                      "Sample-Studio", "版权所有", 
                      "更多帮助请访问：", "www.sample-studio.example"};
    int aboutY = 160 - 120;
    /**
     * Added to the row index when selecting a string, so it shifts which entries appear on the
     * drawn rows in both screens.
     */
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
        // Leaves the font and colour set to f and textFontColor, which is why paintRules sets the
        // colour again before its plain page label.
        g.setFont(f);
        // 绘制轮廓
        g.setColor(borderColor);
        g.drawString(str, x - 1, y, anchor);
        g.drawString(str, x + 1, y, anchor);
        g.drawString(str, x, y - 1, anchor);
        g.drawString(str, x, y + 1, anchor);
        // 绘制正文
        g.setColor(textFontColor);
        // Drawing the fill after the four offset border copies keeps the text readable inside a
        // one-pixel rim.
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
            // Rows start at aboutY plus 10 and step 15 pixels, so at aboutY 40 all six rows lie
            // between 50 and 125, within the window from 40 to 148.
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
        for (int i=0; i<41; i++) {
            // At rulesY 40, rows 0 to 4 sit at 53, 69, 85, 101 and 117, and row 5 at 133 misses
            // the below-128 limit; lowering rulesY by 80 brings rows 5 to 9 into those slots.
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
        // -(rulesY-40)/80 + 1 turns 40 into 1, -40 into 2 and -120 into 3.
        mg.drawString(-(rulesY-40)/80 + 1 + "/8", 64, 158, Graphics.BOTTOM | Graphics.HCENTER);
        
        // 绘制返回按钮
        drawOutlinedText(mg, "返回", Font.getDefaultFont(), 
                        0x2EC6FF, 0x1A73, backX - 2, backY - 2, Graphics.BOTTOM | Graphics.RIGHT);
        // Placed at x 1 with a left anchor, opposite the back label.
        drawOutlinedText(mg, "翻页", Font.getDefaultFont(), 
                        0x2EC6FF, 0x1A73, 1, backY - 2, Graphics.BOTTOM | Graphics.LEFT);
    }
}
