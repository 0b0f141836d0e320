package GalvoLia;

import app.graphics.GameCanvas;
import java.io.InputStream;
import javax.microedition.lcdui.Image;

// Loads and releases the stage maps together with their packs and tile images
public final class TileMap {
    public int scrollX;
    public int scrollY;
    public int focusX;
    public int focusY;
    public int floorY;
    public GameContext hero;
    public StageHandler handler;
    private GameMain game;
    public Actor[] items;
    private int[] bgTileIndexes;
    private int[][] dropCounts = { { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 } };
    private Image[] tileImages;
    private GameCanvas[] mapPacks;
    public GameCanvas[] itemSprites;
    public int[] extraPackIds = { 12201 };
    public GameCanvas[] extraPacks = new GameCanvas[extraPackIds.length];
    public GameCanvas[] unitPacks = new GameCanvas[unitPackIds.length];
    public int[] spriteIds = { 10101, 10201, 10211, 10401, 10411, 10412, 20401, 20411, 20412, 30101, 30401, 30411,
            30412, 40801, 40811, 40812, 50111, 50501, 50511, 50512, 60101, 60601, 60611, 60612 };
    private int currentMapId;
    public int frameCount;
    private int spawnIndex;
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
    public int[] mapFlags;
    private int mapIndex;
    private int[][] bandOffsets;
    public int[] animIds = { 10001, 10021, 10011, 10101, 10102, 10103, 10111, 10121, 10121, 10501, 10511, 10521,
            10801, 10811, 10821, 10831 };
    public int markerX;
    public int markerY;
    public boolean freeCamera;
    public int[] objectCounts;
    public int[] pointCounts;
    public int[][] pointXs;
    public int[][] pointYs;
    public Trigger[] triggers;
    private EntityRecord[][] extraRecords;
    private int[][] bossSlots;
    private int[][] linkPairs;
    private int[] itemLimits;
    public AnimData[] lanes;
    public boolean[] laneEnabled;
    private int[] laneSpeeds;
    private int[][] areaBounds;
    public boolean isPaused;
    public int flashTimer;
    public boolean playerOnGround;
    public int[] cooldowns;
    public boolean clamped;
    public int shakeCount;
    public boolean flashing;
    public boolean busy;
    public FrameSprite cursorSprite;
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
    private int loadedBankId;
    private int scanY;

    /**
     * Must run only after loadStage has completed: tileImages, mapPacks and itemSprites are
     * dereferenced outside the try, so a null array throws out of this method.
     */
    public final void unloadStage() {
        int index;
        for (index = 0; index < this.tileImages.length; ++index) {
            this.tileImages[index] = null;
        }

        this.tileImages = null;
        // Each group is dropped and collected before the next one so the freed memory is available
        // to the logo and quest loads at the end.
        System.gc();
        // Uses stageId, which loadStage sets from stageIndex only once loading finishes, so this
        // walks the maps of the stage that was actually loaded even if stageIndex has changed
        // since.
        int stage = this.game.stageId;

        // mapIndex is a field and is left equal to the map count when this loop ends.
        for (this.mapIndex = 0; this.mapIndex < this.mapIds[stage].length; ++this.mapIndex) {
            // The per-map counts filled by readStageData bound these loops, so each array is
            // cleared to exactly the length it was allocated with.
            for (index = 0; index < this.blockCountA[this.mapIndex]; ++index) {
                this.blocksA[this.mapIndex][index] = null;
            }

            this.blocksA[this.mapIndex] = null;

            for (index = 0; index < this.blockCountB[this.mapIndex]; ++index) {
                this.blocksB[this.mapIndex][index] = null;
            }

            this.blocksB[this.mapIndex] = null;

            for (index = 0; index < this.enemyCounts[this.mapIndex]; ++index) {
                this.cellEntries[this.mapIndex][index] = null;
            }

            this.cellEntries[this.mapIndex] = null;

            for (index = 0; index < this.auxCounts[this.mapIndex]; ++index) {
                this.eventSpawns[this.mapIndex][index] = null;
            }

            this.eventSpawns[this.mapIndex] = null;

            for (index = 0; index < this.doorCounts[this.mapIndex]; ++index) {
                this.doors2[this.mapIndex][index] = null;
            }

            this.doors2[this.mapIndex] = null;
        }

        this.blocksA = null;
        this.blocksB = null;
        this.cellEntries = null;
        this.eventSpawns = null;
        this.doors2 = null;

        for (index = 0; index < this.mapPacks.length; ++index) {
            this.mapPacks[index] = null;
        }

        this.mapPacks = null;
        System.gc();

        for (index = 0; index < this.itemSprites.length; ++index) {
            this.itemSprites[index] = null;
        }

        this.itemSprites = null;
        this.cursorSprite = null;
        System.gc();
        this.game.backPack = null;
        this.game.backPack2 = null;
        System.gc();
        // Stage numbers are stageIndex + 1. The screen pack is released only for stages 1, 2, 8
        // and 9; for the others screenPack and screenSprite stay loaded until loadStage replaces
        // them.
        if (this.game.stageIndex + 1 == 1 || this.game.stageIndex + 1 == 2 || this.game.stageIndex + 1 == 8
                || this.game.stageIndex + 1 == 9) {
            this.game.screenPack = null;
            GameMain.screenSprite = null;
            System.gc();
        }

        // Reload the logo sprites
        try {
            // Logo and quest share one try, so a failed logo load also skips the quest reload and
            // leaves every quest sprite null.
            this.game.logoPack = GameCanvas.load(this.game.basePath + "logo.anu", false, ImageLoader.getInstance());
            this.game.logoSprite0 = new FrameSprite(this.game.logoPack, 0, 0);
            this.game.logoSprite1 = new FrameSprite(this.game.logoPack, 1, 0);
            this.game.logoSprite2 = new FrameSprite(this.game.logoPack, 2, 0);
            this.game.logoSprite3 = new FrameSprite(this.game.logoPack, 3, 0);
            this.game.logoSprite15 = new FrameSprite(this.game.logoPack, 15, 0);

            // Reload the quest sprites
            this.game.questPack = GameCanvas.load(this.game.basePath + "quest.anu", false, ImageLoader.getInstance());
            this.game.questSprite0 = new FrameSprite(this.game.questPack, 0, 0);
            this.game.questSprite19 = new FrameSprite(this.game.questPack, 19, 0);
            this.game.questSprite20 = new FrameSprite(this.game.questPack, 20, 0);
            this.game.questSprite21 = new FrameSprite(this.game.questPack, 21, 0);
            this.game.questSprite0Alt = new FrameSprite(this.game.questPack, 0, 0);
            this.game.questSprite38 = new FrameSprite(this.game.questPack, 38, 0);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Any exception is caught at the bottom, leaving the stage partly built and loadProgress short
     * of 100.
     */
    public final void loadStage() {
        try {
            int stage = this.game.stageIndex;
            int mapCount = this.mapIds[stage].length;

            // Loading screen progress
            this.game.loadStep = 0;
            this.game.loadProgress = 10;

            int index;
            // Set logo frames to null to unload
            this.game.logoPack = null;
            this.game.logoSprite0 = null;
            this.game.logoSprite1 = null;
            this.game.logoSprite2 = null;
            this.game.logoSprite3 = null;
            this.game.logoSprite15 = null;
            System.gc();

            // Release the scene image
            this.game.sceneImage = null;
            this.game.sceneSprite = null;
            System.gc();

            // Set quest to null
            this.game.questPack = null;
            this.game.questSprite0 = null;
            this.game.questSprite19 = null;
            this.game.questSprite20 = null;
            this.game.questSprite21 = null;
            this.game.questSprite0Alt = null;
            this.game.questSprite38 = null;
            System.gc();
            this.game.loadStep = this.game.loadProgress;
            this.game.loadProgress = 20;

            // A second step right after the first, so the 20→30 step has no work of its own.
            this.game.loadStep = this.game.loadProgress;
            this.game.loadProgress = 30;
            // Only positive entries load a pack, from "mp<id>.anu" (id 5 gives "mp5.anu"); zero or
            // negative entries leave a null slot at that index.
            this.mapPacks = new GameCanvas[this.dropCounts[stage].length];

            for (index = 0; index < this.dropCounts[stage].length; ++index) {
                if (this.dropCounts[stage][index] > 0) {
                    String path = this.game.basePath + "mp" + this.dropCounts[stage][index] + ".anu";
                    this.mapPacks[index] = GameCanvas.load(path, false, ImageLoader.getInstance());
                }
            }

            this.itemSprites = new GameCanvas[this.waveUnitIds[stage].length];

            for (index = 0; index < this.waveUnitIds[stage].length; ++index) {
                // waveCounts[stage] is read at the same indexes as waveUnitIds[stage], so it must
                // be at least as long. Only entries with a count below 2 get a sprite pack; the
                // rest stay null.
                if (this.waveCounts[stage][index] < 2) {
                    String path = this.game.basePath + "mp" + this.waveUnitIds[stage][index] + ".anu";
                    this.itemSprites[index] = GameCanvas.load(path, false, ImageLoader.getInstance());
                }
            }

            // Load cursor sprite
            this.cursorSprite = new FrameSprite(this.game.cursorPack, 2, 0);
            this.game.loadStep = this.game.loadProgress;
            this.game.loadProgress = 40;
            this.mapIndex = 0;
            this.bandOffsets = new int[mapCount][];
            // Every map gets an empty array rather than null.
            this.extraRecords = new EntityRecord[mapCount][0];
            this.busy = false;
            this.game.statA = 0;
            this.game.statB = 0;
            this.game.statC = 0;
            this.game.statD = 0;
            this.game.statE = 0;
            this.game.statF = 0;
            this.game.statG = 0;
            this.game.statH = 0;
            this.game.statI = 0;
            this.game.statArray = new int[5];
            this.cooldowns = new int[20];
            // Outside easy mode the bonus counts keep whatever values they already hold.
            if (this.game.easyMode) {
                this.game.bonusCountA = 2;
                this.game.bonusCountB = 2;
            }

            this.game.flagA = false;
            this.game.flagB = false;
            this.game.flagC = false;
            this.game.flagD = false;
            this.clamped = false;
            this.flashing = true;
            this.isPaused = false;
            this.bgTileIndexes = null;
            // readStageData treats 0 as a free slot, so this must be a fresh zeroed array before
            // it runs.
            this.bgTileIndexes = new int[100];
            this.game.loadStep = this.game.loadProgress;
            this.game.loadProgress = 50;
            this.blockCountA = null;
            this.blockCountB = null;
            this.enemyCounts = null;
            this.auxCounts = null;
            this.doorCounts = null;
            // readStageData writes into these count arrays, and into bandOffsets, without
            // allocating them, so they must be created before it is called.
            this.blockCountA = new int[mapCount];
            this.blockCountB = new int[mapCount];
            this.enemyCounts = new int[mapCount];
            this.auxCounts = new int[mapCount];
            this.doorCounts = new int[mapCount];
            this.laneEnabled = null;
            this.laneEnabled = new boolean[mapCount];
            this.laneSpeeds = null;
            this.laneSpeeds = new int[mapCount];
            this.areaBounds = null;
            this.areaBounds = new int[mapCount][4];
            // Must run before tileImages is sized and before buildMapGrid, since both depend on
            // what it collects.
            this.readStageData();
            // Sized to the 100-slot id table, not to the number of ids actually found.
            this.tileImages = new Image[this.bgTileIndexes.length];
            this.buildMapGrid();

            // Enter the first map
            this.enterMap((stage + 1) * 100 + 1);
            this.game.loadStep = this.game.loadProgress;
            this.game.loadProgress = 60;
            this.game.resetCamera();
            int heroX = 0;
            int heroY = 0;
            // Stage numbers outside 1 to 6 leave the hero at 0, 0.
            switch (stage + 1) {
                case 1 -> {
                    heroX = -80;
                    heroY = 270;
                }
                case 2 -> {
                    heroX = 60;
                    heroY = 250;
                }
                case 3 -> {
                    heroX = -60;
                    heroY = 250;
                }
                case 4 -> {
                    heroX = 60;
                    heroY = 260;
                }
                case 5 -> {
                    heroX = 50;
                    heroY = 250;
                }
                case 6 -> {
                    heroX = 80;
                    heroY = 250;
                }
                default -> {
                }
            }

            this.hero.setBounds(0, 0, heroX, heroY);
            this.hero.layerIndex = 1;
            // Slot 0 of items is reserved for the hero, so items must already hold at least one
            // slot.
            this.items[0] = this.hero;
            // Centering runs after resetCamera and after the hero is placed, so it starts from the
            // hero's start position.
            this.centerCameraOn(this.hero);
            this.game.loadStep = this.game.loadProgress;
            this.game.loadProgress = 68;
            // Seconds become milliseconds (90 gives 90000). The damage limit is applied only when
            // a time limit exists; otherwise both are zero whatever damageLimitSec holds.
            if (this.game.timeLimitSec > 0) {
                this.game.timeLimitMs = 1000 * this.game.timeLimitSec;
                this.game.damageLimitMs = 1000 * this.game.damageLimitSec;
                this.hero.timed = true;
            } else {
                this.game.timeLimitMs = 0L;
                this.game.damageLimitMs = 0L;
                this.hero.timed = false;
            }

            this.game.loadStep = this.game.loadProgress;
            this.game.loadProgress = 80;
            this.game.updateShopFlags();
            this.game.loadStep = this.game.loadProgress;
            this.game.loadProgress = 90;
            this.game.hintIndex = 0;
            // Recorded last so unloadStage frees the map set that was actually built.
            this.game.stageId = this.game.stageIndex;
            this.game.screenPack = GameCanvas.load(this.game.basePath + "screen.anu", false, ImageLoader.getInstance());
            GameMain.screenSprite = new FrameSprite(this.game.screenPack, 0, 0);
            this.game.loadStep = this.game.loadProgress;
            this.game.loadProgress = 100;
        } catch (Exception exception) {
            System.out.println("Exception: " + exception);
            exception.printStackTrace();
        }

    }

    /**
     * Reads one ".dmp" file per map of the current stage. Fields are read strictly in file order,
     * so any change to the layout shifts every later field.
     */
    private void readStageData() {
        try {
            int stage = this.game.stageIndex;
            int mapCount = this.mapIds[stage].length;
            this.blocksA = null;
            this.blocksB = null;
            this.cellEntries = null;
            this.eventSpawns = null;
            this.doors2 = null;
            this.blocksA = new EntityRecord[mapCount][];
            this.blocksB = new EntityRecord[mapCount][];
            this.cellEntries = new EntityRecord[mapCount][];
            this.eventSpawns = new EntityRecord[mapCount][];
            this.doors2 = new EntityRecord[mapCount][];
            this.mapWidths = new int[mapCount];
            this.mapHeights = new int[mapCount];
            this.objectCounts = new int[mapCount];
            this.pointCounts = new int[mapCount];
            this.pointXs = new int[mapCount][];
            this.pointYs = new int[mapCount][];
            this.bossSlots = new int[mapCount][12];
            // One entry per gap between maps; a stage with no maps gives a negative size and
            // throws.
            this.linkPairs = new int[mapCount - 1][2];
            // Subtraction binds tighter than the shift, so this is (mapCount - 1) * 2: four maps
            // give 6 entries.
            this.itemLimits = new int[mapCount - 1 << 1];
            this.lanes = new AnimData[mapCount - 1 << 1];

            int index;
            for (index = 0; index < this.itemLimits.length; ++index) {
                // The ids run 23001, 23002, ... and each lane takes the id at the same index.
                this.itemLimits[index] = index + 23001;
                this.lanes[index] = new AnimData();
                this.lanes[index].id = this.itemLimits[index];
            }

            this.backImageIds = null;
            this.bandPosY = null;
            this.backImageIds = new int[mapCount];
            this.bandPosY = new int[mapCount];
            this.backCols = null;
            this.backRows = null;
            this.bandPhase = null;
            this.bandDelay = null;
            this.backCols = new int[mapCount];
            this.backRows = new int[mapCount];
            this.bandPhase = new int[mapCount];
            this.bandDelay = new int[mapCount];
            this.backCells = null;
            this.backTileIndexes = null;
            this.backCells = new int[mapCount][];
            this.backTileIndexes = new int[mapCount][];
            this.bandWidths = null;
            this.bandHeights = null;
            this.bandWidths = new int[mapCount];
            this.bandHeights = new int[mapCount];
            this.flagGrid = null;
            this.attrData = null;
            this.objectGridB = null;
            this.flagGrid = new int[mapCount][][];
            this.attrData = new int[mapCount][][];
            this.objectGridB = new int[mapCount][][];
            this.mapIndex = 0;

            int slot;
            int column;
            while (this.mapIndex < this.mapIds[stage].length) {
                this.currentMapId = this.mapIds[stage][this.mapIndex];
                String path;
                // Ids below 1000 get a leading zero: map 101 reads "0101.dmp", map 1001 reads
                // "1001.dmp".
                if (this.currentMapId < 1000) {
                    path = this.game.basePath + "0" + this.currentMapId + ".dmp";
                } else {
                    path = this.game.basePath + this.currentMapId + ".dmp";
                }

                // A missing resource gives a null stream, the first read throws, and this map and
                // all later ones stay unloaded.
                InputStream stream = this.getClass().getResourceAsStream(path);
                byte[] shortBuf = new byte[2];
                byte[] intBuf = new byte[4];
                // The first short of the header is read and discarded; the width is the second
                // one.
                stream.read(shortBuf);
                stream.read(shortBuf);
                this.mapWidths[this.mapIndex] = readShort(shortBuf);
                stream.read(shortBuf);
                this.mapHeights[this.mapIndex] = readShort(shortBuf);
                stream.read(shortBuf);
                this.blockCountA[this.mapIndex] = readShort(shortBuf);
                this.blocksA[this.mapIndex] = null;
                this.blocksA[this.mapIndex] = new EntityRecord[this.blockCountA[this.mapIndex]];

                // Every record is six shorts followed by two ints, 20 bytes in all; the same
                // layout is used by all five record lists.
                for (index = 0; index < this.blockCountA[this.mapIndex]; ++index) {
                    this.blocksA[this.mapIndex][index] = null;
                    this.blocksA[this.mapIndex][index] = new EntityRecord();
                    stream.read(shortBuf);
                    this.blocksA[this.mapIndex][index].kind = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.blocksA[this.mapIndex][index].posX = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.blocksA[this.mapIndex][index].posY = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.blocksA[this.mapIndex][index].width = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.blocksA[this.mapIndex][index].height = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.blocksA[this.mapIndex][index].flags = readShort(shortBuf);
                    stream.read(intBuf);
                    this.blocksA[this.mapIndex][index].param1 = readInt(intBuf);
                    stream.read(intBuf);
                    this.blocksA[this.mapIndex][index].param2 = readInt(intBuf);
                    // Collect each distinct tile id into the first free slot
                    if (isTileId(this.blocksA[this.mapIndex][index].kind)
                            && this.blocksA[this.mapIndex][index].kind % 1000 > 800) {
                        // Ids are stored contiguously from slot 0, so a kind already present is
                        // always found before the first free slot. Once all 100 slots hold other
                        // ids, new kinds are skipped.
                        for (slot = 0; slot < this.bgTileIndexes.length; ++slot) {
                            if (this.bgTileIndexes[slot] == this.blocksA[this.mapIndex][index].kind) {
                                break;
                            }

                            if (this.bgTileIndexes[slot] == 0) {
                                this.bgTileIndexes[slot] = this.blocksA[this.mapIndex][index].kind;
                                break;
                            }
                        }
                    }
                }

                stream.read(shortBuf);
                this.blockCountB[this.mapIndex] = readShort(shortBuf);
                this.blocksB[this.mapIndex] = null;
                this.blocksB[this.mapIndex] = new EntityRecord[this.blockCountB[this.mapIndex]];

                for (index = 0; index < this.blockCountB[this.mapIndex]; ++index) {
                    this.blocksB[this.mapIndex][index] = null;
                    this.blocksB[this.mapIndex][index] = new EntityRecord();
                    stream.read(shortBuf);
                    this.blocksB[this.mapIndex][index].kind = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.blocksB[this.mapIndex][index].posX = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.blocksB[this.mapIndex][index].posY = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.blocksB[this.mapIndex][index].width = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.blocksB[this.mapIndex][index].height = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.blocksB[this.mapIndex][index].flags = readShort(shortBuf);
                    stream.read(intBuf);
                    this.blocksB[this.mapIndex][index].param1 = readInt(intBuf);
                    stream.read(intBuf);
                    this.blocksB[this.mapIndex][index].param2 = readInt(intBuf);
                    if (isTileId(this.blocksB[this.mapIndex][index].kind)
                            && this.blocksB[this.mapIndex][index].kind % 1000 > 800) {
                        for (slot = 0; slot < this.bgTileIndexes.length; ++slot) {
                            if (this.bgTileIndexes[slot] == this.blocksB[this.mapIndex][index].kind) {
                                break;
                            }

                            if (this.bgTileIndexes[slot] == 0) {
                                this.bgTileIndexes[slot] = this.blocksB[this.mapIndex][index].kind;
                                break;
                            }
                        }
                    }
                }

                stream.read(shortBuf);
                this.enemyCounts[this.mapIndex] = readShort(shortBuf);
                this.cellEntries[this.mapIndex] = null;
                this.cellEntries[this.mapIndex] = new EntityRecord[this.enemyCounts[this.mapIndex]];

                for (index = 0; index < this.enemyCounts[this.mapIndex]; ++index) {
                    this.cellEntries[this.mapIndex][index] = null;
                    this.cellEntries[this.mapIndex][index] = new EntityRecord();
                    stream.read(shortBuf);
                    this.cellEntries[this.mapIndex][index].kind = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.cellEntries[this.mapIndex][index].posX = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.cellEntries[this.mapIndex][index].posY = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.cellEntries[this.mapIndex][index].width = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.cellEntries[this.mapIndex][index].height = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.cellEntries[this.mapIndex][index].flags = readShort(shortBuf);
                    stream.read(intBuf);
                    this.cellEntries[this.mapIndex][index].param1 = readInt(intBuf);
                    stream.read(intBuf);
                    this.cellEntries[this.mapIndex][index].param2 = readInt(intBuf);
                    if (isDoorId(this.cellEntries[this.mapIndex][index].kind)) {
                        // param1 is a 1-based slot number from 1 to 12 and the slot stores that
                        // same number. A value outside that range throws and aborts the rest of
                        // the load.
                        this.bossSlots[this.mapIndex][this.cellEntries[this.mapIndex][index].param1 - 1] = this.cellEntries[this.mapIndex][index].param1;
                    }
                }

                stream.read(shortBuf);
                // The aux count is read here, but its records follow the point lists, after the
                // object and point counts.
                this.auxCounts[this.mapIndex] = readShort(shortBuf);
                stream.read(shortBuf);
                this.objectCounts[this.mapIndex] = readShort(shortBuf);
                stream.read(shortBuf);
                this.pointCounts[this.mapIndex] = readShort(shortBuf);
                this.pointXs[this.mapIndex] = new int[this.pointCounts[this.mapIndex]];

                // All X values come first, then all Y values, not interleaved pairs.
                for (index = 0; index < this.pointCounts[this.mapIndex]; ++index) {
                    stream.read(shortBuf);
                    this.pointXs[this.mapIndex][index] = readShort(shortBuf);
                }

                this.pointYs[this.mapIndex] = new int[this.pointCounts[this.mapIndex]];

                for (index = 0; index < this.pointCounts[this.mapIndex]; ++index) {
                    stream.read(shortBuf);
                    this.pointYs[this.mapIndex][index] = readShort(shortBuf);
                }

                // One offset per point; bandOffsets itself is allocated by loadStage.
                this.bandOffsets[this.mapIndex] = new int[this.pointCounts[this.mapIndex]];
                this.eventSpawns[this.mapIndex] = null;
                this.eventSpawns[this.mapIndex] = new EntityRecord[this.auxCounts[this.mapIndex]];

                for (index = 0; index < this.auxCounts[this.mapIndex]; ++index) {
                    this.eventSpawns[this.mapIndex][index] = null;
                    this.eventSpawns[this.mapIndex][index] = new EntityRecord();
                    stream.read(shortBuf);
                    this.eventSpawns[this.mapIndex][index].kind = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.eventSpawns[this.mapIndex][index].posX = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.eventSpawns[this.mapIndex][index].posY = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.eventSpawns[this.mapIndex][index].width = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.eventSpawns[this.mapIndex][index].height = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.eventSpawns[this.mapIndex][index].flags = readShort(shortBuf);
                    stream.read(intBuf);
                    this.eventSpawns[this.mapIndex][index].param1 = readInt(intBuf);
                    stream.read(intBuf);
                    this.eventSpawns[this.mapIndex][index].param2 = readInt(intBuf);
                }

                stream.read(shortBuf);
                this.doorCounts[this.mapIndex] = readShort(shortBuf);
                this.doors2[this.mapIndex] = null;
                this.doors2[this.mapIndex] = new EntityRecord[this.doorCounts[this.mapIndex]];
                for (index = 0; index < this.doorCounts[this.mapIndex]; ++index) {
                    this.doors2[this.mapIndex][index] = null;
                    this.doors2[this.mapIndex][index] = new EntityRecord();
                    stream.read(shortBuf);
                    this.doors2[this.mapIndex][index].kind = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.doors2[this.mapIndex][index].posX = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.doors2[this.mapIndex][index].posY = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.doors2[this.mapIndex][index].width = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.doors2[this.mapIndex][index].height = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.doors2[this.mapIndex][index].flags = readShort(shortBuf);
                    stream.read(intBuf);
                    this.doors2[this.mapIndex][index].param1 = readInt(intBuf);
                    stream.read(intBuf);
                    this.doors2[this.mapIndex][index].param2 = readInt(intBuf);
                    // Same collection rule as blocksA, so tile kinds found in any of these three
                    // lists share one table.
                    if (isTileId(this.doors2[this.mapIndex][index].kind)
                            && this.doors2[this.mapIndex][index].kind % 1000 > 800) {
                        for (slot = 0; slot < this.bgTileIndexes.length; ++slot) {
                            if (this.bgTileIndexes[slot] == this.doors2[this.mapIndex][index].kind) {
                                break;
                            }

                            if (this.bgTileIndexes[slot] == 0) {
                                this.bgTileIndexes[slot] = this.doors2[this.mapIndex][index].kind;
                                break;
                            }
                        }
                    }
                }

                System.out.println("");
                stream.read(shortBuf);
                this.backImageIds[this.mapIndex] = readShort(shortBuf);
                stream.read(shortBuf);
                this.bandPosY[this.mapIndex] = readShort(shortBuf);
                stream.read(shortBuf);
                this.backCols[this.mapIndex] = readShort(shortBuf);
                stream.read(shortBuf);
                this.backRows[this.mapIndex] = readShort(shortBuf);
                this.backCells[this.mapIndex] = null;
                // No cell data is read; cells get consecutive ids starting at the image id: id 500
                // with 3 columns and 2 rows gives 500 to 505.
                this.backCells[this.mapIndex] = new int[this.backCols[this.mapIndex] * this.backRows[this.mapIndex]];

                for (index = 0; index < this.backCells[this.mapIndex].length; ++index) {
                    this.backCells[this.mapIndex][index] = this.backImageIds[this.mapIndex] + index;
                }

                stream.read(shortBuf);
                this.bandPhase[this.mapIndex] = readShort(shortBuf);
                stream.read(shortBuf);
                this.bandDelay[this.mapIndex] = readShort(shortBuf);
                this.backTileIndexes[this.mapIndex] = null;
                // Sized by the two shorts just read and filled the same way, counting up from
                // bandPosY.
                this.backTileIndexes[this.mapIndex] = new int[this.bandPhase[this.mapIndex]
                        * this.bandDelay[this.mapIndex]];

                for (index = 0; index < this.backTileIndexes[this.mapIndex].length; ++index) {
                    this.backTileIndexes[this.mapIndex][index] = this.bandPosY[this.mapIndex] + index;
                }

                stream.read(shortBuf);
                this.bandWidths[this.mapIndex] = readShort(shortBuf);
                stream.read(shortBuf);
                this.bandHeights[this.mapIndex] = readShort(shortBuf);
                this.flagGrid[this.mapIndex] = null;
                // Each of the three grids is bandHeights rows of bandWidths four-byte ints, stored
                // row by row and back to back in the file.
                this.flagGrid[this.mapIndex] = new int[this.bandHeights[this.mapIndex]][this.bandWidths[this.mapIndex]];

                for (index = 0; index < this.bandHeights[this.mapIndex]; ++index) {
                    for (column = 0; column < this.bandWidths[this.mapIndex]; ++column) {
                        stream.read(intBuf);
                        this.flagGrid[this.mapIndex][index][column] = readInt(intBuf);
                    }
                }

                this.attrData[this.mapIndex] = null;
                this.attrData[this.mapIndex] = new int[this.bandHeights[this.mapIndex]][this.bandWidths[this.mapIndex]];

                for (index = 0; index < this.bandHeights[this.mapIndex]; ++index) {
                    for (column = 0; column < this.bandWidths[this.mapIndex]; ++column) {
                        stream.read(intBuf);
                        this.attrData[this.mapIndex][index][column] = readInt(intBuf);
                    }
                }

                this.objectGridB[this.mapIndex] = null;
                this.objectGridB[this.mapIndex] = new int[this.bandHeights[this.mapIndex]][this.bandWidths[this.mapIndex]];

                for (index = 0; index < this.bandHeights[this.mapIndex]; ++index) {
                    for (column = 0; column < this.bandWidths[this.mapIndex]; ++column) {
                        stream.read(intBuf);
                        this.objectGridB[this.mapIndex][index][column] = readInt(intBuf);
                    }
                }

                // Reset for every map, so each map starts from a cleared bank and scan position.
                this.loadedBankId = 0;
                this.scanY = 0;
                ++this.mapIndex;
            }
        } catch (Exception exception) {
            System.out.println("Exception: " + exception);
            exception.printStackTrace();
        }

    }
}
