/*
 * Draws two scrolling help pages, a short about page and a multi-page game brief, in the fixed
 * 128×160 layout set by the constructor. A line's y is the page offset plus a top margin plus its
 * index times the line spacing. Lines outside a fixed vertical band are skipped, so changing
 * briefOffset or aboutOffset scrolls the text. Every string, including the soft-key labels in the
 * bottom corners, goes through drawOutlinedText.
 */
package com.solsatia.j2me.bluetooth;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class HelpScreen
{
  /**
   * With the constructor's values the about lines sit at y = 50 + 15·i, from 50 to 125, so all six
   * fall inside the band between 40 and 148.
   */
  final void drawAbout(Graphics graphics)
  {
    graphics.setColor(0xffe6ff);
    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    for (int i = 0; i < 6; i++)
    {
      if ((aboutOffset + aboutTopMargin + i * aboutLineSpacing <= 40) ||
          (aboutOffset + aboutTopMargin + i * aboutLineSpacing >= 148))
            continue;
      // Anchor 17 is TOP|HCENTER, which centers each line on x = 64, half the screen width.
      drawOutlinedText(graphics, aboutLines[i + scrollIndex], Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0xffffff, 3960, 64, aboutOffset + aboutTopMargin + i * aboutLineSpacing, 17);
    }

    // Anchor 40 is BOTTOM|RIGHT, which pins the label two pixels in from the bottom-right corner
    // whatever its width.
    drawOutlinedText(graphics, "Back", Font.getDefaultFont(), 0x2ec6ff, 6771, screenWidth - 2, screenHeight - 2, 40);
  }

  final void drawBrief(Graphics graphics)
  {
    graphics.setColor(0xffe6ff);
    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    // The loop covers all 53 brief lines while scrollIndex is 0, but the band shows five at a
    // time: with briefOffset 40 the lines land at 53, 69, 85, 101 and 117, and the sixth, at 133,
    // is skipped.
    for (int i = 0; i < 53; i++)
    {
      if ((briefOffset + briefTopMargin + i * briefLineSpacing <= 40) ||
          (briefOffset + briefTopMargin + i * briefLineSpacing >= 128))
            continue;
      drawOutlinedText(graphics, briefLines[i + scrollIndex], Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0xffffff, 3960, 64, briefOffset + briefTopMargin + i * briefLineSpacing, 17);
    }

    graphics.setColor(6771);
    // The page number comes from the offset, and 80 pixels is five 16-pixel lines, so briefOffset
    // 40 gives page 1 and -40 gives -(-80)/80 + 1 = 2. At five lines per page, 53 lines fill 11
    // pages. The text uses the small font that drawOutlinedText or this method's own setFont left
    // set.
    graphics.drawString((-(briefOffset - 40) / 80 + 1) + "/11", 64, 158, 33);
    drawOutlinedText(graphics, "Back", Font.getDefaultFont(), 0x2ec6ff, 6771, screenWidth - 2, screenHeight - 2, 40);
    // Anchor 36 is BOTTOM|LEFT, which places Next one pixel from the left edge, opposite Back.
    drawOutlinedText(graphics, "Next", Font.getDefaultFont(), 0x2ec6ff, 6771, 1, screenHeight - 2, 36);
  }

  public HelpScreen()
  {
    screenWidth = 128;
    screenHeight = 160;
    briefOffset = aboutOffset = 40;
    scrollIndex = 0;
    briefLines = new String[] { "=Game Brief=", "The blocks with same", "shape can be disappeared", "if you connect them in", "the correct way, delete", "all of them within a", "limited time can get the", "victory.", "", "", "=Game Rules=", "There are many blocks", "arranged orderly.", "You can delete two", "blocks in same shape ", "when shape when", "successfully link them", "with a line which can't", "be flexed more than", "three times in the", "blank area. Delete all", "the blocks within a", "limited time is the", "victory.", "", "=BT Fight Rules=", "Both sides can be given", "some blocks.They should", "delete special blocks to", "make trouble for", "opponent. The game rule", "is the same as the", "single play mode.There", "is no time limited", "until someone wined.", "=Game controls=", "↑/Number'2' key:", "Move the cursor ", "upward.", "↓/Number'8' key:", "Move the cursor ", "downward.", "←/Number'4' key:", "Move the cursor", "leftward.", "→/Number'6' key:", "Move the cursor ", "rightward.", "Center Key/", "Number'5' key:", "Select the block", "Left Function Key:", "Pause." };
    aboutLines = new String[] { "Link It", "Vertion:1.0.6", "Example Studio", "All rights reserved", "For more help:", "www.help.example" };
    briefLineSpacing = 16;
    aboutLineSpacing = 15;
    briefTopMargin = 13;
    aboutTopMargin = 10;
  }

  // Draws the text in outlineColor shifted one pixel in each direction, then in textColor on top
  private static void drawOutlinedText(Graphics graphics, String s, Font font, int textColor, int outlineColor, int x, int y, int anchor){
      graphics.setFont(font);
      graphics.setColor(outlineColor);
      graphics.drawString(s, x - 1, y, anchor);
      graphics.drawString(s, x + 1, y, anchor);
      graphics.drawString(s, x, y - 1, anchor);
      graphics.drawString(s, x, y + 1, anchor);
      graphics.setColor(textColor);
      graphics.drawString(s, x, y, anchor);
  }

  String[] briefLines;
  String[] aboutLines;
  int screenWidth;
  int screenHeight;
  int briefOffset;
  int aboutOffset;
  int briefLineSpacing;
  int aboutLineSpacing;
  int briefTopMargin;
  int aboutTopMargin;
  int scrollIndex;
}
