package GalvoLia;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The map is drawn into a wrapping back buffer of screenCols by screenRows cells. Map cell (col,
 * row) always lands in slot (col % screenCols, row % screenRows), so a scroll step only redraws
 * the row or column that came into view.
 */
public final class TileMap {

    // The current scroll offset, in pixels
    public int scrollX;
    public int scrollY;

    // Size of the visible portion of the map, in pixels
    private int viewWidth;
    private int viewHeight;

    public int viewWidth2;
    public int viewHeight2;
    public int scrollY2;
    public int focusY;

    public GameContext hero;

    /**
     * A key found in bgTileIndexes gives the index into tileImages, so these two arrays must stay
     * in the same order.
     */
    private int[] bgTileIndexes;
    private Image[] tileImages;

    // Image where the background is drawn before being copied
    // onto the real graphics
    private Image backBuffer;

    private int mapIndex;

    private int tileWidth, tileHeight;

    /**
     * The same pairing holds here: backTileIndexes[mapIndex] indexes backTileImages, and
     * backCells[mapIndex] indexes backImages.
     */
    private int[][] backTileIndexes;
    private int[][] backCells;

    private int[] bandWidths;
    private int[] bandHeights;
    /**
     * Both grids are read as [mapIndex][row][col], with row below bandHeights[mapIndex] and col
     * below bandWidths[mapIndex].
     */
    private int[][][] flagGrid;
    private int[][][] attrData;

    private Image[] backImages;
    private Image[] backTileImages;

    private int minX, minY, colCount, maxY;

    private int groundLineX, groundLineY;

    /**
     * Draws the tiles that came into view into the back buffer. Every cell
     * draws its background image from the flag grid, then its attribute
     * image from the attribute data.
     */
    private void drawTiles() {
        // Gets the graphics from the back buffer
        Graphics g2D = backBuffer.getGraphics();

        // Integer division truncates toward zero, so scroll values down to -(tileWidth - 1)
        // already give 0. The clamp covers anything further left.
        int iscrollX = scrollX / tileWidth;
        if (iscrollX < 0) {
            iscrollX = 0;
        }

        int iscrollY = scrollY / tileHeight;
        if (iscrollY < 0) {
            iscrollY = 0;
        }

        // This is one column more than fits, plus one more for a partial tile, so a half-scrolled
        // view stays covered. With viewWidth 100 and tileWidth 16: 100 / 16 + 1 = 7, remainder 4,
        // so 8 columns.
        int screenCols = viewWidth / tileWidth + 1;
        if (viewWidth % tileWidth > 0) {
            screenCols++;
        }

        int screenRows = viewHeight / tileHeight + 1;
        if (viewHeight % tileHeight > 0) {
            screenRows++;
        }

        // These are the buffer slots of the leftmost visible column and the top visible row.
        groundLineX = iscrollX % screenCols;
        groundLineY = iscrollY % screenRows;

        // When iscrollX is a nonzero multiple of screenCols, groundLineX is 0 and groundLineX +
        // colWrap - 1 would be -1. Adding screenCols points it at the last slot instead. insideX
        // does the same for rows.
        int colWrap = 0;
        if (iscrollX / screenCols > 0 && iscrollX % screenCols == 0) {
            colWrap = screenCols;
        }
        int insideX = 0;
        if (iscrollY / screenRows > 0 && iscrollY % screenRows == 0) {
            insideX = screenRows;
        }

        /**
         * A. Columns that came into view (right and left)
         */
        int rightWidthDiff = colCount / tileWidth - minX / tileWidth;
        // This is positive when colCount lies in a later tile column than minX, meaning a column
        // entered on the right. Negative means one entered on the left, and equal tiles draw no
        // column.
        if (rightWidthDiff > 0) {
            System.out.println("groundLineX: " + groundLineX + " - groundLineY: " + groundLineY);

            // The new column is drawn in two runs: rows from the top visible row down to the last
            // buffer row, then, in the second loop, the rows that wrap round to buffer row 0.
            int drawY = groundLineY;
            // Every loop also stops at the current map's bandWidths and bandHeights, so buffer
            // cells past the map edge keep what they already held.
            for (int row = iscrollY; row < bandHeights[mapIndex] && drawY < screenRows; row++, drawY++) {
                int wrapCol;
                // wrapCol is the first map column at or after iscrollX that maps to buffer slot 0.
                // With screenCols 12, iscrollX 15 gives 24 and iscrollX 24 gives 24.
                if (iscrollX / screenCols > 0 && iscrollX % screenCols == 0) {
                    wrapCol = iscrollX;
                } else {
                    wrapCol = (iscrollX / screenCols + 1) * screenCols;
                }
                // This is the slot of the rightmost visible column, and the map column is wrapCol
                // plus this slot. With screenCols 12 and iscrollX 15: slot 2 and map column 26,
                // which is 15 + 12 - 1. The inner loop runs once.
                int drawX = 0 + (groundLineX + colWrap - 1);
                // At iscrollX 0 the clamp keeps drawX at 0, but the limit groundLineX + colWrap is
                // also 0, so nothing is drawn.
                if (drawX < 0) {
                    drawX = 0;
                }
                for (int col = wrapCol + (groundLineX + colWrap - 1); col < bandWidths[mapIndex] && drawX < groundLineX + colWrap; col++, drawX++) {
                    // Background cell
                    int iBackCell = flagGrid[mapIndex][row][col];
                    // Zero or negative cells are empty and draw nothing.
                    if (iBackCell > 0) {
                        // The low three digits choose the layer: 1 to 500 draw from backImages,
                        // 501 to 800 from backTileImages, and over 800 is left to the attribute
                        // pass. The value mod 100000 is the lookup key, and the value / 100000
                        // picks the DrawUtil.frameOrder entry.
                        if (iBackCell % 1000 < 501) {
                            int index = indexOf(iBackCell % 100000, backCells[mapIndex]);
                            // 20 equals Graphics.TOP | Graphics.LEFT.
                            DrawUtil.drawImage(g2D, backImages[index], drawX * tileWidth, drawY * tileHeight, 20, DrawUtil.frameOrder[iBackCell / 100000]);
                        } else if (iBackCell % 1000 < 801) {
                            int index = indexOf(iBackCell % 100000, backTileIndexes[mapIndex]);
                            DrawUtil.drawImage(g2D, backTileImages[index], drawX * tileWidth, drawY * tileHeight, 20, DrawUtil.frameOrder[iBackCell / 100000]);
                        }
                    }

                    // Attribute cell
                    int attr = attrData[mapIndex][row][col];
                    // An attribute cell draws only when its low three digits exceed 800. Zero and
                    // negative values never pass this test.
                    if (attr % 1000 > 800) {
                        int index = indexOf(attr % 100000, bgTileIndexes);
                        DrawUtil.drawImage(g2D, tileImages[index], drawX * tileWidth, drawY * tileHeight, 20, DrawUtil.frameOrder[attr / 100000]);
                    }
                }
            }

            int wrapY = 0;
            int wrapRow;
            if (iscrollY / screenRows > 0 && iscrollY % screenRows == 0) {
                wrapRow = iscrollY;
            } else {
                wrapRow = (iscrollY / screenRows + 1) * screenRows;
            }
            // These are the rows past the buffer's row wrap, drawn from buffer row 0 up to slot
            // groundLineY + insideX - 1.
            for (; wrapRow < bandHeights[mapIndex] && wrapY < groundLineY + insideX; wrapRow++, wrapY++) {
                int wrapCol;
                if (iscrollX / screenCols > 0 && iscrollX % screenCols == 0) {
                    wrapCol = iscrollX;
                } else {
                    wrapCol = (iscrollX / screenCols + 1) * screenCols;
                }
                int drawX = 0 + (groundLineX + colWrap - 1);
                if (drawX < 0) {
                    drawX = 0;
                }
                for (int col = wrapCol + (groundLineX + colWrap - 1); col < bandWidths[mapIndex] && drawX < groundLineX + colWrap; col++, drawX++) {
                    // Background cell
                    int iBackCell = flagGrid[mapIndex][wrapRow][col];
                    if (iBackCell > 0) {
                        if (iBackCell % 1000 < 501) {
                            int index = indexOf(iBackCell % 100000, backCells[mapIndex]);
                            DrawUtil.drawImage(g2D, backImages[index], drawX * tileWidth, wrapY * tileHeight, 20, DrawUtil.frameOrder[iBackCell / 100000]);
                        } else if (iBackCell % 1000 < 801) {
                            int index = indexOf(iBackCell % 100000, backTileIndexes[mapIndex]);
                            DrawUtil.drawImage(g2D, backTileImages[index], drawX * tileWidth, wrapY * tileHeight, 20, DrawUtil.frameOrder[iBackCell / 100000]);
                        }
                    }

                    // Attribute cell
                    int attr = attrData[mapIndex][wrapRow][col];
                    if (attr % 1000 > 800) {
                        int index = indexOf(attr % 100000, bgTileIndexes);
                        DrawUtil.drawImage(g2D, tileImages[index], drawX * tileWidth, wrapY * tileHeight, 20, DrawUtil.frameOrder[attr / 100000]);
                    }
                }
            }

        } else if (rightWidthDiff < 0) {
            System.out.println("groundLineX: " + groundLineX + " - groundLineY: " + groundLineY);

            // A column entered on the left: map column iscrollX goes to slot groundLineX, one
            // column wide, again split into the rows before and after the row wrap.
            int drawY = groundLineY;
            for (int row = iscrollY; row < bandHeights[mapIndex] && drawY < screenRows; row++, drawY++) {
                int drawX = groundLineX;
                for (int col = iscrollX; col < bandWidths[mapIndex] && drawX < groundLineX + 1; col++, drawX++) {
                    // Background cell
                    int iBackCell = flagGrid[mapIndex][row][col];
                    if (iBackCell > 0) {
                        if (iBackCell % 1000 < 501) {
                            int index = indexOf(iBackCell % 100000, backCells[mapIndex]);
                            DrawUtil.drawImage(g2D, backImages[index], drawX * tileWidth, drawY * tileHeight, 20, DrawUtil.frameOrder[iBackCell / 100000]);
                        } else if (iBackCell % 1000 < 801) {
                            int index = indexOf(iBackCell % 100000, backTileIndexes[mapIndex]);
                            DrawUtil.drawImage(g2D, backTileImages[index], drawX * tileWidth, drawY * tileHeight, 20, DrawUtil.frameOrder[iBackCell / 100000]);
                        }
                    }

                    // Attribute cell
                    int attr = attrData[mapIndex][row][col];
                    if (attr % 1000 > 800) {
                        int index = indexOf(attr % 100000, bgTileIndexes);
                        DrawUtil.drawImage(g2D, tileImages[index], drawX * tileWidth, drawY * tileHeight, 20, DrawUtil.frameOrder[attr / 100000]);
                    }
                }
            }

            int wrapY = 0;
            int wrapRow;
            if (iscrollY / screenRows > 0 && iscrollY % screenRows == 0) {
                wrapRow = iscrollY;
            } else {
                wrapRow = (iscrollY / screenRows + 1) * screenRows;
            }
            for (; wrapRow < bandHeights[mapIndex] && wrapY < groundLineY + insideX; wrapRow++, wrapY++) {
                int drawX = groundLineX;
                for (int col = iscrollX; col < bandWidths[mapIndex] && drawX < groundLineX + 1; col++, drawX++) {
                    // Background cell
                    int iBackCell = flagGrid[mapIndex][wrapRow][col];
                    if (iBackCell > 0) {
                        if (iBackCell % 1000 < 501) {
                            int index = indexOf(iBackCell % 100000, backCells[mapIndex]);
                            DrawUtil.drawImage(g2D, backImages[index], drawX * tileWidth, wrapY * tileHeight, 20, DrawUtil.frameOrder[iBackCell / 100000]);
                        } else if (iBackCell % 1000 < 801) {
                            int index = indexOf(iBackCell % 100000, backTileIndexes[mapIndex]);
                            DrawUtil.drawImage(g2D, backTileImages[index], drawX * tileWidth, wrapY * tileHeight, 20, DrawUtil.frameOrder[iBackCell / 100000]);
                        }
                    }

                    // Attribute cell
                    int attr = attrData[mapIndex][wrapRow][col];
                    if (attr % 1000 > 800) {
                        int index = indexOf(attr % 100000, bgTileIndexes);
                        DrawUtil.drawImage(g2D, tileImages[index], drawX * tileWidth, wrapY * tileHeight, 20, DrawUtil.frameOrder[attr / 100000]);
                    }
                }
            }
        }

        /**
         * B. Rows that came into view (top and bottom)
         */
        int bottomHeightDiff = maxY / tileWidth - minY / tileWidth;
        // Rows use the same split. A positive difference draws the new bottom row at slot
        // groundLineY + insideX - 1, and a negative one draws row iscrollY at slot groundLineY.
        if (bottomHeightDiff > 0) {
            System.out.println("groundLineX: " + groundLineX + " - groundLineY: " + groundLineY);

            int wrapRow;
            if (iscrollY / screenRows > 0 && iscrollY % screenRows == 0) {
                wrapRow = iscrollY;
            } else {
                wrapRow = (iscrollY / screenRows + 1) * screenRows;
            }
            int drawY = 0 + (groundLineY + insideX - 1);
            if (drawY < 0) {
                drawY = 0;
            }
            for (int row = wrapRow + (groundLineY + insideX - 1); row < bandHeights[mapIndex] && drawY < groundLineY + insideX; row++, drawY++) {
                int drawX = groundLineX;
                // The first run covers columns from iscrollX at slot groundLineX through the last
                // buffer column.
                for (int col = iscrollX; col < bandWidths[mapIndex] && drawX < screenCols; col++, drawX++) {
                    // Background cell
                    int iBackCell = flagGrid[mapIndex][row][col];
                    if (iBackCell > 0) {
                        if (iBackCell % 1000 < 501) {
                            int index = indexOf(iBackCell % 100000, backCells[mapIndex]);
                            DrawUtil.drawImage(g2D, backImages[index], drawX * tileWidth, drawY * tileHeight, 20, DrawUtil.frameOrder[iBackCell / 100000]);
                        } else if (iBackCell % 1000 < 801) {
                            int index = indexOf(iBackCell % 100000, backTileIndexes[mapIndex]);
                            DrawUtil.drawImage(g2D, backTileImages[index], drawX * tileWidth, drawY * tileHeight, 20, DrawUtil.frameOrder[iBackCell / 100000]);
                        }
                    }

                    // Attribute cell
                    int attr = attrData[mapIndex][row][col];
                    if (attr % 1000 > 800) {
                        int index = indexOf(attr % 100000, bgTileIndexes);
                        DrawUtil.drawImage(g2D, tileImages[index], drawX * tileWidth, drawY * tileHeight, 20, DrawUtil.frameOrder[attr / 100000]);
                    }
                }
            }

            int wrapRow2;
            if (iscrollY / screenRows > 0 && iscrollY % screenRows == 0) {
                wrapRow2 = iscrollY;
            } else {
                wrapRow2 = (iscrollY / screenRows + 1) * screenRows;
            }
            int drawY2 = 0 + (groundLineY + insideX - 1);
            if (drawY2 < 0) {
                drawY2 = 0;
            }
            for (int row = wrapRow2 + (groundLineY + insideX - 1); row < bandHeights[mapIndex] && drawY2 < groundLineY + insideX; row++, drawY2++) {
                int drawX = 0;
                int col;
                if (iscrollX / screenCols > 0 && iscrollX % screenCols == 0) {
                    col = iscrollX;
                } else {
                    col = (iscrollX / screenCols + 1) * screenCols;
                }
                // The second run covers the columns that wrap, from the next multiple of
                // screenCols at slot 0 up to slot groundLineX + colWrap - 1.
                for (; col < bandWidths[mapIndex] && drawX < groundLineX + colWrap; col++, drawX++) {
                    // Background cell
                    int iBackCell = flagGrid[mapIndex][row][col];
                    if (iBackCell > 0) {
                        if (iBackCell % 1000 < 501) {
                            int index = indexOf(iBackCell % 100000, backCells[mapIndex]);
                            DrawUtil.drawImage(g2D, backImages[index], drawX * tileWidth, drawY2 * tileHeight, 20, DrawUtil.frameOrder[iBackCell / 100000]);
                        } else if (iBackCell % 1000 < 801) {
                            int index = indexOf(iBackCell % 100000, backTileIndexes[mapIndex]);
                            DrawUtil.drawImage(g2D, backTileImages[index], drawX * tileWidth, drawY2 * tileHeight, 20, DrawUtil.frameOrder[iBackCell / 100000]);
                        }
                    }

                    // Attribute cell
                    int attr = attrData[mapIndex][row][col];
                    if (attr % 1000 > 800) {
                        int index = indexOf(attr % 100000, bgTileIndexes);
                        DrawUtil.drawImage(g2D, tileImages[index], drawX * tileWidth, drawY2 * tileHeight, 20, DrawUtil.frameOrder[attr / 100000]);
                    }
                }
            }

        } else if (bottomHeightDiff < 0) {
            System.out.println("groundLineX: " + groundLineX + " - groundLineY: " + groundLineY);

            int drawY = groundLineY;
            for (int row = iscrollY; row < bandHeights[mapIndex] && drawY < groundLineY + 1; row++, drawY++) {
                int drawX = groundLineX;
                for (int col = iscrollX; col < bandWidths[mapIndex] && drawX < screenCols; col++, drawX++) {
                    // Background cell
                    int iBackCell = flagGrid[mapIndex][row][col];
                    if (iBackCell > 0) {
                        if (iBackCell % 1000 < 501) {
                            int index = indexOf(iBackCell % 100000, backCells[mapIndex]);
                            DrawUtil.drawImage(g2D, backImages[index], drawX * tileWidth, drawY * tileHeight, 20, DrawUtil.frameOrder[iBackCell / 100000]);
                        } else if (iBackCell % 1000 < 801) {
                            int index = indexOf(iBackCell % 100000, backTileIndexes[mapIndex]);
                            DrawUtil.drawImage(g2D, backTileImages[index], drawX * tileWidth, drawY * tileHeight, 20, DrawUtil.frameOrder[iBackCell / 100000]);
                        }
                    }

                    // Attribute cell
                    int attr = attrData[mapIndex][row][col];
                    if (attr % 1000 > 800) {
                        int index = indexOf(attr % 100000, bgTileIndexes);
                        DrawUtil.drawImage(g2D, tileImages[index], drawX * tileWidth, drawY * tileHeight, 20, DrawUtil.frameOrder[attr / 100000]);
                    }
                }
            }

            int drawY2 = groundLineY;
            for (int row = iscrollY; row < bandHeights[mapIndex] && drawY2 < groundLineY + 1; row++, drawY2++) {
                int drawX = 0;
                int col;
                if (iscrollX / screenCols > 0 && iscrollX % screenCols == 0) {
                    col = iscrollX;
                } else {
                    col = (iscrollX / screenCols + 1) * screenCols;
                }
                for (; col < bandWidths[mapIndex] && drawX < groundLineX + colWrap; col++, drawX++) {
                    // Background cell
                    int iBackCell = flagGrid[mapIndex][row][col];
                    if (iBackCell > 0) {
                        if (iBackCell % 1000 < 501) {
                            int index = indexOf(iBackCell % 100000, backCells[mapIndex]);
                            DrawUtil.drawImage(g2D, backImages[index], drawX * tileWidth, drawY2 * tileHeight, 20, DrawUtil.frameOrder[iBackCell / 100000]);
                        } else if (iBackCell % 1000 < 801) {
                            int index = indexOf(iBackCell % 100000, backTileIndexes[mapIndex]);
                            DrawUtil.drawImage(g2D, backTileImages[index], drawX * tileWidth, drawY2 * tileHeight, 20, DrawUtil.frameOrder[iBackCell / 100000]);
                        }
                    }

                    // Attribute cell
                    int attr = attrData[mapIndex][row][col];
                    if (attr % 1000 > 800) {
                        int index = indexOf(attr % 100000, bgTileIndexes);
                        DrawUtil.drawImage(g2D, tileImages[index], drawX * tileWidth, drawY2 * tileHeight, 20, DrawUtil.frameOrder[attr / 100000]);
                    }
                }
            }
        }
    }

    // Checks if a given id is between 1 and 10000
    private static boolean isTileId(int id) {
        if (id <= 0 || id >= 10001) {
            return false;
        }
        return true;
    }

    // Checks if a given id is between 10001 and 12000
    public static boolean isSpecialId(int id) {
        if (id <= 10000 || id >= 12001) {
            return false;
        }
        return true;
    }

    // Checks if a given id is between 12001 and 12100
    private static boolean isBlockId(int id) {
        if (id <= 12000 || id >= 12101) {
            return false;
        }
        return true;
    }

    // Checks if a given id is between 12201 and 12300
    private static boolean isSpawnId(int id) {
        // Ids 12101 to 12200 fall between isBlockId's range and this one, so none of these checks
        // accepts them.
        if (id <= 12200 || id >= 12301) {
            return false;
        }
        return true;
    }

    // Checks if a given id is between 12301 and 12400
    private static boolean isDoorId(int id) {
        if (id <= 12300 || id >= 12401) {
            return false;
        }
        return true;
    }
}
