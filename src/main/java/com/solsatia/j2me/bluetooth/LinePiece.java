/*
 * Draws one segment of a connecting path on an 8×8 grid of 19-pixel cells, choosing the artwork by
 * a shape code and the place by its column and row. The constructor fixes the grid size and stores
 * the cell. draw turns the cell into pixels relative to an origin the caller passes in, then picks
 * an image region and transform for the shape. Cells at index -1, cols - 2 or rows - 2 lie on the
 * grid border and take their image from /line2.png instead of /line.png.
 */
package com.solsatia.j2me.bluetooth;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class LinePiece
{
  /**
   * The segment's top-left corner is at (i + 19·col, j + 19·row), since anchor 0 is treated as
   * TOP|LEFT. For example, col 2, row -1 and origin (5, 10) draw at (43, -9), one cell above the
   * origin. Shape codes other than 1 to 6 draw nothing.
   */
  final void draw(Graphics graphics, int i, int j)
  {
    // shapes 1 and 2 take their source region one cell to the right in the image
    switch (shape)
    {
    case 1:
      if(row == -1)
    	  graphics.drawRegion(GameCanvas.loadImage("/line2.png"),cellWidth,0,cellWidth,cellHeight,Sprite.TRANS_NONE, i+cellWidth * col,j+cellHeight * row,0);
      else if(row == rows - 2)
    	  graphics.drawRegion(GameCanvas.loadImage("/line2.png"),cellWidth,0,cellWidth,cellHeight,Sprite.TRANS_MIRROR_ROT180, i+cellWidth * col,j+cellHeight * row,0);
      else
    	  graphics.drawRegion(GameCanvas.loadImage("/line.png"), cellWidth, 0, cellWidth, cellHeight, Sprite.TRANS_NONE, i+cellWidth * col,j+cellHeight * row, 0);
      break;
    // For interior cells shape 2 is shape 1's region turned by TRANS_ROT90. Its border cases test
    // col where shape 1 tests row.
    case 2:
        if(col == -1)
      	  graphics.drawRegion(GameCanvas.loadImage("/line2.png"),cellWidth,0,cellWidth,cellHeight,Sprite.TRANS_ROT270, i+cellWidth * col,j+cellHeight * row,0);
        else if(col == cols - 2)
      	  graphics.drawRegion(GameCanvas.loadImage("/line2.png"),cellWidth,0,cellWidth,cellHeight,Sprite.TRANS_ROT90, i+cellWidth * col,j+cellHeight * row,0);
        else
      	  graphics.drawRegion(GameCanvas.loadImage("/line.png"), cellWidth, 0, cellWidth, cellHeight, Sprite.TRANS_ROT90, i+cellWidth * col,j+cellHeight * row, 0);
    	break;
    // Shapes 3 to 6 all take the region at x = 0, and for interior cells they differ only by
    // transform: NONE, ROT180, ROT270 and MIRROR.
    case 6:
        // col is tested before row, so a piece at (-1, -1) takes the column border branch.
        if(col == -1)
        {
      	  graphics.drawRegion(GameCanvas.loadImage("/line2.png"),0,0,cellWidth,cellHeight,Sprite.TRANS_MIRROR_ROT270, i+cellWidth * col,j+cellHeight * row,0);
        }
        else if(row == -1)
        {
        	graphics.drawRegion(GameCanvas.loadImage("/line2.png"),0,0,cellWidth,cellHeight,Sprite.TRANS_NONE, i+cellWidth * col,j+cellHeight * row,0);
        }
        else
        	graphics.drawRegion(GameCanvas.loadImage("/line.png"), 0, 0, cellWidth, cellHeight, Sprite.TRANS_NONE, i+cellWidth * col,j+cellHeight * row, 0);
    	break;
      case 3:
        // With 8 columns and 8 rows, cols - 2 and rows - 2 are both 6, so this edge cell starts
        // 114 pixels from the origin.
        if(col == cols - 2)
      	  graphics.drawRegion(GameCanvas.loadImage("/line2.png"),0,0,cellWidth,cellHeight,Sprite.TRANS_MIRROR_ROT90, i+cellWidth * col,j+cellHeight * row,0);
        else if(row == rows - 2)
        	graphics.drawRegion(GameCanvas.loadImage("/line2.png"),0,0,cellWidth,cellHeight,Sprite.TRANS_ROT180, i+cellWidth * col,j+cellHeight * row,0);
        else
      	  graphics.drawRegion(GameCanvas.loadImage("/line.png"), 0, 0, cellWidth, cellHeight, Sprite.TRANS_ROT180, i+cellWidth * col,j+cellHeight * row, 0);
        break;
      case 4:
          if(col == -1)
          {
        	  graphics.drawRegion(GameCanvas.loadImage("/line2.png"),0,0,cellWidth,cellHeight,Sprite.TRANS_ROT270, i+cellWidth * col,j+cellHeight * row,0);
          }
          else if(row == rows - 2)
          {
          	graphics.drawRegion(GameCanvas.loadImage("/line2.png"),0,0,cellWidth,cellHeight,Sprite.TRANS_MIRROR_ROT180, i+cellWidth * col,j+cellHeight * row,0);
          }
          else
        	  graphics.drawRegion(GameCanvas.loadImage("/line.png"), 0, 0, cellWidth, cellHeight, Sprite.TRANS_ROT270, i+cellWidth * col,j+cellHeight * row, 0);
        	break;
      case 5:
          if(col == cols - 2)
        	  graphics.drawRegion(GameCanvas.loadImage("/line2.png"),0,0,cellWidth,cellHeight,Sprite.TRANS_ROT90, i+cellWidth * col,j+cellHeight * row,0);
          else if(row == -1)
          	graphics.drawRegion(GameCanvas.loadImage("/line2.png"),0,0,cellWidth,cellHeight,Sprite.TRANS_MIRROR, i+cellWidth * col,j+cellHeight * row,0);
          else
        	  graphics.drawRegion(GameCanvas.loadImage("/line.png"), 0, 0, cellWidth, cellHeight, Sprite.TRANS_MIRROR, i+cellWidth * col,j+cellHeight * row, 0);
          	break;
    }
  }

  LinePiece(int startX, int startY, int shape)
  {
    cellWidth = 19;
    cellHeight = 19;
    cols = 8;
    rows = 8;
    col = startX;
    row = startY;
    this.shape = shape;
  }

  int col;
  int row;
  int cellWidth;
  int cellHeight;
  int cols;
  int rows;
  int shape;
}
