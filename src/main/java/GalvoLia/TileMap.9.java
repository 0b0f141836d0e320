package GalvoLia;

import app.graphics.GameCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// This file holds one piece of a larger class: the camera and scrolling logic, plus the
// tile-map drawing code. Members it uses from the other pieces:
//   public int[] idTable
//   private void drawTiles()
//   private static int indexOf(int, int[])
public final class TileMap {

    public int scrollX, scrollY;
    // view size
    private int viewWidth, viewHeight;
    public int scrollY2, viewHeight2;
    public int focusY;
    public GameContext hero;

    public Renderer background;
    private Renderer buildings;
    private GameMain game;

    public Actor[] items;

    /**
     * Shared by all maps; an id's position here selects the image in tileImages.
     */
    private int[] bgTileIndexes;
    private Image[] tileImages;
    /**
     * Holds one slot per idTable entry; the length is fixed when the map is constructed.
     */
    public GameCanvas[] iconSprites = new GameCanvas[idTable.length];

    // back image
    private Image backBuffer;

    // map bounds
    public int boundsRight, boundsBottom;
    // look ahead len for hero in x direction
    public int lookAhead;
    // look ahead len for hero in y direction
    private int lookAheadY;
    // index of map
    private int mapIndex;
    public int coinCount;
    public int lifeCount;
    // last horizontal and vertical direction the camera followed
    private int cameraDirX, cameraDirY;
    // scroll x before and after the last horizontal update
    private int panelX, panelY;
    // scroll y before and after the last vertical update
    private int checkpointX, checkpointY;
    // set while the camera eases towards its new x / y position
    private boolean bossAlive, levelDone;
    // largest scroll step while easing
    private int snapDistance;
    private int[][] blockMap;
    // limits the camera to the clamp rectangle instead of the map bounds
    public boolean clamped;
    /**
     * These are in the same units as scrollX / scrollY. The max values bound the view's far edge,
     * not the scroll position itself.
     */
    public int clampMinX, clampMinY, clampMaxX, clampMaxY;


    // tile width
    private int tileWidth;
    // tile height
    private int tileHeight;
    /**
     * Per-map lists of tile ids. An id's position in backCells[mapIndex] selects the image in
     * backImages, and its position in backTileIndexes[mapIndex] selects the image in
     * backTileImages.
     */
    private int[][] backCells;
    private int[][] backTileIndexes;

    // column count for each map
    private int[] bandWidths;
    // row count for each map
    private int[] bandHeights;
    // tile cells for each map, by row and column
    private int[][][] flagGrid;
    /**
     * Indexed like flagGrid, by map, row and column.
     */
    private int[][][] attrData;

    // back image
    private Image[] backImages;
    // back image
    private Image[] backTileImages;

    // scroll position before the last camera update
    private int minX, minY;

    // scroll position after the last camera update
    private int colCount;
    private int maxY;

    // first column / row of the view inside the wrapped back buffer
    private int groundLineX;
    private int groundLineY;

    /**
     * Moves the camera after the target, which must be a GameContext or the cast throws.
     * Directions 1 and 2 move the view right and left, 3 and 4 down and up. Any other value leaves
     * that axis alone.
     */
    public final void followTarget(Actor target) {
        minX = scrollX;
        minY = scrollY;
        // This local shadows the hero field, so the camera follows the argument, not the stored
        // hero.
        final GameContext hero = (GameContext) target;
        // These locals shadow the fields minX and minY. From here on the names mean the lower
        // scroll limits, while the fields keep the scroll position saved just above.
        int minX = 0, minY = 0;
        int maxX = this.boundsRight, maxY = this.boundsBottom;
        if (this.clamped) {
            minX = this.clampMinX;
            minY = this.clampMinY;
            maxX = this.clampMaxX;
            maxY = this.clampMaxY;
        }
        switch (hero.horizontalDir) {
            case 1:
                this.panelX = this.scrollX;
                // The limits apply to the view's far edge: maxX is the largest value scrollX +
                // viewWidth may reach, so the largest scrollX is maxX - viewWidth.
                if (this.scrollX + this.viewWidth < maxX) {
                    // Keeps the hero at least lookAhead inside the right edge. With viewWidth 240,
                    // lookAhead 80 and scrollX 100, a hero at x 300 passes 260, so scrollX becomes
                    // 300 + 80 - 240 = 140.
                    if (hero.posX > this.scrollX + this.viewWidth - this.lookAhead) {
                        this.scrollX = hero.posX + this.lookAhead - this.viewWidth;
                    }
                    if (this.scrollX + this.viewWidth > maxX) {
                        this.scrollX = maxX - this.viewWidth;
                    }
                } else {
                    this.scrollX = maxX - this.viewWidth;
                }
                this.panelY = this.scrollX;
                // Easing starts only when the direction has just flipped from left to right and
                // the jump is larger than snapDistance.
                if (this.cameraDirX == 2 && this.panelY - this.panelX > this.snapDistance) {
                    this.bossAlive = true;
                }
                // While easing, the view moves at most snapDistance per call from its old position
                // towards the target. For example, going from 100 towards 160 with snapDistance 16
                // gives 116. The flag stays set over later calls until the target is reached.
                if (this.bossAlive) {
                    this.scrollX = this.panelX + this.snapDistance;
                    if (this.scrollX > this.panelY) {
                        this.scrollX = this.panelY;
                        this.bossAlive = false;
                    }
                }
                this.cameraDirX = hero.horizontalDir;
                break;
            case 2:
                this.panelX = this.scrollX;
                if (this.scrollX > minX) {
                    if (hero.posX < this.scrollX + this.lookAhead) {
                        this.scrollX = hero.posX - this.lookAhead;
                    }
                    if (this.scrollX < minX) {
                        this.scrollX = minX;
                    }
                } else {
                    this.scrollX = minX;
                }
                this.panelY = this.scrollX;
                // This mirrors the rightward case, but the jump is measured as old minus new
                // position.
                if (this.cameraDirX == 1 && this.panelX - this.panelY > this.snapDistance) {
                    this.bossAlive = true;
                }
                if (this.bossAlive) {
                    this.scrollX = this.panelX - this.snapDistance;
                    if (this.scrollX < this.panelY) {
                        this.scrollX = this.panelY;
                        this.bossAlive = false;
                    }
                }
                this.cameraDirX = hero.horizontalDir;
                break;
            default:
                break;
        }
        // A map shorter than the screen never scrolls vertically. The early return also skips the
        // colCount/maxY snapshot and drawTiles, so those keep the values from an earlier call.
        if (this.boundsBottom < GameMain.screenHeight) {
            this.scrollY = 0;
            this.levelDone = false;
            return;
        }
        // There is no default branch, so a vertical direction other than 3 or 4 leaves scrollY and
        // the easing state as they are.
        switch (hero.verticalDir) {
            case 3:
                this.checkpointX = this.scrollY;
                if (this.scrollY + this.viewHeight < maxY) {
                    if (hero.posY > this.scrollY + this.viewHeight - this.lookAheadY) {
                        this.scrollY = hero.posY + this.lookAheadY - this.viewHeight;
                    }
                    if (this.scrollY + this.viewHeight > maxY) {
                        this.scrollY = maxY - this.viewHeight;
                    }
                } else {
                    this.scrollY = maxY - this.viewHeight;
                }
                this.checkpointY = this.scrollY;
                if (this.cameraDirY == 4 && this.checkpointY - this.checkpointX > this.snapDistance) {
                    this.levelDone = true;
                }
                if (this.levelDone) {
                    this.scrollY = this.checkpointX + this.snapDistance;
                    if (this.scrollY > this.checkpointY) {
                        this.scrollY = this.checkpointY;
                        this.levelDone = false;
                    }
                }
                this.cameraDirY = hero.verticalDir;
                break;
            case 4:
                this.checkpointX = this.scrollY;
                if (this.scrollY > minY) {
                    if (hero.posY < this.scrollY + this.lookAheadY) {
                        this.scrollY = hero.posY - this.lookAheadY;
                    }
                    if (this.scrollY < minY) {
                        this.scrollY = minY;
                    }
                } else {
                    this.scrollY = minY;
                }
                this.checkpointY = this.scrollY;
                if (this.cameraDirY == 3 && this.checkpointX - this.checkpointY > this.snapDistance) {
                    this.levelDone = true;
                }
                if (this.levelDone) {
                    this.scrollY = this.checkpointX - this.snapDistance;
                    if (this.scrollY < this.checkpointY) {
                        this.scrollY = this.checkpointY;
                        this.levelDone = false;
                    }
                }
                this.cameraDirY = hero.verticalDir;
                break;
        }
        // This is taken after all clamping and easing, so minX/minY and colCount/maxY hold the
        // scroll position before and after this update when drawTiles runs.
        this.colCount = this.scrollX;
        this.maxY = this.scrollY;
        this.drawTiles();
    }

    /**
     * Uses the same camera rule as followTarget, but for an explicit point and directions instead
     * of an actor, so no cast is involved.
     */
    public final void trackPosition(final int targetX, final int targetY, final int dirX, final int dirY) {
        minX = scrollX;
        minY = scrollY;
        int minX = 0, minY = 0;
        int maxX = this.boundsRight, maxY = this.boundsBottom;
        if (this.clamped) {
            minX = this.clampMinX;
            minY = this.clampMinY;
            maxX = this.clampMaxX;
            maxY = this.clampMaxY;
        }
        switch (dirX) {
            case 1:
                this.panelX = this.scrollX;
                if (this.scrollX + this.viewWidth < maxX) {
                    if (targetX > this.scrollX + this.viewWidth - this.lookAhead) {
                        this.scrollX = targetX + this.lookAhead - this.viewWidth;
                    }
                    if (this.scrollX + this.viewWidth > maxX) {
                        this.scrollX = maxX - this.viewWidth;
                    }
                } else {
                    this.scrollX = maxX - this.viewWidth;
                }
                this.panelY = this.scrollX;
                if (this.cameraDirX == 2 && this.panelY - this.panelX > this.snapDistance) {
                    this.bossAlive = true;
                }
                if (this.bossAlive) {
                    this.scrollX = this.panelX + this.snapDistance;
                    if (this.scrollX > this.panelY) {
                        this.scrollX = this.panelY;
                        this.bossAlive = false;
                    }
                }
                this.cameraDirX = dirX;
                break;
            case 2:
                this.panelX = this.scrollX;
                if (this.scrollX > minX) {
                    if (targetX < this.scrollX + this.lookAhead) {
                        this.scrollX = targetX - this.lookAhead;
                    }
                    if (this.scrollX < minX) {
                        this.scrollX = minX;
                    }
                } else {
                    this.scrollX = minX;
                }
                this.panelY = this.scrollX;
                if (this.cameraDirX == 1 && this.panelX - this.panelY > this.snapDistance) {
                    this.bossAlive = true;
                }
                if (this.bossAlive) {
                    this.scrollX = this.panelX - this.snapDistance;
                    if (this.scrollX < this.panelY) {
                        this.scrollX = this.panelY;
                        this.bossAlive = false;
                    }
                }
                this.cameraDirX = dirX;
                break;
            default:
                break;
        }
        if (this.boundsBottom < GameMain.screenHeight) {
            this.scrollY = 0;
            this.levelDone = false;
            return;
        }
        switch (dirY) {
            case 3:
                this.checkpointX = this.scrollY;
                if (this.scrollY + this.viewHeight < maxY) {
                    if (targetY > this.scrollY + this.viewHeight - this.lookAheadY) {
                        this.scrollY = targetY + this.lookAheadY - this.viewHeight;
                    }
                    if (this.scrollY + this.viewHeight > maxY) {
                        this.scrollY = maxY - this.viewHeight;
                    }
                } else {
                    this.scrollY = maxY - this.viewHeight;
                }
                this.checkpointY = this.scrollY;
                if (this.cameraDirY == 4 && this.checkpointY - this.checkpointX > this.snapDistance) {
                    this.levelDone = true;
                }
                if (this.levelDone) {
                    this.scrollY = this.checkpointX + this.snapDistance;
                    if (this.scrollY > this.checkpointY) {
                        this.scrollY = this.checkpointY;
                        this.levelDone = false;
                    }
                }
                this.cameraDirY = dirY;
                break;
            case 4:
                this.checkpointX = this.scrollY;
                if (this.scrollY > minY) {
                    if (targetY < this.scrollY + this.lookAheadY) {
                        this.scrollY = targetY - this.lookAheadY;
                    }
                    if (this.scrollY < minY) {
                        this.scrollY = minY;
                    }
                } else {
                    this.scrollY = minY;
                }
                this.checkpointY = this.scrollY;
                if (this.cameraDirY == 3 && this.checkpointX - this.checkpointY > this.snapDistance) {
                    this.levelDone = true;
                }
                if (this.levelDone) {
                    this.scrollY = this.checkpointX - this.snapDistance;
                    if (this.scrollY < this.checkpointY) {
                        this.scrollY = this.checkpointY;
                        this.levelDone = false;
                    }
                }
                this.cameraDirY = dirY;
                break;
        }
        this.colCount = this.scrollX;
        this.maxY = this.scrollY;
        this.drawTiles();
    }

    // counts hits landed within the combo interval and starts the matching combo effects
    private void updateFrameCounter() {
        // A hit within comboInterval of the previous one extends the streak. Otherwise the
        // finished streak is compared with maxCombo and a new streak starts at 1. The running
        // streak only reaches maxCombo once a later hit breaks it.
        if (System.currentTimeMillis() - this.game.lastHitTime < this.game.comboInterval) {
            this.game.comboCount++;
            this.game.lastHitTime = System.currentTimeMillis();
        } else {
            if (this.game.maxCombo < this.game.comboCount) {
                this.game.maxCombo = this.game.comboCount;
            }
            this.game.comboCount = 1;
            this.game.lastHitTime = System.currentTimeMillis();
        }
        this.game.comboShown = true;
        this.game.comboEffect.setAction(10, true, true);
        // The count rises by one per hit, so 50 is reached once per streak.
        if (this.game.comboCount == 50) {
            this.game.bannerShown = true;
            this.game.bannerEffect.setAction(11, true, true);
            this.game.rankShown = true;
            this.game.rankEffect.setAction(12, true, true);
        }
        // Each hundred raises the rank action by one: 100 gives 13, 200 gives 14.
        if (this.game.comboCount % 100 == 0) {
            this.game.bannerShown = true;
            this.game.bannerEffect.setAction(11, true, true);
            this.game.rankShown = true;
            this.game.rankEffect.setAction(12 + this.game.comboCount / 100, true, true);
        }
    }

    /**
     * Walks the buildings list from its last entry backwards. Every entry must be a Pickup or the
     * cast throws, and inactive entries are skipped.
     */
    public final void expandAll() {
        Pickup sc;
        for (Actor cu = this.buildings.getLast(); cu != null; cu = cu.getPrev()) {
            if ((sc = (Pickup) cu).isActive()) {
                // Each Pickup owns the frame pair baseFrame * 2 and baseFrame * 2 + 1, e.g. 6 and
                // 7 for baseFrame 3. The first active entry not on the even frame ends the whole
                // walk, leaving entries nearer the head unchanged.
                if (sc.currentFrame != sc.baseFrame * 2) {
                    return;
                } else {
                    sc.setAnimFrame(sc.baseFrame * 2 + 1, true);
                }
            }
        }
    }

    /**
     * The inverse of expandAll: switches active entries from the odd to the even frame of their
     * pair, stopping at the first one not on the odd frame.
     */
    public final void collapseAll() {
        Pickup sc;
        for (Actor cu = this.buildings.getLast(); cu != null; cu = cu.getPrev()) {
            if ((sc = (Pickup) cu).isActive()) {
                if (sc.currentFrame != sc.baseFrame * 2 + 1) {
                    return;
                } else {
                    sc.setAnimFrame(sc.baseFrame * 2, true);
                }
            }
        }
    }

    /**
     * Returns {left, top, right, bottom}. maxX and maxY are taken as sizes and added to minX and
     * minY to give the far edges. Left and top are floored at 0, and right and bottom are limited
     * to those edges. Example: minX -10, maxX 100 and right 120 give left 0 and right 90. When the
     * ranges do not meet, right can come out below left.
     */
    private static int[] clipRect(int x, final int y, int right, int bottom, int minX, int minY, int maxX, int maxY) {
        maxX += minX;
        maxY += minY;
        final int[] array = new int[4];
        if (minX > 0) {
            array[0] = minX;
        } else {
            array[0] = 0;
        }
        if (minY > 0) {
            array[1] = minY;
        } else {
            array[1] = 0;
        }
        if (right < maxX) {
            array[2] = right;
        } else {
            array[2] = maxX;
        }
        if (bottom < maxY) {
            array[3] = bottom;
        } else {
            array[3] = maxY;
        }
        return array;
    }

    public final void publishState() {
        // Places the hero by area and cell. For example, baseX 10, areaIndex 2, areaOffsetX 400
        // and cellX 3 give 10 + 800 + 150 = 960.
        hero.position.x = game.baseX + game.areaIndex * game.areaOffsetX + game.cellX * 50;
        hero.position.y = game.baseY + game.areaIndex * game.areaOffsetY + game.cellY * 50;
        hero.monsterDefs = null;
        // Always resets the hero to the first monster and skill definition sets.
        hero.monsterDefs = GameContext.monsterDefSets[0];
        hero.skillDefs = null;
        hero.skillDefs = GameContext.skillDefSets[0];
    }

    // The back buffer wraps around: each tile is drawn at its column / row modulo the buffer size,
    // the drawing order depending on the direction the hero moves in.
    public final void paint() {
        Graphics back = backBuffer.getGraphics();

        int startX;
        // Java division truncates towards zero, so only scroll positions a full tile or more below
        // 0 give a negative column; those are clamped to 0.
        if ((startX = scrollX / tileWidth) < 0) {
            startX = 0;
        }
        int startY;
        if ((startY = scrollY / tileHeight) < 0) {
            startY = 0;
        }
        // Takes one tile more than fits, plus one for a partial tile, so a view not aligned to the
        // grid is still covered. viewWidth 240 and tileWidth 16 give 16 columns; viewWidth 250
        // gives 17.
        int cols = viewWidth / tileWidth + 1;
        if (viewWidth % tileWidth > 0) {
            cols++;
        }
        int rows = viewHeight / tileHeight + 1;
        if (viewHeight % tileHeight > 0) {
            rows++;
        }
        // This is the buffer column and row where the view's first tile lands: startX 20 with 16
        // columns gives 4.
        this.groundLineX = startX % cols;
        this.groundLineY = startY % rows;
        int wrapCols = 0;
        // Only when startX is a nonzero multiple of cols does the view start at buffer column 0.
        // In that case the wrapped passes draw a full buffer width from startX instead of the
        // columns past the next multiple.
        if (startX / cols > 0 && startX % cols == 0) {
            wrapCols = cols;
        }
        int wrapRows = 0;
        if (startY / rows > 0 && startY % rows == 0) {
            wrapRows = rows;
        }
        // Four passes fill the buffer. Map tiles from startX / startY go to buffer positions from
        // groundLineX / groundLineY to the end, and tiles after the next multiple of cols / rows
        // wrap to positions from 0. With startX 20 and 16 columns, map columns 20 to 31 land in
        // buffer columns 4 to 15, and 32 to 35 land in 0 to 3. Later passes overwrite earlier ones
        // where they overlap. If hero.direction matches neither direction, nothing is drawn.
        if (hero.direction == hero.horizontalDir) {
            int drawRow = this.groundLineY;
            // The loop stops at the last map row or the last buffer row, whichever comes first.
            for (int row = startY; row < bandHeights[mapIndex] && drawRow < rows; row++, drawRow++) {
                int drawCol = 0;
                int col;
                if (startX / cols > 0 && startX % cols == 0) {
                    col = startX;
                } else {
                    col = (startX / cols + 1) * cols;
                }
                for (; col < bandWidths[mapIndex] && drawCol < this.groundLineX + wrapCols; col++, drawCol++) {
                    int cell;
                    // A cell packs three values. cell % 100000 is the id looked up in this map's
                    // list, cell / 100000 picks the transform from frameOrder, and cell % 1000
                    // picks the image set. For example, 201234 gives id 1234 looked up in
                    // backCells, drawn with frameOrder[2]. Zero and negative cells draw nothing.
                    if ((cell = flagGrid[mapIndex][row][col]) > 0) {
                        // Endings 1 to 500 use backImages and 501 to 800 use backTileImages.
                        // Higher endings in flagGrid are not drawn from here.
                        if (cell % 1000 < 501) {
                            int imageIndex = indexOf(cell % 100000, backCells[mapIndex]);
                            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the tile's corner goes
                            // at the buffer cell's corner.
                            DrawUtil.drawImage(back, backImages[imageIndex], drawCol * tileWidth, drawRow * tileHeight, 20, DrawUtil.frameOrder[cell / 100000]);
                        } else if (cell % 1000 < 801) {
                            int imageIndex = indexOf(cell % 100000, backTileIndexes[mapIndex]);
                            DrawUtil.drawImage(back, backTileImages[imageIndex], drawCol * tileWidth, drawRow * tileHeight, 20, DrawUtil.frameOrder[cell / 100000]);
                        }
                    }
                    int attr;
                    // This is drawn after the flagGrid tile of the same cell, so an attrData tile
                    // with an ending above 800 overlays it. Its id is looked up in bgTileIndexes,
                    // which all maps share.
                    if ((attr = attrData[mapIndex][row][col]) % 1000 > 800) {
                        int imageIndex = indexOf(attr % 100000, bgTileIndexes);
                        DrawUtil.drawImage(back, tileImages[imageIndex], drawCol * tileWidth, drawRow * tileHeight, 20, DrawUtil.frameOrder[attr / 100000]);
                    }
                }
            }
            int wrapDrawRow = 0;
            int wrapRow;
            if (startY / rows > 0 && startY % rows == 0) {
                wrapRow = startY;
            } else {
                wrapRow = (startY / rows + 1) * rows;
            }
            for (; wrapRow < bandHeights[mapIndex] && wrapDrawRow < this.groundLineY + wrapRows; wrapRow++, wrapDrawRow++) {
                int drawCol = 0;
                int col;
                if (startX / cols > 0 && startX % cols == 0) {
                    col = startX;
                } else {
                    col = (startX / cols + 1) * cols;
                }
                for (; col < bandWidths[mapIndex] && drawCol < this.groundLineX + wrapCols; col++, drawCol++) {
                    int cell;
                    if ((cell = flagGrid[mapIndex][wrapRow][col]) > 0) {
                        if (cell % 1000 < 501) {
                            int imageIndex = indexOf(cell % 100000, backCells[mapIndex]);
                            DrawUtil.drawImage(back, backImages[imageIndex], drawCol * tileWidth, wrapDrawRow * tileHeight, 20, DrawUtil.frameOrder[cell / 100000]);
                        } else if (cell % 1000 < 801) {
                            int imageIndex = indexOf(cell % 100000, backTileIndexes[mapIndex]);
                            DrawUtil.drawImage(back, backTileImages[imageIndex], drawCol * tileWidth, wrapDrawRow * tileHeight, 20, DrawUtil.frameOrder[cell / 100000]);
                        }
                    }
                    int attr;
                    if ((attr = attrData[mapIndex][wrapRow][col]) % 1000 > 800) {
                        int imageIndex = indexOf(attr % 100000, bgTileIndexes);
                        DrawUtil.drawImage(back, tileImages[imageIndex], drawCol * tileWidth, wrapDrawRow * tileHeight, 20, DrawUtil.frameOrder[attr / 100000]);
                    }
                }
            }
            int drawRow1 = this.groundLineY;
            for (int row = startY; row < bandHeights[mapIndex] && drawRow1 < rows; row++, drawRow1++) {
                int drawCol = this.groundLineX;
                for (int col = startX; col < bandWidths[mapIndex] && drawCol < cols; col++, drawCol++) {
                    int cell;
                    if ((cell = flagGrid[mapIndex][row][col]) > 0) {
                        if (cell % 1000 < 501) {
                            int imageIndex = indexOf(cell % 100000, backCells[mapIndex]);
                            DrawUtil.drawImage(back, backImages[imageIndex], drawCol * tileWidth, drawRow1 * tileHeight, 20, DrawUtil.frameOrder[cell / 100000]);
                        } else if (cell % 1000 < 801) {
                            int imageIndex = indexOf(cell % 100000, backTileIndexes[mapIndex]);
                            DrawUtil.drawImage(back, backTileImages[imageIndex], drawCol * tileWidth, drawRow1 * tileHeight, 20, DrawUtil.frameOrder[cell / 100000]);
                        }
                    }
                    int attr;
                    if ((attr = attrData[mapIndex][row][col]) % 1000 > 800) {
                        int imageIndex = indexOf(attr % 100000, bgTileIndexes);
                        DrawUtil.drawImage(back, tileImages[imageIndex], drawCol * tileWidth, drawRow1 * tileHeight, 20, DrawUtil.frameOrder[attr / 100000]);
                    }
                }
            }
            int wrapDrawRow1 = 0;
            int wrapRow1;
            if (startY / rows > 0 && startY % rows == 0) {
                wrapRow1 = startY;
            } else {
                wrapRow1 = (startY / rows + 1) * rows;
            }
            for (; wrapRow1 < bandHeights[mapIndex] && wrapDrawRow1 < this.groundLineY + wrapRows; wrapRow1++, wrapDrawRow1++) {
                int drawCol = this.groundLineX;
                for (int col = startX; col < bandWidths[mapIndex] && drawCol < cols; col++, drawCol++) {
                    int cell;
                    if ((cell = flagGrid[mapIndex][wrapRow1][col]) > 0) {
                        if (cell % 1000 < 501) {
                            int imageIndex = indexOf(cell % 100000, backCells[mapIndex]);
                            DrawUtil.drawImage(back, backImages[imageIndex], drawCol * tileWidth, wrapDrawRow1 * tileHeight, 20, DrawUtil.frameOrder[cell / 100000]);
                        } else if (cell % 1000 < 801) {
                            int imageIndex = indexOf(cell % 100000, backTileIndexes[mapIndex]);
                            DrawUtil.drawImage(back, backTileImages[imageIndex], drawCol * tileWidth, wrapDrawRow1 * tileHeight, 20, DrawUtil.frameOrder[cell / 100000]);
                        }
                    }
                    int attr;
                    if ((attr = attrData[mapIndex][wrapRow1][col]) % 1000 > 800) {
                        int imageIndex = indexOf(attr % 100000, bgTileIndexes);
                        DrawUtil.drawImage(back, tileImages[imageIndex], drawCol * tileWidth, wrapDrawRow1 * tileHeight, 20, DrawUtil.frameOrder[attr / 100000]);
                    }
                }
            }
        } else if (hero.direction == hero.verticalDir) {
            // Uses the same four passes as the horizontal branch, in another order, starting with
            // the wrapped rows.
            int wrapDrawRow = 0;
            int wrapRow;
            if (startY / rows > 0 && startY % rows == 0) {
                wrapRow = startY;
            } else {
                wrapRow = (startY / rows + 1) * rows;
            }
            for (; wrapRow < bandHeights[mapIndex] && wrapDrawRow < this.groundLineY + wrapRows; wrapRow++, wrapDrawRow++) {
                int drawCol = this.groundLineX;
                for (int col = startX; col < bandWidths[mapIndex] && drawCol < cols; col++, drawCol++) {
                    int cell;
                    if ((cell = flagGrid[mapIndex][wrapRow][col]) > 0) {
                        if (cell % 1000 < 501) {
                            int imageIndex = indexOf(cell % 100000, backCells[mapIndex]);
                            DrawUtil.drawImage(back, backImages[imageIndex], drawCol * tileWidth, wrapDrawRow * tileHeight, 20, DrawUtil.frameOrder[cell / 100000]);
                        } else if (cell % 1000 < 801) {
                            int imageIndex = indexOf(cell % 100000, backTileIndexes[mapIndex]);
                            DrawUtil.drawImage(back, backTileImages[imageIndex], drawCol * tileWidth, wrapDrawRow * tileHeight, 20, DrawUtil.frameOrder[cell / 100000]);
                        }
                    }
                    int attr;
                    if ((attr = attrData[mapIndex][wrapRow][col]) % 1000 > 800) {
                        int imageIndex = indexOf(attr % 100000, bgTileIndexes);
                        DrawUtil.drawImage(back, tileImages[imageIndex], drawCol * tileWidth, wrapDrawRow * tileHeight, 20, DrawUtil.frameOrder[attr / 100000]);
                    }
                }
            }
            int wrapDrawRow1 = 0;
            int wrapRow1;
            if (startY / rows > 0 && startY % rows == 0) {
                wrapRow1 = startY;
            } else {
                wrapRow1 = (startY / rows + 1) * rows;
            }
            for (; wrapRow1 < bandHeights[mapIndex] && wrapDrawRow1 < this.groundLineY + wrapRows; wrapRow1++, wrapDrawRow1++) {
                int drawCol = 0;
                int col;
                if (startX / cols > 0 && startX % cols == 0) {
                    col = startX;
                } else {
                    col = (startX / cols + 1) * cols;
                }
                for (; col < bandWidths[mapIndex] && drawCol < this.groundLineX + wrapCols; col++, drawCol++) {
                    int cell;
                    if ((cell = flagGrid[mapIndex][wrapRow1][col]) > 0) {
                        if (cell % 1000 < 501) {
                            int imageIndex = indexOf(cell % 100000, backCells[mapIndex]);
                            DrawUtil.drawImage(back, backImages[imageIndex], drawCol * tileWidth, wrapDrawRow1 * tileHeight, 20, DrawUtil.frameOrder[cell / 100000]);
                        } else if (cell % 1000 < 801) {
                            int imageIndex = indexOf(cell % 100000, backTileIndexes[mapIndex]);
                            DrawUtil.drawImage(back, backTileImages[imageIndex], drawCol * tileWidth, wrapDrawRow1 * tileHeight, 20, DrawUtil.frameOrder[cell / 100000]);
                        }
                    }
                    int attr;
                    if ((attr = attrData[mapIndex][wrapRow1][col]) % 1000 > 800) {
                        int imageIndex = indexOf(attr % 100000, bgTileIndexes);
                        DrawUtil.drawImage(back, tileImages[imageIndex], drawCol * tileWidth, wrapDrawRow1 * tileHeight, 20, DrawUtil.frameOrder[attr / 100000]);
                    }
                }
            }
            int drawRow = this.groundLineY;
            for (int row = startY; row < bandHeights[mapIndex] && drawRow < rows; row++, drawRow++) {
                int drawCol = this.groundLineX;
                for (int col = startX; col < bandWidths[mapIndex] && drawCol < cols; col++, drawCol++) {
                    int cell;
                    if ((cell = flagGrid[mapIndex][row][col]) > 0) {
                        if (cell % 1000 < 501) {
                            int imageIndex = indexOf(cell % 100000, backCells[mapIndex]);
                            DrawUtil.drawImage(back, backImages[imageIndex], drawCol * tileWidth, drawRow * tileHeight, 20, DrawUtil.frameOrder[cell / 100000]);
                        } else if (cell % 1000 < 801) {
                            int imageIndex = indexOf(cell % 100000, backTileIndexes[mapIndex]);
                            DrawUtil.drawImage(back, backTileImages[imageIndex], drawCol * tileWidth, drawRow * tileHeight, 20, DrawUtil.frameOrder[cell / 100000]);
                        }
                    }
                    int attr;
                    if ((attr = attrData[mapIndex][row][col]) % 1000 > 800) {
                        int imageIndex = indexOf(attr % 100000, bgTileIndexes);
                        DrawUtil.drawImage(back, tileImages[imageIndex], drawCol * tileWidth, drawRow * tileHeight, 20, DrawUtil.frameOrder[attr / 100000]);
                    }
                }
            }
            int drawRow1 = this.groundLineY;
            for (int row = startY; row < bandHeights[mapIndex] && drawRow1 < rows; row++, drawRow1++) {
                int drawCol = 0;
                int col;
                if (startX / cols > 0 && startX % cols == 0) {
                    col = startX;
                } else {
                    col = (startX / cols + 1) * cols;
                }
                for (; col < bandWidths[mapIndex] && drawCol < this.groundLineX + wrapCols; col++, drawCol++) {
                    int cell;
                    if ((cell = flagGrid[mapIndex][row][col]) > 0) {
                        if (cell % 1000 < 501) {
                            int imageIndex = indexOf(cell % 100000, backCells[mapIndex]);
                            DrawUtil.drawImage(back, backImages[imageIndex], drawCol * tileWidth, drawRow1 * tileHeight, 20, DrawUtil.frameOrder[cell / 100000]);
                        } else if (cell % 1000 < 801) {
                            int imageIndex = indexOf(cell % 100000, backTileIndexes[mapIndex]);
                            DrawUtil.drawImage(back, backTileImages[imageIndex], drawCol * tileWidth, drawRow1 * tileHeight, 20, DrawUtil.frameOrder[cell / 100000]);
                        }
                    }
                    int attr;
                    if ((attr = attrData[mapIndex][row][col]) % 1000 > 800) {
                        int imageIndex = indexOf(attr % 100000, bgTileIndexes);
                        DrawUtil.drawImage(back, tileImages[imageIndex], drawCol * tileWidth, drawRow1 * tileHeight, 20, DrawUtil.frameOrder[attr / 100000]);
                    }
                }
            }
        }
    }

}
