package GalvoLia;

import app.graphics.GameCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// TileMap：管理地图逻辑、排序和绘制
final public class TileMap {
    // 屏幕坐标
    public int scrollX, scrollY;   // 摄像机相对于游戏区域的偏移
    private int viewWidth, viewHeight;
    public int scrollY2;
    public int viewWidth2;
    public int viewHeight2;        // 水平画面偏移
    public int focusY;             // 垂直画面偏移

    // 动态对象列表
    public GameContext hero;
    private GameContext[] frameSprites;
    private Pickup[] effectPool;
    public Renderer background;
    private Renderer buildings;

    private GameMain game;

    public Actor[] items;          // 所有可绘制对象
    public int[] priceTable;       // 绘制顺序索引，-1 表示结束
    private int[] freeSlots;
    private int[] bgTileIndexes;
    private Image[] tileImages;

    // 配置
    public int[] iconSprites2 = {12201};
    /**
     * This array takes its length from iconSprites2, so iconSprites2 must stay declared above it.
     * The same applies to enemyAssets2 and enemyAssets.
     */
    public GameCanvas[] iconSprites = new GameCanvas[iconSprites2.length];
    private int[] enemyAssets2 = {12301, 12302};
    public GameCanvas[] enemyAssets = new GameCanvas[enemyAssets2.length];
    public int[] itemIds = {10101, 10201, 10211, 10401, 10411, 10412, 20401, 20411, 20412, 30101, 30401, 30411, 30412, 40801, 40811, 40812, 50111, 50501, 50511, 50512, 60101, 60601, 60611, 60612};

    // 缓存渲染
    private Image backBuffer;

    // 数据声明
    private int currentMapId;      // 当前地图ID
    public int boundsRight;
    public int boundsBottom;
    public int lookAhead;
    private int lookAheadY;
    private int[] blockCountA;
    private int[] blockCountB;
    public int[] enemyCounts2;
    private int[] auxCounts;
    private int[] doorCounts;
    private EntityRecord[][] blocksA;
    private EntityRecord[][] blocksB;
    public EntityRecord[][] cellEntries;  // 精灵生成点
    public EntityRecord[][] eventSpawns;
    private EntityRecord[][] doors2;
    private int[] mapWidths;
    private int[] mapHeights;

    public int[][] spriteIdGroups = {
        {101, 102, 103, 104, 151, 152},
        {201, 202, 203, 204, 251, 252, 253},
        {301, 302, 303, 304, 351, 352, 353, 354},
        {401, 402, 403, 404, 405, 406, 407, 408},
        {501, 502, 503, 504, 505, 551, 552, 553, 554},
        {601, 602, 603, 604, 605, 606, 651, 652, 653, 654}
    };

    private int[][] spriteWeights = {
        {1, 1, 1, 1, 1, 1},
        {1, 1, 1, 1, 1, 1, 1},
        {1, 1, 1, 1, 1, 1, 1, 1},
        {1, 1, 1, 1, 1, 1, 1, 1},
        {1, 1, 1, 1, 1, 1, 1, 1, 1},
        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1}
    };
    private boolean hasBackdrop;
    public int[] layout;
    private int mapIndex;
    private int[][] bandOffsets;

    public int[] effectIds = {
        10001, 10021, 10011,
        10101, 10102, 10103,
        10111, 10121, 10121,
        10501, 10511, 10521,
        10801, 10811, 10821, 10831
    };

    public int coinCount;
    public int lifeCount;
    public int maxFallSpeed;
    public int maxJumpCount;
    public int maxHealth;

    public boolean cleared;
    public int[] objectCounts;
    public int[] pointCounts;
    public int[][] pointXs;
    public int[][] pointYs;
    private EntityRecord[] blockers;
    public Route[] doors;

    public int playerWidth;
    public int playerGroundOffset;
    public int playerStandHeight;
    public int playerRunHeight;
    public int playerCrouchHeight;
    public int attackWidth;
    public int attackOffsetX;
    public int attackRange;
    public int attackHeight;
    public int jumpStartY;
    public int jumpWidth;
    public int jumpOffsetX;
    public int jumpRange;
    public int jumpHeight;
    public int slideHeight;
    public int slideWidth;
    public int slideOffsetX;
    public int slideRange;
    public int slideHeightB;
    public int slideOffsetY;
    public int hurtRange;
    public int hurtOffsetY;
    public int flashColor;
    public int fadeSpeed;
    public int pauseDelay;

    private int mapTileWidthHint;
    private int mapTileHeightHint;

    private int[][] spawnTable = {
        {8, 8, 8, 25, 25, 25},
        {15, 15, 15, 15, 60, 60, 60, 60},
        {25, 25, 25, 25, 100, 100, 100, 100},
        {50, 50, 50, 50, 125, 125, 125, 125}
    };

    private EntityRecord[] activeRow;
    private EntityRecord[][] enemyGrid;
    private int cameraDirX;
    private int cameraDirY;
    private int panelX, panelY;
    private int checkpointX;
    private int checkpointY;
    private boolean bossAlive;
    private boolean levelDone;
    private int snapDistance = 10;
    private int[][] bossSlots;
    private int[] itemTimers;
    private int[] itemCounts;
    private int[][] linkPairs;
    private int[] itemLimits;
    public AnimData[] lanes;

    private int[][] blockMap;
    private int gridRow, gridCol;
    private int direction;

    public boolean[] laneEnabled;
    private int[][] laneOffsets;

    private int[] laneSpeeds;

    private int[][] areaBounds;

    private Image bufferImage;

    private GameCanvas mapData;
    private FrameSprite mapView;

    public int cellSize = 18;
    public int cellSizeY = 18;
    public int cellPad = 4;

    public boolean isLoaded;
    public int pauseFrames;
    public boolean isPaused;
    public int[] cooldowns = new int[20];
    public boolean clamped;
    public int clampMinX, clampMinY;
    public int clampMaxX, clampMaxY;
    public boolean flashing;
    public boolean darkened;
    public int backgroundColor = 0;
    public int idleLimit = 28;
    public boolean busy;

    private boolean dirtyA;
    private boolean needsCheck;         // 需要重新排序并检查关卡事件

    public FrameSprite cursorSprite;
    private int tileWidth = 24;
    private int tileHeight = 24;

    private int[] backImageIds;
    private int[] bandPosY;
    private int[] backCols;
    private int[] backRows;
    private int[] bandPhase;
    private int[] bandDelay;

    private int[][] backCells;
    private int[][] backTileIndexes;
    private int[] bandWidths;
    private int[] bandHeights;
    private int[][][] flagGrid;
    private int[][][] attrData;
    private int[][][] objectGridB;
    private int loadedBackId;
    private int colCount;

    // 背景缓存
    private Image[] backImages;
    private Image[] backTileImages;

    private int scanY;
    private int minX;
    private int minY;
    private int maxY;
    private int groundLineX, groundLineY;
    private int canvasWidth, canvasHeight;

    public boolean hasOverlay;
    public int overlayMode;
    public FrameSprite overlayA;
    public FrameSprite overlayB;
    public int overlayX;
    public int overlayY;
    public boolean overlayLocked;
    public long timerStart;
    public long timerDuration;

    public TileMap(GameMain game, int viewWidth, int viewHeight) {
        // 各档数值表，构造中未再使用
        int[] hundredSteps = {100, 150, 200, 250, 300, 350, 400, 450, 500, 600};
        int[] hundredStepsQuarter = {25, 38, 50, 63, 75, 88, 100, 113, 125, 150};
        int[] hundredStepsZero = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        int[] fiftySteps = {50, 75, 100, 125, 150, 175, 200, 225, 250, 300};
        int[] fiftyStepsQuarter = {13, 19, 25, 31, 38, 44, 50, 57, 63, 75};
        int[] fiftyStepsZero = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        int[] twoFiftySteps = {250, 300, 350, 400, 450, 500, 600, 700, 800, 1000};
        int[] oneTwentySteps = {120, 180, 240, 300, 360, 420, 480, 540, 600, 800};
        int[] oneTwentyStepsQuarter = {30, 45, 60, 75, 90, 105, 120, 135, 150, 200};
        int[] oneTwentyStepsZero = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        int[] fiveHundredSteps = {500, 600, 700, 800, 900, 1000, 1200, 1400, 1600, 2000};
        int[] thousandSteps = {1000, 1500, 2000, 2500, 3000, 3500, 4000, 4500, 5000, 6000};
        int[] thousandStepsCopy = {1000, 1500, 2000, 2500, 3000, 3500, 4000, 4500, 5000, 6000};
        maxFallSpeed = 150;
        maxJumpCount = 2;
        maxHealth = 10;
        playerWidth = 12;
        playerGroundOffset = 4;
        playerStandHeight = 80;
        playerRunHeight = 68;
        playerCrouchHeight = 38;
        attackWidth = 12;
        attackOffsetX = 4;
        attackRange = 80;
        attackHeight = 38;
        jumpStartY = 20;
        jumpWidth = 12;
        jumpOffsetX = 4;
        jumpRange = 80;
        jumpHeight = 48;
        slideHeight = 20;
        slideWidth = 12;
        slideOffsetX = 4;
        slideRange = 80;
        slideHeightB = 48;
        slideOffsetY = 20;
        hurtRange = 60;
        hurtOffsetY = 20;
        flashColor = 30;
        fadeSpeed = 50;
        pauseDelay = 50;
        mapTileWidthHint = 80;
        mapTileHeightHint = 80;
        timerDuration = 3000L;
        this.game = game;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        frameSprites = null;
        effectPool = null;
        // Both pools are filled up front with 50 objects each. acquire draws from them at runtime
        // instead of allocating.
        frameSprites = new GameContext[50];
        for (int i = 0; i < frameSprites.length; i++) {
            frameSprites[i] = new GameContext(this.game, this);
        }
        background = new Renderer(frameSprites);
        effectPool = new Pickup[50];
        for (int i = 0; i < effectPool.length; i++) {
            effectPool[i] = new Pickup(this.game, this);
        }
        buildings = new Renderer(effectPool);
        scrollX = 0;
        scrollY = 0;
        scrollY2 = 0;
        viewWidth2 = 0;
        lookAhead = 160;
        lookAheadY = 180;
        viewHeight2 = 0;
        focusY = 0;
        // items holds up to 101 entries. priceTable and freeSlots match its length, and -1 marks
        // an unused entry or the end of the list.
        items = new Actor[101];
        priceTable = new int[items.length];
        for (int i = 0; i < priceTable.length; i++) {
            priceTable[i] = -1;
        }
        freeSlots = new int[items.length];
        for (int i = 0; i < freeSlots.length; i++) {
            freeSlots[i] = -1;
        }
        // 缓冲区尺寸取整到整块瓦片，并多留一块用于滚动
        int cols = this.viewWidth / tileWidth + 1;
        // For example, with viewWidth 240 and 24 px tiles there are 11 columns (264 px). With
        // viewWidth 250 there are 12 columns (288 px).
        if (this.viewWidth % tileWidth > 0) {
            cols++;
        }
        int rows = this.viewHeight / tileHeight + 1;
        if (this.viewHeight % tileHeight > 0) {
            rows++;
        }
        canvasWidth = cols * tileWidth;
        canvasHeight = rows * tileHeight;
        int index = 0;
        // If one load fails, every later load is skipped. Those fields stay null, and the
        // exception is only printed.
        try {
            for (; index < iconSprites2.length; index++) {
                String path = this.game.resourcePath + "mp" + iconSprites2[index] + ".anu";
                iconSprites[index] = GameCanvas.load(path, false, ImageLoader.getInstance());
            }
            for (int k = 0; k < enemyAssets2.length; k++) {
                String path = this.game.resourcePath + "mp" + enemyAssets2[k] + ".anu";
                enemyAssets[k] = GameCanvas.load(path, false, ImageLoader.getInstance());
            }
            backBuffer = Image.createImage(canvasWidth, canvasHeight);
            mapData = GameCanvas.load(this.game.resourcePath + "map.anu", false, ImageLoader.getInstance());
            mapView = new FrameSprite(mapData, 0, 0);
        }
        catch (Exception e) {
            System.out.println("Exception: " + e);
            e.printStackTrace();
        }
    }

    public final Pickup acquireEffect() {
        return (Pickup) buildings.acquire();
    }
    
    /**
     * Removes a pickup from the draw list, then deactivates it and returns it to its pool.
     * drawOffsetX must hold its position in priceTable.
     */
    public final void releaseEffect(Pickup mapSprite) {
        // The scan stops one before the first -1. If priceTable[0] is -1, i ends at -1. If no -1
        // exists, i ends at priceTable.length.
        int i = 0;
        for (i = 0; i < priceTable.length; i++)
            if (priceTable[i] == -1) {
                i--;
                break;
            }

        // i is the last position before the -1 terminator. The entry stored there is moved into
        // the vacated slot so the used part of items stays contiguous. If the freed slot is
        // already that last one, it is only cleared.
        if (i == priceTable[mapSprite.drawOffsetX])
            items[i] = null;
        else {
            items[priceTable[mapSprite.drawOffsetX]] = null;
            items[priceTable[mapSprite.drawOffsetX]] = items[i];
            items[i] = null;
        }
        // Removing and moving entries breaks the order in priceTable, so it is rebuilt before the
        // object goes back to the pool.
        sortUnitsByDepth();

        // The object returns to the pool only after it is removed from items, so a later acquire
        // cannot hand out an object that is still listed for drawing.
        mapSprite.deactivate();
        buildings.release(mapSprite);
    }

    private GameContext acquireSprite() {
        return (GameContext) background.acquire();
    }
    
    /**
     * Same removal as releaseEffect, for pooled sprites.
     */
    public final void releaseSprite(GameContext sprite) {
        int i = 0;
        for (i = 0; i < priceTable.length; i++)
            if (priceTable[i] == -1) {
                i--;
                break;
            }

        if (i == priceTable[sprite.drawOffsetX])
            items[i] = null;
        else {
            items[priceTable[sprite.drawOffsetX]] = null;
            items[priceTable[sprite.drawOffsetX]] = items[i];
            items[i] = null;
        }
        sortUnitsByDepth();

        // owner is cleared, but route and lane are left as they are. The spawn code in update sets
        // lane every time and sets route only when a door matches.
        sprite.owner = null;
        sprite.deactivate();
        background.release(sprite);
    }

    // ========== 更新 ==========

    public final void update(long deltaTime) {
        // Entities may set cleared during their step. If none does, the screen offsets and
        // darkening are reset below, so an effect lasts only while something renews it every
        // frame.
        cleared = false;

        // When the hero is inactive, nothing updates this frame: no entity steps, no spawns and no
        // re-sort.
        if (hero.active) {
            hero.step(deltaTime); // 更新玩家

            // 更新动态对象
            Actor e = background.first();
            // Each pool is walked from first() through getPrev() until null. An entity released
            // during its own step may change that chain.
            while (e != null) {
                e.step(deltaTime);
                e = e.getPrev();
            }

            e = buildings.first();
            while (e != null) {
                e.step(deltaTime);
                e = e.getPrev();
            }

            if (this.hasOverlay) {
                this.overlayA.loadState();
                this.overlayB.loadState();
            }

            // 本帧未保持时复位画面偏移与暗屏
            if (!cleared) {
                if (viewHeight2 != 0)
                    viewHeight2 = 0;
                if (focusY != 0)
                    focusY = 0;
                if (darkened)
                    darkened = false;
            }

            // 连击超时重置
            if (game.comboCount > 1 && System.currentTimeMillis() - game.lastHitTime > game.comboWindow) {
                // The best combo is recorded before the counter drops back to 1. A single hit
                // (count 1) never times out here.
                if (game.maxCombo < game.comboCount)
                    game.maxCombo = game.comboCount;
                game.comboCount = 1;
            }

            if (blocksA != null) {
                EntityRecord[] items = blocksA[mapIndex];
                for (int i = 0; i < blockCountA[mapIndex]; i++) {
                    if (!items[i].done && isBlockId(items[i].id)) {
                        items[i].item.loadState();
                    }
                }
            }
            if (blocksB != null) {
                EntityRecord[] items = blocksB[mapIndex];
                for (int i = 0; i < blockCountB[mapIndex]; i++) {
                    if (!items[i].done && isBlockId(items[i].id)) {
                        items[i].item.loadState();
                    }
                }
            }

            if (cellEntries != null) {
                EntityRecord[] items = cellEntries[mapIndex];
                for (int i = 0; i < enemyCounts2[mapIndex]; i++) {
                    if (!items[i].done) {
                        if (isSpecialId(items[i].id)) {
                            // The last digit of the id is split off. For example, 10412 gives base
                            // id 10411 and lane 1. An id ending in 0 gives lane -1.
                            int id = items[i].id - items[i].id % 10 + 1;
                            int lane = items[i].id % 10 - 1;

                            GameContext sprite = acquireSprite();
                            sprite.lane = lane;
                            sprite.effectIds = indexOf(items[i].id, effectIds);

                            // Spawn points are anchored at the bottom centre of the record's box:
                            // x + width/2, y + height.
                            sprite.setSpawn(items[i].rangeX, indexOf(id, waveUnitIds[game.difficulty]), items[i].x + items[i].width / 2, items[i].y + items[i].height);

                            // The first door whose target index equals the record index becomes
                            // the route. If none matches, route is not touched.
                            for (int j = 0; j < doors.length; j++) {
                                if (doors[j].target.index == items[i].index) {
                                    sprite.route = doors[j];
                                    break;
                                }
                            }

                            addUnit(sprite);

                            items[i].done = true;
                        }
                        else if (isSpawnId(items[i].id)) {
                            Pickup sprite = acquireEffect();
                            sprite.currentFrame = 0;
                            sprite.itemIndex = items[i].index;
                            sprite.spawn(items[i].kind, items[i].rangeX, items[i].rangeY, items[i].x + items[i].width / 2, items[i].y + items[i].height);
                            addUnit(sprite);

                            items[i].done = true;
                        }
                        else if (isDoorId(items[i].id)) {
                            Pickup sprite = acquireEffect();
                            sprite.baseFrame = items[i].index - 1;
                            sprite.spawn(items[i].kind, items[i].rangeX, items[i].rangeY, items[i].x + items[i].width / 2, items[i].y + items[i].height);
                            addUnit(sprite);

                            items[i].done = true;
                        }

                        // Both flags are set for every record that is still pending, whether or
                        // not it matched one of the spawn kinds this frame. A record that matches
                        // none stays not done and sets them again every frame.
                        dirtyA = true;
                        needsCheck = true;
                    }
                }
            }


            // Records are consumed in order, and the loop stops at the first one already done. Any
            // pending record after a done one is never spawned. activeRow must not be null here.
            for (int i = 0; i < activeRow.length; i++) {
                if (activeRow[i].done) {
                    break;
                }
                Pickup sprite = acquireEffect();
                sprite.currentFrame = activeRow[i].frame;
                sprite.kindCode = activeRow[i].kind;
                sprite.itemIndex = activeRow[i].index;
                sprite.spawn(activeRow[i].id, activeRow[i].rangeX, activeRow[i].rangeY, activeRow[i].x, activeRow[i].y);
                addUnit(sprite);
                activeRow[i].done = true;
            }

            if (doors2 != null) {
                EntityRecord[] doorItems = doors2[mapIndex];
                for (int i = 0; i < doorCounts[mapIndex]; i++) {
                    if (!doorItems[i].done && isBlockId(doorItems[i].id)) {
                        doorItems[i].item.loadState();
                    }
                }
            }


            // Sorting happens once per frame after all spawns, rather than after each addUnit
            // call. The level hook fires only when currentMapId*100+1 (e.g. map 104 gives 10401)
            // is in itemIds.
            if (needsCheck) {
                needsCheck = false;
                if (indexOf(currentMapId * 100 + 1, itemIds) >= 0) {
                    game.startLevel(currentMapId * 100 + 1);
                }
                sortUnitsByDepth();
            }

        }
    }

    public final void draw(Graphics g) {
        // Any exception stops the rest of this frame's drawing and is only printed. The next frame
        // starts over.
        try {
        if (!hasBackdrop)
            g.drawImage(backBuffer, 0 - scrollX + viewHeight2, 0 - scrollY + focusY, Graphics.LEFT | Graphics.TOP);
        // Negative scroll is clamped to tile 0. cols and rows match the sizes computed in the
        // constructor.
        int col = scrollX / tileWidth;
        if (col < 0)
            col = 0;

        int row = scrollY / tileHeight;
        if (row < 0)
            row = 0;

        int cols = viewWidth / tileWidth + 1;
        if (viewWidth % tileWidth > 0)
            cols += 1;

        int rows = viewHeight / tileHeight + 1;
        if (viewHeight % tileHeight > 0)
            rows += 1;

        int dx = scrollX % tileWidth;
        int dy = scrollY % tileHeight;
        // The back buffer wraps at tile column groundLineX and row groundLineY, so it is drawn as
        // four pieces. The part left of or above the split is placed after the rest. For example,
        // with canvasWidth 264 and groundLineX 3, columns 0 to 2 (72 px) land at x = 192 - dx.
        if (groundLineX > 0 && groundLineY > 0)
            DrawUtil.drawImageRegion(g, backBuffer, 0, 0, groundLineX * tileWidth, groundLineY * tileHeight, 0, -dx + canvasWidth - groundLineX * tileWidth + viewHeight2, -dy + canvasHeight - groundLineY * tileHeight + focusY);
        if (groundLineX > 0)
            DrawUtil.drawImageRegion(g, backBuffer, 0, groundLineY * tileHeight, groundLineX * tileWidth, canvasHeight - groundLineY * tileHeight, 0, -dx + canvasWidth - groundLineX * tileWidth + viewHeight2, +(-dy + focusY));
        if (groundLineY > 0)
            DrawUtil.drawImageRegion(g, backBuffer, groundLineX * tileWidth, 0, canvasWidth - groundLineX * tileWidth, groundLineY * tileHeight, 0, +(-dx + viewHeight2), -dy + canvasHeight - groundLineY * tileHeight + focusY);
        // This is the lower-right piece of the wrapped buffer, drawn at the screen origin minus
        // the sub-tile scroll. It is drawn even when both split values are 0.
        DrawUtil.drawImageRegion(g, backBuffer, groundLineX * tileWidth, groundLineY * tileHeight, canvasWidth - groundLineX * tileWidth, canvasHeight - groundLineY * tileHeight, 0, +(-dx + viewHeight2), +(-dy + focusY));

        if (hasOverlay) {
            if (overlayMode == 2 || overlayMode == 3) {
                overlayA.setAction(10, false, true);
                overlayA.draw(g, overlayX - scrollX + viewHeight2, overlayY - scrollY + focusY);
            }
            else if (overlayMode == 1)
                for (int i = 0; i < priceTable.length; i++) {
                    if (priceTable[i] == -1)
                        break;
                    // Items with kindId%100 == 85 are drawn at a layer chosen by overlayMode, and
                    // the break limits this to the first one in draw order. During blackout, flash
                    // or darkening, only items whose isBonusB() is true are drawn.
                    if (items[priceTable[i]] != null && (!game.blackout && !game.flashScreen && !darkened || !items[priceTable[i]].isBonusB()) && items[priceTable[i]].kindId % 100 == 85) {
                        items[priceTable[i]].draw(g, scrollX, scrollY);
                        break;
                    }
                }

            for (int j = row; j < row + rows; j++) {
                if (j >= bandHeights[mapIndex])
                    break;
                for (int k = col; k < col + cols; k++) {
                    if (k >= bandWidths[mapIndex])
                        break;
                    int idx = attrData[mapIndex][j][k];
                    int id = 0;
                    // idx encodes three parts. idx%1000 > 0 means a tile is present. idx%100000 is
                    // the key looked up in backTileIndexes. idx/100000 picks the transform from
                    // DrawUtil.frameOrder. For example, 312045 uses key 12045 with frameOrder[3].
                    if ((id = idx % 1000) > 0) {
                        id = indexOf(idx % 100000, backTileIndexes[mapIndex]);
                        DrawUtil.drawImage(g, backTileImages[id], k * tileWidth - scrollX + viewHeight2, j * tileHeight - scrollY + focusY, Graphics.LEFT | Graphics.TOP, DrawUtil.frameOrder[idx / 100000]);
                    }
                }
            }

            if (overlayMode == 2 || overlayMode == 3) {
                overlayB.setAction(11, false, true);
                overlayB.draw(g, overlayX - scrollX + viewHeight2, overlayY - scrollY + focusY);
            }
        }


        EntityRecord[] records;
        if (blocksA != null) {
            records = blocksA[mapIndex];
            for (int k = 0; k < blockCountA[mapIndex]; k++) {
                // Records with a tile id are not drawn here, even when they count as blocks. Drawn
                // blocks are anchored at bottom centre, like spawns.
                if (!records[k].done && !isTileId(records[k].id) && isBlockId(records[k].id)) {
                    records[k].item.draw(g, records[k].x + records[k].width / 2 - scrollX + viewHeight2, records[k].y + records[k].height - scrollY + focusY);
                }
            }
        }
        if (blocksB != null) {
            records = blocksB[mapIndex];
            for (int k = 0; k < blockCountB[mapIndex]; k++) {
                if (!records[k].done && !isTileId(records[k].id) && isBlockId(records[k].id)) {
                    records[k].item.draw(g, records[k].x + records[k].width / 2 - scrollX + viewHeight2, records[k].y + records[k].height - scrollY + focusY);
                }
            }
        }

        // Full-screen fills come after the map and blocks, so they cover everything drawn so far.
        // The overlay passes below put selected items back on top.
        if (game.blackout) {
            g.setColor(0);
            g.fillRect(0, 0, GameMain.screenWidth, GameMain.screenHeight);
            game.messageSprite.setAction(87, false, true);
            game.messageSprite.draw(g, GameMain.hudX, GameMain.hudY);
        }
        if (game.flashScreen) {
            g.setColor(game.flashColor);
            g.fillRect(0, 0, GameMain.screenWidth, GameMain.screenHeight);
        }
        if (darkened) {
            g.setColor(backgroundColor);
            g.fillRect(0, 0, GameMain.screenWidth, GameMain.screenHeight);
        }

        if ((game.blackout || game.flashScreen || darkened) && hasOverlay) {
            if (overlayMode == 2 || overlayMode == 3) {
                overlayA.setAction(10, false, true);
                overlayA.draw(g, overlayX - scrollX + viewHeight2, overlayY - scrollY + focusY);
            }
            else
                for (int i = 0; i < priceTable.length; i++) {
                    if (priceTable[i] == -1)
                        break;
                    if (items[priceTable[i]] != null && (!game.blackout && !game.flashScreen && !darkened || !items[priceTable[i]].isBonusB()) && items[priceTable[i]].kindId % 100 == 85) {
                        items[priceTable[i]].draw(g, scrollX, scrollY);
                        break;
                    }
                }
        }
        if (hasOverlay && (overlayMode == 3 || overlayLocked))
            for (int i = 0; i < priceTable.length; i++) {
                if (priceTable[i] == -1)
                    break;
                if (items[priceTable[i]] != null && (!game.blackout && !game.flashScreen && !darkened || !items[priceTable[i]].isBonusB()) && items[priceTable[i]].kindId % 100 == 85) {
                    items[priceTable[i]].draw(g, scrollX, scrollY);
                    break;
                }
            }


        // This is the main depth-ordered pass. It skips the kindId%100 == 85 items, which the
        // overlay passes draw instead. -1 ends the list.
        for (int i = 0; i < priceTable.length; i++) {
            if (priceTable[i] == -1)
                break;
            if (items[priceTable[i]] != null && (!game.blackout && !game.flashScreen && !darkened || !items[priceTable[i]].isBonusB()) && items[priceTable[i]].kindId % 100 != 85) {
                items[priceTable[i]].draw(g, scrollX, scrollY);
            }
        }
        if (hasOverlay && overlayMode == 2 && !overlayLocked)
            for (int i = 0; i < priceTable.length; i++) {
                if (priceTable[i] == -1)
                    break;
                if (items[priceTable[i]] != null && (!game.blackout && !game.flashScreen && !darkened || !items[priceTable[i]].isBonusB()) && items[priceTable[i]].kindId % 100 == 85) {
                    items[priceTable[i]].draw(g, scrollX, scrollY);
                    break;
                }
            }


        // The front tile layer and doors2 are skipped entirely while any full-screen fill is
        // active.
        if (!game.blackout && !game.flashScreen && !darkened) {
            for (int j = row; j < row + rows; j++) {
                if (j >= bandHeights[mapIndex])
                    break;
                for (int k = col; k < col + cols; k++) {
                    if (k >= bandWidths[mapIndex])
                        break;
                    int idx = objectGridB[mapIndex][j][k];
                    int id = 0;
                    // Only cells whose low three digits exceed 800 belong to this front layer. The
                    // key and transform are decoded the same way as the back layer.
                    if ((id = idx % 1000) > 800) {
                        id = indexOf(idx % 100000, bgTileIndexes);
                        DrawUtil.drawImage(g, tileImages[id], k * tileWidth - scrollX + viewHeight2, j * tileHeight - scrollY + focusY, Graphics.LEFT | Graphics.TOP, DrawUtil.frameOrder[idx / 100000]);
                    }
                }
            }

            if (doors2 != null) {
                records = doors2[mapIndex];
                for (int k = 0; k < doorCounts[mapIndex]; k++) {
                    if (!isTileId(records[k].id) && isBlockId(records[k].id)) {
                        records[k].item.draw(g, records[k].x + records[k].width / 2 - scrollX + viewHeight2, records[k].y + records[k].height - scrollY + focusY);
                    }
                }
            }
        }
        }
        catch (Exception e) {
            System.out.println("Exception: " + e);
            e.printStackTrace();
        }
    }

}
