package GalvoLia;

import app.graphics.GameCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 地图：进入地图时加载资源，整理地块布局
 */
public final class TileMap {

    public int scrollY;
    public int scrollY2;
    public int viewWidth2;
    public int viewHeight2;
    public int focusY;
    public GameContext hero;
    public Renderer background;
    private GameMain game;
    private int[] bgTileIndexes;
    private int[][] dropCounts = {{0}, {0}, {0}, {0}, {0}, {0}};
    private Image[] tileImages;
    private GameCanvas[] mapPacks;
    public GameCanvas[] itemSprites;
    public int[] idTable = {12201};
    private int[] effectIds2 = {12301, 12302};
    private Image backBuffer;
    private int currentMapId;
    public int boundsRight;
    public int boundsBottom;
    private int[] blockCountA;
    private int[] blockCountB;
    public int[] enemyCounts;
    private int[] auxCounts;
    private int[] doorCounts;
    private EntityRecord[][] blocksA;
    private EntityRecord[][] blocksB;
    public EntityRecord[][] cellEntries;
    public EntityRecord[][] eventSpawns;
    private EntityRecord[][] doors2;
    private int[] mapWidths;
    private int[] mapHeights;
    private boolean hasBackdrop;
    public int[] layout;
    private int mapIndex;
    private int[][] bandOffsets;
    public int[] objectCounts;
    public int[] pointCounts;
    public int[][] routeCounts;
    public int[][] pointYs;
    private EntityRecord[] blockers;
    public Route[] doors;
    private EntityRecord[] activeRow;
    private EntityRecord[][] enemyGrid;
    private int[] itemTimers;
    private int[] itemCounts;
    private int[] itemLimits;
    private int[][] blockMap;
    private int gridRow;
    private int gridCol;
    private int direction;
    public boolean[] laneEnabled;
    private int[][] laneOffsets;
    private int[] laneSpeeds;
    private int[][] areaBounds;
    public boolean loaded;
    public boolean busy;
    private boolean dirtyA;
    private boolean needsCheck;
    public FrameSprite cursorSprite;
    //for mapimage backgound image
    private int tileWidth;
    private int tileHeight;
    private int[] backImageIds;
    private int[] bandPosY;
    private int[] backCols;
    private int[] backRows;
    private int[] bandPhase;
    private int[] bandDelay;
    private int[][] backCells;
    private int[][] backTileIndexes;
    private int loadedBackId;
    private Image[] backImages;
    private Image[] backTileImages;
    private int canvasWidth;
    private int canvasHeight;
    public boolean hasOverlay;

    /**
     * 进入地图：加载地图资源，初始化地块与路线
     */
    private void enterMap(int mapConfigId) {
        // 先根据id确定地图序号
        int mapId2 = game.stageIndex;
        // Finds the map's position in the stage's id list; an id that is not listed leaves
        // mapIndex at its previous value.
        for (int i = 0; i < spriteIdGroups[mapId2].length; i++) {
            if (spriteIdGroups[mapId2][i] == mapConfigId) {
                mapIndex = i;
                break;
            }
        }
        currentMapId = mapConfigId;
        System.out.println("mapId = " + this.currentMapId);
        // Map 102 drops the sprites of the current first wave row, replaces waveUnitIds with a
        // single row of four ids, and loads mp<id>.anu for each into slots 0 to 3.
        if (currentMapId == 102) {
            for (int i = 0; i < waveUnitIds[0].length; i++) {
                System.out.println("roleImageLibs[" + i + "] = " + itemSprites[i]);
                itemSprites[i] = null;
                System.out.println("roleImageLibs[i][" + i + "] = " + itemSprites[i]);
            }
            waveUnitIds = new int[][]{{10101, 10121, 10501, 10521}};
            for (int i = 0; i < 4; i++) {
                String mp1 = game.resPath + "mp" + waveUnitIds[0][i] + ".anu";
                // A failed load is only printed, so entry continues and that slot may stay null.
                try {
                    itemSprites[i] = GameCanvas.load(mp1, false, ImageLoader.getInstance());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursorSprite = new FrameSprite(game.uiSprites, 2, 0);
        }

        // Map 104 changes only the first unit id in place and reloads only slot 0.
        if (currentMapId == 104) {
            for (int i = 0; i < waveUnitIds[0].length; i++) {
                System.out.println("roleImageLibs[" + i + "] = " + itemSprites[i]);
                itemSprites[i] = null;
                System.out.println("roleImageLibs[i][" + i + "] = " + itemSprites[i]);
            }
            waveUnitIds[0][0] = 10811;
            String mp1 = game.resPath + "mp" + waveUnitIds[0][0] + ".anu";
            try {
                itemSprites[0] = GameCanvas.load(mp1, false, ImageLoader.getInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
            cursorSprite = new FrameSprite(game.uiSprites, 2, 0);
        }

        // Map 505 keeps the sprite whose unit id is 10121, clears the others, and reloads slot 0
        // from row 4.
        if (currentMapId == 505) {
            for (int i = 0; i < waveUnitIds[mapId2].length; i++) {
                if (waveUnitIds[mapId2][i] != 10121) {
                    itemSprites[i] = null;
                }

            }
            waveUnitIds[4][0] = 10801;
            String mp1 = game.resPath + "mp" + waveUnitIds[4][0] + ".anu";
            try {
                itemSprites[0] = GameCanvas.load(mp1, false, ImageLoader.getInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
            cursorSprite = new FrameSprite(game.uiSprites, 2, 0);
        }

        // Slicing is skipped when this background is already loaded. The old images are released
        // and collected first, so both sets are not held at once.
        if (backImageIds[mapIndex] != loadedBackId) {
            try {
                backImages = null;
                System.gc();
                // 图片编号补零到5位
                String mp1 = "";
                // Pads the id to five digits, so 7 gives mp00007.png and 123 gives mp00123.png.
                // Ids of 10000 or more get no padding.
                if (backImageIds[mapIndex] < 10)
                    mp1 = "0000";
                else if (backImageIds[mapIndex] >= 10 && backImageIds[mapIndex] < 100)
                    mp1 = "000";
                else if (backImageIds[mapIndex] >= 100 && backImageIds[mapIndex] < 1000)
                    mp1 = "00";
                else if (backImageIds[mapIndex] >= 1000 && backImageIds[mapIndex] < 10000)
                    mp1 = "0";
                Image bmp = Image.createImage(game.resPath + "mp" + mp1 + backImageIds[mapIndex] + ".png");
                backImages = new Image[backCells[mapIndex].length];

                // Cuts the sheet row by row into tileWidth by tileHeight cells. With 4 columns,
                // row 1 column 2 lands in slot 6.
                for (int i2 = 0; i2 < backRows[mapIndex]; i2++)
                    for (int j2 = 0; j2 < backCols[mapIndex]; j2++)
                        backImages[i2 * backCols[mapIndex] + j2] = Image.createImage(bmp, j2 * tileWidth, i2 * tileHeight,
                                tileWidth, tileHeight, 0);
                System.gc();
            } catch (Exception ex) {
                System.out.println("Exception: " + ex);
                ex.printStackTrace();
                System.out.println("当前场景无背景");
            }
            // This is recorded even after a failure, so the same id is not retried on the next
            // entry.
            loadedBackId = backImageIds[mapIndex];
        }

        // A nonzero bandPosY is the id of a second sheet, cut into bandDelay rows of bandPhase
        // cells. Unlike the background it is reloaded on every entry.
        if (bandPosY[mapIndex] != 0) {
            try {
                backTileImages = null;

                System.gc();
                String mp1 = "";
                if (bandPosY[mapIndex] < 10)
                    mp1 = "0000";
                else if (bandPosY[mapIndex] >= 10 && bandPosY[mapIndex] < 100)
                    mp1 = "000";
                else if (bandPosY[mapIndex] >= 100 && bandPosY[mapIndex] < 1000)
                    mp1 = "00";
                else if (bandPosY[mapIndex] >= 1000 && bandPosY[mapIndex] < 10000)
                    mp1 = "0";
                Image bmp = Image.createImage(game.resPath + "mp" + mp1 + bandPosY[mapIndex] + ".png");
                backTileImages = new Image[backTileIndexes[mapIndex].length];

                for (int i2 = 0; i2 < bandDelay[mapIndex]; i2++)
                    for (int j2 = 0; j2 < bandPhase[mapIndex]; j2++)
                        backTileImages[i2 * bandPhase[mapIndex] + j2] = Image.createImage(bmp, j2 * tileWidth, i2 * tileHeight,
                                tileWidth, tileHeight, 0);
                System.gc();
            } catch (Exception ex) {
                System.out.println("Exception: " + ex);
                ex.printStackTrace();
            }
            loadedBackId = backImageIds[mapIndex];
        }

        layout = bandOffsets[mapIndex];
        activeRow = enemyGrid[mapIndex];

        // With a backdrop, tile records are neither drawn into the back buffer nor activated
        // below.
        if (spriteWeights[mapId2][mapIndex] > 0)
            hasBackdrop = true;
        else
            hasBackdrop = false;

        System.out.println("EnterMap Run Fine 01");
        buildMapImage();
        System.out.println("小地图准备完毕");
        loaded = true;
        dirtyA = false;
        needsCheck = false;
        busy = false;
        game.selectedIndex = -1;
        System.out.println("EnterMap Run Fine 02");
        // Every record of the map starts inactive, so only those switched on below are active
        // after entry.
        for (int i = 0; i < blockCountA[mapIndex]; i++)
            blocksA[mapIndex][i].active = false;
        for (int i = 0; i < blockCountB[mapIndex]; i++)
            blocksB[mapIndex][i].active = false;
        for (int i = 0; i < enemyCounts[mapIndex]; i++)
            cellEntries[mapIndex][i].active = false;
        for (int i = 0; i < auxCounts[mapIndex]; i++)
            eventSpawns[mapIndex][i].active = false;
        for (int i = 0; i < doorCounts[mapIndex]; i++)
            doors2[mapIndex][i].active = false;
        boundsRight = mapWidths[mapIndex];
        boundsBottom = mapHeights[mapIndex];

        for (int i = 0; i < blockCountA[mapIndex]; i++) {
            // Anchor 20 is TOP|LEFT, so x and y give the tile's top-left corner.
            if (isTileId(blocksA[mapIndex][i].typeId)) {
                blocksA[mapIndex][i].imageIndex = indexOf(blocksA[mapIndex][i].typeId, bgTileIndexes);
                if (!hasBackdrop) {
                    DrawUtil.drawImage(backBuffer.getGraphics(), tileImages[blocksA[mapIndex][i].imageIndex], (blocksA[mapIndex][i].x), (blocksA[mapIndex][i].y), 20, DrawUtil.frameOrder[blocksA[mapIndex][i].transform]);
                    blocksA[mapIndex][i].active = true;
                }
            } else if (isBlockId(blocksA[mapIndex][i].typeId)) {
                // Maps a block id to its group base; ids 1251 through 1260 all give 1201. The tag
                // is 1-based, so tag 1 plays action 0 in a loop.
                int mp2 = blocksA[mapIndex][i].typeId - ((blocksA[mapIndex][i].typeId - 1) % 10) - 50;
                blocksA[mapIndex][i].imageIndex = indexOf(mp2, dropCounts[game.stageIndex]);
                blocksA[mapIndex][i].sprite = new FrameSprite(mapPacks[blocksA[mapIndex][i].imageIndex], 0, 0);
                blocksA[mapIndex][i].sprite.setAction(blocksA[mapIndex][i].tag - 1, true, true);
            }
        }
        for (int i = 0; i < blockCountB[mapIndex]; i++) {
            if (isTileId(blocksB[mapIndex][i].typeId)) {
                blocksB[mapIndex][i].imageIndex = indexOf(blocksB[mapIndex][i].typeId, bgTileIndexes);
                if (!hasBackdrop) {
                    DrawUtil.drawImage(backBuffer.getGraphics(), tileImages[blocksB[mapIndex][i].imageIndex], (blocksB[mapIndex][i].x), (blocksB[mapIndex][i].y), 20, DrawUtil.frameOrder[blocksB[mapIndex][i].transform]);
                    blocksB[mapIndex][i].active = true;
                }
            } else if (isBlockId(blocksB[mapIndex][i].typeId)) {
                int mp2 = blocksB[mapIndex][i].typeId - ((blocksB[mapIndex][i].typeId - 1) % 10) - 50;
                blocksB[mapIndex][i].imageIndex = indexOf(mp2, dropCounts[game.stageIndex]);
                blocksB[mapIndex][i].sprite = new FrameSprite(mapPacks[blocksB[mapIndex][i].imageIndex], 0, 0);
                blocksB[mapIndex][i].sprite.setAction(blocksB[mapIndex][i].tag - 1, true, true);
            }
        }

        System.out.println("EnterMap Run Fine 03");
        // The map's eventSpawns is one flat list read in a fixed order: the blockers first, then
        // for each route its start, end, nodes and records. With 2 blockers and one route of 3
        // nodes and 1 record, it must hold 8 entries.
        int idx = 0;
        blockers = null;
        blockers = new EntityRecord[objectCounts[mapIndex]];
        for (int j = 0; j < objectCounts[mapIndex]; j++) {
            blockers[j] = null;
            blockers[j] = eventSpawns[mapIndex][idx++];
        }
        doors = null;
        doors = new Route[pointCounts[mapIndex]];
        for (int j = 0; j < pointCounts[mapIndex]; j++) {
            doors[j] = null;
            doors[j] = new Route();
            doors[j].start = eventSpawns[mapIndex][idx++];
            doors[j].end = eventSpawns[mapIndex][idx++];
            doors[j].nodes = new RouteNode[routeCounts[mapIndex][j]];
            for (int p = 0; p < routeCounts[mapIndex][j]; p++) {
                EntityRecord cacheSpawn = eventSpawns[mapIndex][idx++];
                // Each node takes the rule at the position of the record's code in codes, plus the
                // record's rectangle.
                doors[j].nodes[p] = new RouteNode(rules[indexOf(cacheSpawn.code, codes)]);
                doors[j].nodes[p].x = cacheSpawn.x;
                doors[j].nodes[p].y = cacheSpawn.y;
                doors[j].nodes[p].width = cacheSpawn.width;
                doors[j].nodes[p].height = cacheSpawn.height;
            }
            doors[j].records = new EntityRecord[pointYs[mapIndex][j]];
            for (int p = 0; p < pointYs[mapIndex][j]; p++) {
                doors[j].records[p] = eventSpawns[mapIndex][idx++];
            }
            // Each route's initial state comes from this map's layout, so layout needs one value
            // per route.
            doors[j].state = layout[j];
        }
        System.out.println("EnterMap Run Fine 04");
        // This runs after the routes are built because special entries read route states.
        for (int j = 0; j < enemyCounts[mapIndex]; j++) {
            // A special entry starts active only when a route starting at the same tag has state
            // 3.
            if (isSpecialId(cellEntries[mapIndex][j].typeId)) {
                cellEntries[mapIndex][j].codeIndex = indexOf(cellEntries[mapIndex][j].code, spawnOrder);
                for (int p = 0; p < doors.length; p++) {
                    if (doors[p].start.tag == cellEntries[mapIndex][j].tag) {
                        if (doors[p].state == 3) {
                            cellEntries[mapIndex][j].active = true;
                            break;
                        }
                    }
                }
            } else if (isSpawnId(cellEntries[mapIndex][j].typeId)) {
                cellEntries[mapIndex][j].imageIndex = indexOf(cellEntries[mapIndex][j].typeId, idTable);
                cellEntries[mapIndex][j].codeIndex = indexOf(cellEntries[mapIndex][j].code, skillIds);
                // laneEnabled is set only at the end of entry, so spawn entries stay inactive on
                // the first visit and become active on later ones.
                if (laneEnabled[mapIndex])
                    cellEntries[mapIndex][j].active = true;
            } else if (isDoorId(cellEntries[mapIndex][j].typeId)) {
                cellEntries[mapIndex][j].imageIndex = indexOf(cellEntries[mapIndex][j].typeId, effectIds2);
                // Door entries with a code above 23000 stay inactive and are linked to itemLimits.
                // Lower codes are active at once.
                if (cellEntries[mapIndex][j].code > 23000)
                    cellEntries[mapIndex][j].codeIndex = indexOf(cellEntries[mapIndex][j].code, itemLimits);
                else
                    cellEntries[mapIndex][j].active = true;
            }
        }
        System.out.println("EnterMap Run Fine 05");
        // These records are resolved to images and sprites but are not drawn into the back buffer
        // here.
        for (int j = 0; j < doorCounts[mapIndex]; j++) {
            if (isTileId(doors2[mapIndex][j].typeId)) {
                doors2[mapIndex][j].imageIndex = indexOf(doors2[mapIndex][j].typeId, bgTileIndexes);
            } else if (isBlockId(doors2[mapIndex][j].typeId)) {
                int mp2 = doors2[mapIndex][j].typeId - ((doors2[mapIndex][j].typeId - 1) % 10) - 50;
                doors2[mapIndex][j].imageIndex = indexOf(mp2, dropCounts[game.stageIndex]);
                doors2[mapIndex][j].sprite = new FrameSprite(mapPacks[doors2[mapIndex][j].imageIndex], 0, 0);
                doors2[mapIndex][j].sprite.setAction(doors2[mapIndex][j].tag - 1, true, true);
            }
        }
        laneEnabled[mapIndex] = true;
        hasOverlay = false;
        Graphics g;
        (g = backBuffer.getGraphics()).setColor(0);
        g.fillRect(0, 0, canvasWidth, canvasHeight);
    }

    /**
     * 重新整理地图数据，形成二维地图
     */
    private void buildMapGrid() {
        // Lays the main chain out from the grid center, attaches the shuffled side pieces at
        // random, then crops the result. Ids whose value modulo 100 is at most 50 must come first
        // in the stage's list.
        int mapindex = 0;
        int mapId2 = game.stageIndex;

        int leftNum = 0;
        int rightNum = 0;
        int index_2 = 0;
        int index_3 = 0;
        mapindex = mapId2;

        // Counts only the leading run of main pieces; the split below assumes no main piece
        // follows a side piece.
        for (int i = 0; i < spriteIdGroups[mapindex].length; i++)
            if (spriteIdGroups[mapindex][i] % 100 <= 50)
                leftNum++;
            else
                break;
        rightNum = spriteIdGroups[mapindex].length - leftNum;
        itemTimers = new int[leftNum];
        itemCounts = new int[rightNum];
        for (int j = 0; j < spriteIdGroups[mapindex].length; j++)
            if (spriteIdGroups[mapindex][j] % 100 < 51)
                itemTimers[index_2++] = spriteIdGroups[mapindex][j];
            else
                itemCounts[index_3++] = spriteIdGroups[mapindex][j];
        // A side of 2n-1 with the start at the center leaves n-1 cells in every direction, enough
        // for any path of n pieces. With 5 pieces the grid is 9 by 9 and the start is (4, 4).
        blockMap = new int[(leftNum + rightNum << 1) - 1][(leftNum + rightNum << 1) - 1];

        // 起始地块放在二维数组中心
        int initId = spriteIdGroups[mapindex][0];
        gridRow = leftNum + rightNum - 1;
        gridCol = leftNum + rightNum - 1;
        blockMap[gridRow][gridCol] = initId;

        // Links each main piece to the next and steps one cell in the direction tryLink sets: 1
        // right, 2 down, 3 left, 4 up. Any other value does not move, so the next piece overwrites
        // the current cell.
        int index = itemTimers.length - 1;
        for (int i = 0; i != index; i++) {
            tryLink(itemTimers[i], itemTimers[i + 1]);
            // 按连接方向移动到下一格
            switch (direction) {
                case 1:
                    gridCol++;
                    break;
                case 2:
                    gridRow++;
                    break;
                case 3:
                    gridCol--;
                    break;
                case 4:
                    gridRow--;
                    break;
                default:
                    break;
            }
            blockMap[gridRow][gridCol] = itemTimers[i + 1];
        }

        // 其余地块随机打乱后，依次接到已放置的地块上
        if (itemCounts.length > 0) {
            // Shuffles by picking a random slot, then probing forward or backward with wraparound
            // until an untaken slot is found. Taken slots are set to zero, so ids must be nonzero.
            int[] chooseCounts = new int[itemCounts.length];
            int i = 0;
            while (i < itemCounts.length) {
                int index_k = DrawUtil.randomInt(0, itemCounts.length - 1);
                int stepDir = DrawUtil.randomInt(1, 2);
                while (true) {
                    if (itemCounts[index_k] > 0) {
                        chooseCounts[i] = itemCounts[index_k];
                        itemCounts[index_k] = 0;
                        i++;
                        break;
                    }
                    if (stepDir == 1) {
                        index_k++;
                        if (index_k > itemCounts.length - 1)
                            index_k = 0;
                    } else {
                        index_k--;
                        if (index_k < 0)
                            index_k = itemCounts.length - 1;
                    }
                }
            }

            // Attach points are all main pieces except the last, then each side piece once it is
            // placed, so later side pieces can hang off earlier ones.
            int[] yellowCount = new int[spriteIdGroups[mapindex].length];
            int yellowIndex = 0;
            for (int j = 0; j < itemTimers.length - 1; j++)
                yellowCount[yellowIndex++] = spriteIdGroups[mapindex][j];
            yellowIndex = itemTimers.length - 1;
            for (i = 0; i < chooseCounts.length; i++) {
                int add_k = DrawUtil.randomInt(0, yellowIndex - 1);//从[0 --- yellowindex - 1]
                int stepDir = DrawUtil.randomInt(1, 2);
                // Counts the anchors tried; once every current anchor has failed, the piece is
                // left unplaced.
                int index2 = 1;
                while (true) {
                    boolean grain_2 = false;
                    gridRow = 0;
                    gridCol = 0;
                    // Locates the anchor's cell with a row-major scan before linking from it.
                    while (gridRow < (leftNum + rightNum - 1 << 1) - 1) {
                        while (gridCol < (leftNum + rightNum - 1 << 1) - 1) {
                            if (blockMap[gridRow][gridCol] == yellowCount[add_k]) {
                                grain_2 = true;
                                break;
                            }
                            gridCol++;
                        }
                        if (grain_2 == true)
                            break;
                        gridCol = 0;
                        gridRow++;
                    }

                    if (tryLink(yellowCount[add_k], chooseCounts[i])) {
                        switch (direction) {
                            case 1:
                                gridCol++;
                                break;
                            case 2:
                                gridRow++;
                                break;
                            case 3:
                                gridCol--;
                                break;
                            case 4:
                                gridRow--;
                                break;
                            default:
                                break;
                        }
                        blockMap[gridRow][gridCol] = chooseCounts[i];
                        yellowCount[yellowIndex++] = chooseCounts[i];
                        break;
                    } else {
                        index2++;
                        if (index2 > yellowIndex)
                            break;
                        if (stepDir == 1) {
                            add_k++;
                            if (add_k > yellowIndex - 1)
                                add_k = 0;
                        } else {
                            add_k--;
                            if (add_k < 0) {
                                add_k = yellowIndex - 1;
                            }
                        }
                    }
                }
            }
        }
        // 去掉空行空列，得到紧凑的地图矩阵
        int index_5 = 0;
        // Finds the first occupied row and column and how many of each are occupied. Each piece is
        // placed next to another, so occupied rows and columns are contiguous. An empty line is
        // detected by a zero sum, which relies on positive ids.
        int index_6 = 0;
        int index_7 = 0;
        int index_8 = 0;
        int index_9 = blockMap.length;
        int index_10 = blockMap[0].length;
        for (int i = 0; i < blockMap.length; i++) {
            int index_2_1 = 0;
            for (int j = 0; j < blockMap[0].length; j++) {
                index_2_1 += blockMap[i][j];
            }
            if (index_2_1 == 0)
                index_9--;
            else {
                if (index_5 == 0) {
                    index_5 = 1;
                    index_7 = i;
                }
            }
        }

        for (int j = 0; j < blockMap[0].length; j++) {
            int index_2_1 = 0;
            for (int i = 0; i < blockMap.length; i++) {
                index_2_1 += blockMap[i][j];
            }
            if (index_2_1 > 0) {
                if (index_6 == 0) {
                    index_6 = 1;
                    index_8 = j;
                }
            } else
                index_10--;
        }

        int index1 = 0;
        int index2 = 0;
        int index3 = 0;
        // Copies the occupied window. For example, pieces in rows 3 to 5 and columns 4 to 7 of a
        // 9-by-9 grid give a 3-by-4 result.
        laneOffsets = new int[index_9][index_10];

        for (int i = index_7; i < index_7 + index_9; i++) {
            for (int j = index_8; j < index_8 + index_10; j++) {
                laneOffsets[index1][index2] = blockMap[i][j];
                // Each placed piece is also listed in row-major order as id, row, column and 0, so
                // laneSpeeds and areaBounds need room for every piece.
                if (laneOffsets[index1][index2] > 0) {
                    laneSpeeds[index3] = laneOffsets[index1][index2];
                    areaBounds[index3][0] = (laneOffsets[index1][index2]);
                    areaBounds[index3][1] = index1;
                    areaBounds[index3][2] = index2;
                    areaBounds[index3][3] = 0;
                    index3++;
                }
                index2++;
            }
            index2 = 0;
            index1++;
        }
    }


}
