/*
 * Runs one stage of the game world. loadStage reads every room of the stage from binary .dmp
 * resources through readStageData, joins the rooms into a random grid with buildMapGrid and
 * tryLink, and enters the first room through enterMap, which also rebuilds the minimap;
 * unloadStage undoes this. Each frame, update spawns pending room records and steps the pooled
 * units and pickups. isBlocked handles walk areas, route triggers and room exits, and draw paints
 * a wrapping tile back buffer and then the actors in the depth order kept in drawOrder. The camera
 * methods refill that buffer through paint or drawTiles.
 */
package GalvoLia;

import app.graphics.GameCanvas;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// TileMap：管理地图逻辑、排序和绘制
/**
 * Holds the view state and the fixed data tables for units, monsters and drops. Several tables
 * are matched by position or by id, so an edit to one usually needs the same edit in another.
 */
public final class TileMap {
    // 屏幕坐标
    public int scrollX, scrollY;   // 摄像机相对于游戏区域的偏移
    /**
     * Size of the visible area in pixels, fixed by the constructor. The back buffer, paint,
     * drawTiles and draw all derive their tile column and row counts from it, and the camera
     * methods keep scrollX between the left limit and the right limit minus viewWidth, and scrollY
     * likewise with viewHeight.
     */
    private int viewWidth, viewHeight;
    public int scrollY2;
    public int viewWidth2;
    /**
     * Both offsets are added to every screen position in draw, which moves the whole picture. An
     * entity can set them during its step together with screenEffectHeld; update puts them back to
     * 0 on any frame where screenEffectHeld stayed false.
     */
    public int screenOffsetX;        // 水平画面偏移
    public int screenOffsetY;             // 垂直画面偏移

    // 动态对象列表
    public GameContext hero;
    /**
     * Fixed pool of 50 GameContext units, all created by the constructor and wrapped by the units
     * renderer. acquireUnit hands one out and releaseUnit returns it; nothing in this class adds
     * objects to the pool after construction.
     */
    private GameContext[] unitPool;
    /**
     * The 50 Pickup objects that the pickups renderer hands out. Room pickups, gates and doors,
     * kill drops and the records restored from savedPickups all come from this pool.
     */
    private Pickup[] pickupPool;
    /**
     * Live units are reached through this renderer: first() gives the start and getPrev() the next
     * one, which is the order update, removeAllUnits, isBlocked and onEnemyKilled walk. update
     * steps the hero on its own before walking this list.
     */
    public Renderer units;
    private Renderer pickups;

    /**
     * The owning GameMain. This class reads and writes many of its fields directly: the asset
     * directory, level and difficulty, combo counters, load progress, score, and the title, quest
     * and effect sprites it frees and reloads around a stage.
     */
    private GameMain game;

    /**
     * Slot 0 holds the hero, placed by loadStage, and addUnit fills the first free slot from 1 up.
     * The filled slots must stay packed from 0, because sortUnitsByDepth stops at the first null;
     * this is why releaseUnit and releasePickup move the last item into a freed slot.
     */
    public Actor[] items;          // 所有可绘制对象
    /**
     * Rebuilt only by sortUnitsByDepth. Entry i is the items index of the actor with the i-th
     * smallest posY, and each actor's depthRank holds its own position in this array, which the
     * release methods use to find its items slot.
     */
    public int[] drawOrder;       // 绘制顺序索引，-1 表示结束
    /**
     * Scratch keys for sortUnitsByDepth, one per items slot: posY copies that are overwritten with
     * 10000 as each one is picked.
     */
    private int[] depthKeys;
    /**
     * Distinct tile ids found in blocksA, blocksB and frontBlocks of every room in the stage,
     * written by readStageData into the first zero slot. loadStage makes it 100 slots; zero marks
     * a free slot, and the index of an id here is also its index in tileImages.
     */
    private int[] bgTileIndexes;
    /**
     * One row per stage, picked by game.levelIndex. loadStage loads mp<id>.anu for each id into
     * unitPacks at the same index, and the spawn code finds that index by looking up a unit's base
     * code, so a base code missing from its stage's row gives index -1. enterMap rewrites this
     * table for rooms 102, 104 and 505.
     */
    public int[][] unitPackIds = {{10001, 10011, 10021, 10801}, {10001, 10021, 10101, 10111, 10121, 10511, 10521, 10821},
            {10001, 10011, 10101, 10111, 10121, 10501, 10511, 10521, 10811}, {10001, 10021, 10511, 10521, 10821},
            {10001, 10101, 10111, 10121, 10511, 10521}, {10001, 10011, 10501, 10511, 10521, 10831}};
    /**
     * Read by loadStage at the same indexes as unitPackIds. Every value is 0, below the cut-off of
     * 2, so each listed pack is loaded; each row is at least as long as the matching row of
     * unitPackIds, so no read runs past its end.
     */
    public int[][] unitPackModes = {{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}};
    /**
     * Holds the same 55 ids as the first arguments of unitDefs, in the same order. The spawn code,
     * createUnit and enterMap turn a unit id into an index with indexOf on this array and pass
     * that index to setup as its first argument, so an id missing here yields -1.
     */
    private int[] unitDefIds = {1, 999, 101, 102, 103, 105, 151, 153, 181, 182, 111, 112, 113, 114, 115, 116, 117, 118, 161,
            201, 202, 203, 204, 205, 252, 253, 283, 211, 301, 302, 303, 304, 305, 351, 352, 353, 382, 381, 452, 453,
            483, 411, 501, 502, 503, 504, 505, 552, 553, 581, 651, 652, 653, 684, 611};
    /**
     * The trailing array on each entry lists ids that all appear in monsterDefIds and monsterDefs.
     * Some lists are shared: 111 to 118 all use 1011, and 411 uses 4521. The entry with id 1 holds
     * null there instead of an array, so readers of that field must allow for null. In every entry
     * the third and fifth arguments are equal, as are the fourth and sixth.
     */
    public PartFrame[] unitDefs = {new PartFrame(1, 1, 100, 100, 100, 100, 0, 0, 0, 0, "\u8299\u857e", null),
            new PartFrame(999, 1, 100000, 0, 100000, 0, 0, 0, 0, 0, "\u738b\u5b50", new int[]{9991}),
            new PartFrame(101, 1, 800, 0, 800, 0, 3, 0, 0, 0, "\u7eff\u53f2\u83b1\u59c6", new int[]{1011}),
            new PartFrame(102, 1, 800, 0, 800, 0, 4, 0, 0, 0, "\u9ec4\u53f2\u83b1\u59c6", new int[]{1021}),
            new PartFrame(103, 1, 800, 0, 800, 0, 5, 0, 0, 0, "\u7d2b\u53f2\u83b1\u59c6", new int[]{1031}),
            new PartFrame(105, 1, 800, 0, 800, 0, 5, 0, 0, 0, "\u9b45\u5f71\u4f7f\u8005", new int[]{1051}),
            new PartFrame(151, 1, 2000, 0, 2000, 0, 20, 0, 0, 0, "\u8725\u8734\u730e\u4eba", new int[]{1511}),
            new PartFrame(153, 1, 2000, 0, 2000, 0, 20, 0, 0, 0, "\u7c73\u8bfa\u9676\u6d1b\u65af", new int[]{1531}),
            new PartFrame(181, 1, 6000, 0, 6000, 0, 100, 0, 0, 0, "\u5c24\u8599\u83f2\u6208\u90a3", new int[]{1811, 1812}),
            new PartFrame(182, 1, 6000, 0, 6000, 0, 100, 0, 0, 0, "\u57fa\u5c14\u52a0\u4e39", new int[]{1821}),
            new PartFrame(111, 1, 800, 0, 800, 0, 3, 0, 0, 0, "\u7eff\u53f2\u83b1\u59c6", new int[]{1011}),
            new PartFrame(112, 1, 800, 0, 800, 0, 3, 0, 0, 0, "\u9ec4\u53f2\u83b1\u59c6", new int[]{1011}),
            new PartFrame(113, 1, 800, 0, 800, 0, 3, 0, 0, 0, "\u7d2b\u53f2\u83b1\u59c6", new int[]{1011}),
            new PartFrame(114, 1, 800, 0, 800, 0, 3, 0, 0, 0, "\u9b45\u5f71\u4f7f\u8005", new int[]{1011}),
            new PartFrame(115, 1, 800, 0, 800, 0, 3, 0, 0, 0, "\u9ec4\u53f2\u83b1\u59c6", new int[]{1011}),
            new PartFrame(116, 1, 800, 0, 800, 0, 3, 0, 0, 0, "\u7d2b\u53f2\u83b1\u59c6", new int[]{1011}),
            new PartFrame(117, 1, 800, 0, 800, 0, 3, 0, 0, 0, "\u9b45\u5f71\u4f7f\u8005", new int[]{1011}),
            new PartFrame(118, 1, 800, 0, 800, 0, 3, 0, 0, 0, "\u9b45\u5f71\u4f7f\u8005", new int[]{1011}),
            new PartFrame(161, 1, 2000, 0, 2000, 0, 20, 0, 0, 0, "\u8725\u8734\u730e\u4eba", new int[]{1511}),
            new PartFrame(201, 1, 800, 0, 800, 0, 3, 0, 0, 0, "\u7eff\u53f2\u83b1\u59c6", new int[]{2011}),
            new PartFrame(202, 1, 800, 0, 800, 0, 4, 0, 0, 0, "\u9ec4\u53f2\u83b1\u59c6", new int[]{2021}),
            new PartFrame(203, 1, 800, 0, 800, 0, 5, 0, 0, 0, "\u7d2b\u53f2\u83b1\u59c6", new int[]{2031}),
            new PartFrame(204, 1, 800, 0, 800, 0, 5, 0, 0, 0, "\u6076\u9b54\u8759\u8760", new int[]{2041}),
            new PartFrame(205, 1, 800, 0, 800, 0, 5, 0, 0, 0, "\u9b45\u5f71\u4f7f\u8005", new int[]{2051}),
            new PartFrame(252, 1, 2000, 0, 2000, 0, 20, 0, 0, 0, "\u4ea1\u7075\u5b88\u536b", new int[]{2521}),
            new PartFrame(253, 1, 2000, 0, 2000, 0, 20, 0, 0, 0, "\u7c73\u8bfa\u9676\u6d1b\u65af", new int[]{2531}),
            new PartFrame(283, 1, 6000, 0, 6000, 0, 100, 0, 0, 0, "\u65e0\u5934\u8428\u514b", new int[]{2831, 2832}),
            new PartFrame(211, 1, 800, 0, 800, 0, 3, 0, 0, 0, "\u5df4\u514b", new int[]{2011}),
            new PartFrame(301, 1, 800, 0, 800, 0, 3, 0, 0, 0, "\u7eff\u53f2\u83b1\u59c6", new int[]{3011}),
            new PartFrame(302, 1, 800, 0, 800, 0, 4, 0, 0, 0, "\u9ec4\u53f2\u83b1\u59c6", new int[]{3021}),
            new PartFrame(303, 1, 800, 0, 800, 0, 5, 0, 0, 0, "\u7d2b\u53f2\u83b1\u59c6", new int[]{3031}),
            new PartFrame(304, 1, 800, 0, 800, 0, 5, 0, 0, 0, "\u6076\u9b54\u8759\u8760", new int[]{3041}),
            new PartFrame(305, 1, 800, 0, 800, 0, 5, 0, 0, 0, "\u9b45\u5f71\u4f7f\u8005", new int[]{3051}),
            new PartFrame(351, 1, 2000, 0, 2000, 0, 20, 0, 0, 0, "\u8725\u8734\u730e\u4eba", new int[]{3511}),
            new PartFrame(352, 1, 2000, 0, 2000, 0, 20, 0, 0, 0, "\u4ea1\u7075\u5b88\u536b", new int[]{3521}),
            new PartFrame(353, 1, 2000, 0, 2000, 0, 20, 0, 0, 0, "\u7c73\u8bfa\u9676\u6d1b\u65af", new int[]{3531}),
            new PartFrame(382, 1, 6000, 0, 6000, 0, 100, 0, 0, 0, "\u57fa\u5c14\u52a0\u4e39", new int[]{3821}),
            new PartFrame(381, 1, 800, 0, 800, 0, 3, 0, 0, 0, "\u5c24\u8599\u83f2\u6208\u90a3", new int[]{3011}),
            new PartFrame(452, 1, 2000, 0, 2000, 0, 20, 0, 0, 0, "\u4ea1\u7075\u5b88\u536b", new int[]{4521}),
            new PartFrame(453, 1, 2000, 0, 2000, 0, 20, 0, 0, 0, "\u7c73\u8bfa\u9676\u6d1b\u65af", new int[]{4531}),
            new PartFrame(483, 1, 6000, 0, 6000, 0, 100, 0, 0, 0, "\u65e0\u5934\u8428\u514b", new int[]{4831, 4832}),
            new PartFrame(411, 1, 800, 0, 800, 0, 3, 0, 0, 0, "\u7eff\u53f2\u83b1\u59c6", new int[]{4521}),
            new PartFrame(501, 1, 800, 0, 800, 0, 3, 0, 0, 0, "\u7eff\u53f2\u83b1\u59c6", new int[]{5011}),
            new PartFrame(502, 1, 800, 0, 800, 0, 4, 0, 0, 0, "\u9ec4\u53f2\u83b1\u59c6", new int[]{5021}),
            new PartFrame(503, 1, 800, 0, 800, 0, 5, 0, 0, 0, "\u7d2b\u53f2\u83b1\u59c6", new int[]{5031}),
            new PartFrame(504, 1, 800, 0, 800, 0, 5, 0, 0, 0, "\u6076\u9b54\u8759\u8760", new int[]{5041}),
            new PartFrame(505, 1, 800, 0, 800, 0, 5, 0, 0, 0, "\u9b45\u5f71\u4f7f\u8005", new int[]{5051}),
            new PartFrame(552, 1, 2000, 0, 2000, 0, 20, 0, 0, 0, "\u4ea1\u7075\u5b88\u536b", new int[]{5521}),
            new PartFrame(553, 1, 2000, 0, 2000, 0, 20, 0, 0, 0, "\u7c73\u8bfa\u9676\u6d1b\u65af", new int[]{5531}),
            new PartFrame(581, 1, 6000, 0, 6000, 0, 100, 0, 0, 0, "\u5c24\u8599\u83f2\u6208\u90a3", new int[]{5811}),
            new PartFrame(651, 1, 2000, 0, 2000, 0, 20, 0, 0, 0, "\u8725\u8734\u730e\u4eba", new int[]{6511}),
            new PartFrame(652, 1, 2000, 0, 2000, 0, 20, 0, 0, 0, "\u4ea1\u7075\u5b88\u536b", new int[]{6521}),
            new PartFrame(653, 1, 2000, 0, 2000, 0, 20, 0, 0, 0, "\u7c73\u8bfa\u9676\u6d1b\u65af", new int[]{6531}),
            new PartFrame(684, 1, 6000, 0, 6000, 0, 100, 0, 0, 0, "\u9b54\u738b\u5f17\u9c81\u8d5b", new int[]{6841, 6842}),
            new PartFrame(611, 1, 800, 0, 800, 0, 3, 0, 0, 0, "\u7eff\u53f2\u83b1\u59c6", new int[]{6511})};
    /**
     * Static and shared by every TileMap, as is monsterDefs. The 45 ids run in ascending order and
     * each ends in 1 or 2; indexOf scans linearly, so lookups do not depend on that order.
     */
    public static int[] monsterDefIds = {1011, 1021, 1031, 1051, 1511, 1531, 1811, 1812, 1821, 2011, 2021, 2031, 2041, 2051, 2521,
            2531, 2831, 2832, 3011, 3021, 3031, 3041, 3051, 3511, 3521, 3531, 3821, 4521, 4531, 4831, 4832, 5011, 5021,
            5031, 5041, 5051, 5521, 5531, 5811, 6511, 6521, 6531, 6841, 6842, 9991};
    /**
     * Static and shared like monsterDefIds, and must keep the same order and length as that array.
     * Ids grouped by their leading digit follow the unitDefs groups that point at them.
     */
    public static MonsterDef[] monsterDefs = {new MonsterDef(1011, 50, 10, 21, 0, 60, 0), new MonsterDef(1021, 50, 10, 22, 0, 60, 0),
            new MonsterDef(1031, 50, 10, 23, 0, 60, 0), new MonsterDef(1051, 58, 10, 8, 0, 60, 0), new MonsterDef(1511, 108, 20, 8, 0, 100, 0),
            new MonsterDef(1531, 68, 20, 7, 0, 100, 0), new MonsterDef(1811, 88, 30, 7, 0, 60, 0), new MonsterDef(1812, 128, 20, 7, 0, 60, 0),
            new MonsterDef(1821, 60, 35, 7, 0, 120, 0), new MonsterDef(2011, 50, 10, 21, 0, 60, 0), new MonsterDef(2021, 50, 10, 22, 0, 60, 0),
            new MonsterDef(2031, 50, 10, 23, 0, 60, 0), new MonsterDef(2041, 50, 10, 7, 0, 60, 0), new MonsterDef(2051, 58, 10, 8, 0, 60, 0),
            new MonsterDef(2521, 68, 20, 9, 0, 100, 0), new MonsterDef(2531, 68, 20, 7, 0, 100, 0), new MonsterDef(2831, 78, 35, 7, 0, 120, 0),
            new MonsterDef(2832, 98, 35, 8, 0, 120, 0), new MonsterDef(3011, 50, 10, 21, 0, 60, 0), new MonsterDef(3021, 50, 10, 22, 0, 60, 0),
            new MonsterDef(3031, 50, 10, 23, 0, 60, 0), new MonsterDef(3041, 50, 10, 7, 0, 60, 0), new MonsterDef(3051, 58, 10, 8, 0, 60, 0),
            new MonsterDef(3511, 108, 20, 8, 0, 120, 0), new MonsterDef(3521, 68, 20, 9, 0, 120, 0), new MonsterDef(3531, 68, 20, 7, 0, 120, 0),
            new MonsterDef(3821, 60, 35, 7, 0, 120, 0), new MonsterDef(4521, 68, 20, 9, 0, 120, 0), new MonsterDef(4531, 68, 20, 7, 0, 120, 0),
            new MonsterDef(4831, 78, 35, 7, 0, 120, 0), new MonsterDef(4832, 98, 35, 8, 0, 120, 0), new MonsterDef(5011, 50, 10, 21, 0, 80, 0),
            new MonsterDef(5021, 50, 10, 22, 0, 80, 0), new MonsterDef(5031, 50, 10, 23, 0, 80, 0), new MonsterDef(5041, 50, 10, 7, 0, 80, 0),
            new MonsterDef(5051, 58, 10, 8, 0, 80, 0), new MonsterDef(5521, 68, 20, 9, 0, 120, 0), new MonsterDef(5531, 68, 20, 7, 0, 120, 0),
            new MonsterDef(5811, 128, 40, 9, 0, 150, 0), new MonsterDef(6511, 108, 20, 8, 0, 120, 0), new MonsterDef(6521, 68, 20, 9, 0, 120, 0),
            new MonsterDef(6531, 68, 20, 7, 0, 120, 0), new MonsterDef(6841, 128, 35, 7, 0, 160, 0), new MonsterDef(6842, 128, 40, 8, 0, 160, 0),
            new MonsterDef(9991, 128, 50, 9, 0, 1000, 0)};
    /**
     * Six rows of a single zero each, the same row count as unitPackIds and unitPackModes.
     */
    private int[][] blockPackIds = {{0}, {0}, {0}, {0}, {0}, {0}};
    /**
     * Image slots indexed like bgTileIndexes, sized by loadStage only after readStageData has
     * filled that list. draw, paint, drawTiles and enterMap fetch tile images here through indexOf
     * on bgTileIndexes, and unloadStage clears every slot before dropping the array.
     */
    private Image[] tileImages;
    /**
     * One sprite pack per entry of blockPackIds for the stage. loadStage loads only ids above 0,
     * so with the rows as they stand every slot stays null. enterMap builds an animated block's
     * FrameSprite from the slot whose id matches the block's group id.
     */
    private GameCanvas[] blockPacks;
    /**
     * Sprite packs for the current stage at the same indexes as unitPackIds for that stage.
     * loadStage fills it, enterMap swaps entries when rooms 102, 104 and 505 are entered, and
     * unloadStage clears it.
     */
    public GameCanvas[] unitPacks;
    /**
     * 12201 is the only id here, and it is the one every dropDefs entry refers to.
     */
    public int[] pickupPackIds = {12201};
    /**
     * Java runs field initializers in textual order, so pickupPackIds must stay above this line. Moving
     * it below would size this array from a null field and throw when the object is built. The
     * array has one slot per pickupPackIds entry.
     */
    public GameCanvas[] pickupPacks = new GameCanvas[pickupPackIds.length];
    /**
     * Lists the same 49 ids as the first arguments of dropDefs, in the same order. Add or remove
     * ids in both places together.
     */
    private int[] dropDefIds = {22001, 22002, 22003, 22004, 22005, 22006, 22007, 22008, 22009, 22010, 22011, 22012, 22013,
            22014, 22101, 22102, 22103, 22104, 22105, 22106, 22107, 22108, 22109, 22110, 22201, 22202, 22203, 22204,
            22205, 22206, 22207, 22301, 22302, 22303, 22304, 22305, 22306, 22307, 22401, 22402, 22403, 22404, 22405,
            22406, 22501, 22502, 22503, 22504, 22505};
    /**
     * The second argument equals the length of each of the four arrays that follow. It also equals
     * the hundreds digit of the id plus one, so 22305 has 4 entries and 22501 has 6. In every
     * entry, each third-array value is the matching second-array value minus 2, for example 14
     * gives 12. The fourth-array value is 5 where the second is 14, 25 where it is 15, and 0
     * otherwise. Every referenced id is 12201, the only pickupPackIds entry.
     */
    public Item[] dropDefs = {new Item(22001, 1, new int[]{12201}, new int[]{3}, new int[]{1}, new int[]{0}),
            new Item(22002, 1, new int[]{12201}, new int[]{4}, new int[]{2}, new int[]{0}),
            new Item(22003, 1, new int[]{12201}, new int[]{5}, new int[]{3}, new int[]{0}),
            new Item(22004, 1, new int[]{12201}, new int[]{6}, new int[]{4}, new int[]{0}),
            new Item(22005, 1, new int[]{12201}, new int[]{7}, new int[]{5}, new int[]{0}),
            new Item(22006, 1, new int[]{12201}, new int[]{8}, new int[]{6}, new int[]{0}),
            new Item(22007, 1, new int[]{12201}, new int[]{9}, new int[]{7}, new int[]{0}),
            new Item(22008, 1, new int[]{12201}, new int[]{10}, new int[]{8}, new int[]{0}),
            new Item(22009, 1, new int[]{12201}, new int[]{11}, new int[]{9}, new int[]{0}),
            new Item(22010, 1, new int[]{12201}, new int[]{12}, new int[]{10}, new int[]{0}),
            new Item(22011, 1, new int[]{12201}, new int[]{14}, new int[]{12}, new int[]{5}),
            new Item(22012, 1, new int[]{12201}, new int[]{15}, new int[]{13}, new int[]{25}),
            new Item(22013, 1, new int[]{12201}, new int[]{16}, new int[]{14}, new int[]{0}),
            new Item(22014, 1, new int[]{12201}, new int[]{17}, new int[]{15}, new int[]{0}),
            new Item(22101, 2, new int[]{12201, 12201}, new int[]{3, 6}, new int[]{1, 4}, new int[]{0, 0}),
            new Item(22102, 2, new int[]{12201, 12201}, new int[]{4, 7}, new int[]{2, 5}, new int[]{0, 0}),
            new Item(22103, 2, new int[]{12201, 12201}, new int[]{5, 8}, new int[]{3, 6}, new int[]{0, 0}),
            new Item(22104, 2, new int[]{12201, 12201}, new int[]{4, 9}, new int[]{2, 7}, new int[]{0, 0}),
            new Item(22105, 2, new int[]{12201, 12201}, new int[]{7, 9}, new int[]{5, 7}, new int[]{0, 0}),
            new Item(22106, 2, new int[]{12201, 12201}, new int[]{3, 14}, new int[]{1, 12}, new int[]{0, 5}),
            new Item(22107, 2, new int[]{12201, 12201}, new int[]{4, 15}, new int[]{2, 13}, new int[]{0, 25}),
            new Item(22108, 2, new int[]{12201, 12201}, new int[]{6, 14}, new int[]{4, 12}, new int[]{0, 5}),
            new Item(22109, 2, new int[]{12201, 12201}, new int[]{7, 15}, new int[]{5, 13}, new int[]{0, 25}),
            new Item(22110, 2, new int[]{12201, 12201}, new int[]{9, 15}, new int[]{7, 13}, new int[]{0, 25}),
            new Item(22201, 3, new int[]{12201, 12201, 12201}, new int[]{3, 6, 14}, new int[]{1, 4, 12},
            new int[]{0, 0, 5}),
            new Item(22202, 3, new int[]{12201, 12201, 12201}, new int[]{4, 7, 15}, new int[]{2, 5, 13},
            new int[]{0, 0, 25}),
            new Item(22203, 3, new int[]{12201, 12201, 12201}, new int[]{5, 8, 9}, new int[]{3, 6, 7}, new int[]{0, 0, 0}),
            new Item(22204, 3, new int[]{12201, 12201, 12201}, new int[]{14, 14, 14}, new int[]{12, 12, 12},
            new int[]{5, 5, 5}),
            new Item(22205, 3, new int[]{12201, 12201, 12201}, new int[]{14, 14, 15}, new int[]{12, 12, 13},
            new int[]{5, 5, 25}),
            new Item(22206, 3, new int[]{12201, 12201, 12201}, new int[]{5, 14, 14}, new int[]{3, 12, 12},
            new int[]{0, 5, 5}),
            new Item(22207, 3, new int[]{12201, 12201, 12201}, new int[]{8, 14, 14}, new int[]{6, 12, 12},
            new int[]{0, 5, 5}),
            new Item(22301, 4, new int[]{12201, 12201, 12201, 12201}, new int[]{3, 3, 14, 14}, new int[]{1, 1, 12, 12},
            new int[]{0, 0, 5, 5}),
            new Item(22302, 4, new int[]{12201, 12201, 12201, 12201}, new int[]{6, 6, 14, 14}, new int[]{4, 4, 12, 12},
            new int[]{0, 0, 5, 5}),
            new Item(22303, 4, new int[]{12201, 12201, 12201, 12201}, new int[]{14, 14, 14, 14}, new int[]{12, 12, 12, 12},
            new int[]{5, 5, 5, 5}),
            new Item(22304, 4, new int[]{12201, 12201, 12201, 12201}, new int[]{5, 6, 14, 14}, new int[]{3, 4, 12, 12},
            new int[]{0, 0, 5, 5}),
            new Item(22305, 4, new int[]{12201, 12201, 12201, 12201}, new int[]{3, 8, 14, 14}, new int[]{1, 6, 12, 12},
            new int[]{0, 0, 5, 5}),
            new Item(22306, 4, new int[]{12201, 12201, 12201, 12201}, new int[]{3, 3, 3, 9}, new int[]{1, 1, 1, 7},
            new int[]{0, 0, 0, 0}),
            new Item(22307, 4, new int[]{12201, 12201, 12201, 12201}, new int[]{6, 6, 6, 15}, new int[]{4, 4, 4, 13},
            new int[]{0, 0, 0, 25}),
            new Item(22401, 5, new int[]{12201, 12201, 12201, 12201, 12201}, new int[]{3, 3, 3, 3, 3},
            new int[]{1, 1, 1, 1, 1}, new int[]{0, 0, 0, 0, 0}),
            new Item(22402, 5, new int[]{12201, 12201, 12201, 12201, 12201}, new int[]{6, 6, 6, 6, 6},
            new int[]{4, 4, 4, 4, 4}, new int[]{0, 0, 0, 0, 0}),
            new Item(22403, 5, new int[]{12201, 12201, 12201, 12201, 12201}, new int[]{14, 14, 14, 14, 14},
            new int[]{12, 12, 12, 12, 12}, new int[]{5, 5, 5, 5, 5}),
            new Item(22404, 5, new int[]{12201, 12201, 12201, 12201, 12201}, new int[]{3, 3, 3, 3, 5},
            new int[]{1, 1, 1, 1, 3}, new int[]{0, 0, 0, 0, 0}),
            new Item(22405, 5, new int[]{12201, 12201, 12201, 12201, 12201}, new int[]{6, 6, 6, 6, 9},
            new int[]{4, 4, 4, 4, 7}, new int[]{0, 0, 0, 0, 0}),
            new Item(22406, 5, new int[]{12201, 12201, 12201, 12201, 12201}, new int[]{14, 14, 14, 14, 15},
            new int[]{12, 12, 12, 12, 13}, new int[]{5, 5, 5, 5, 25}),
            new Item(22501, 6, new int[]{12201, 12201, 12201, 12201, 12201, 12201}, new int[]{5, 14, 14, 14, 14, 14},
            new int[]{3, 12, 12, 12, 12, 12}, new int[]{0, 5, 5, 5, 5, 5}),
            new Item(22502, 6, new int[]{12201, 12201, 12201, 12201, 12201, 12201}, new int[]{5, 14, 14, 14, 14, 14},
            new int[]{3, 12, 12, 12, 12, 12}, new int[]{0, 5, 5, 5, 5, 5}),
            new Item(22503, 6, new int[]{12201, 12201, 12201, 12201, 12201, 12201}, new int[]{4, 7, 9, 14, 14, 14},
            new int[]{2, 5, 7, 12, 12, 12}, new int[]{0, 0, 0, 5, 5, 5}),
            new Item(22504, 6, new int[]{12201, 12201, 12201, 12201, 12201, 12201}, new int[]{14, 14, 14, 14, 14, 14},
            new int[]{12, 12, 12, 12, 12, 12}, new int[]{5, 5, 5, 5, 5, 5}),
            new Item(22505, 6, new int[]{12201, 12201, 12201, 12201, 12201, 12201}, new int[]{5, 8, 14, 14, 14, 15},
            new int[]{3, 6, 12, 12, 12, 13}, new int[]{0, 0, 5, 5, 5, 25})};

    /**
     * Door kinds used by cellEntries records. enterMap stores a door's index in this list as its
     * imageIndex. tryLink retypes doors that lead to or from the last main room to 12302, the
     * second entry, so those doors get imageIndex 1 when their room is entered.
     */
    private int[] doorPackIds = new int[] { 12301, 12302 };

    /**
     * One slot per entry in doorPackIds, so its length follows that array, 2 here. The slots start
     * as null until something assigns them. doorPackIds must stay declared above this line, because
     * a field initializer cannot refer by simple name to a field declared later.
     */
    public GameCanvas[] doorPacks = new GameCanvas[ doorPackIds.length ];

    /**
     * Keys of rules, listed in the same order as the first argument of each RouteNode there.
     * Keep both arrays in step when editing either one.
     */
    public int[] codes = new int[]
            {10321, 10322, 10331,
            15111, 15121, 15211,
            20111, 20211, 20221, 20231, 20321, 20411,
            25311, 25312, 
            30111, 30211, 30231, 30311, 30331, 
            35111, 35311, 35312, 35411, 35412,
            40111, 40411, 40412,
            40611, 40621,
            50211, 50212, 50311, 50331, 50411, 50511,
            55111, 55121, 55411, 55412, 
            60231, 60311,
            60431, 65211, 65411, 65412
            };

    /**
     * One entry per id in codes, in the same order and of the same count (45), so codes[i]
     * always equals the first argument of rules[i]. Adding, removing or reordering a rule needs
     * the same change in codes, or the two arrays fall out of step. Within each entry, the two
     * arrays after the second number are paired one-to-one and kept the same length, for example {
     * 301, 302, 303 } with { 10101, 10102, 10103 }. The last two arrays are also paired and the
     * same length. The first of them rises strictly, for example { 0, 1, 4, 5, 8, 9, 12 }. The
     * second may hold negative values such as -1, -3 or -5.
     */
    public RouteNode[] rules = new RouteNode[]
            {
            new RouteNode( 10321, 6, new int[]{ 105 }, new int[]{ 10121 }, 4, 40, new int[]{ 0, 3 }, new int[]{ 0, 4 } ),
            new RouteNode( 10322, 6, new int[]{ 105 }, new int[]{ 10121 }, 4, 40, new int[]{ 0, 3 }, new int[]{ 0, 4 } ),
            new RouteNode( 10331, 4, new int[]{ 105 }, new int[]{ 10121 }, 2, 80, new int[]{ 0, 3 }, new int[]{ 0, 4 } ),
            new RouteNode( 15111, 6, new int[]{ 103 }, new int[]{ 10103 }, 4, 40, new int[]{ 0, 1 }, new int[]{ 0, 3 } ),
            new RouteNode( 15121, 6, new int[]{ 101 }, new int[]{ 10101 }, 4, 40, new int[]{ 0, 1 }, new int[]{ 0, 3 } ),
            new RouteNode( 15211, 4, new int[]{ 105 }, new int[]{ 10121 }, 2, 80, new int[]{ 0, 1 }, new int[]{ 0, 1 } ),
            new RouteNode( 20111, 6, new int[]{ 204, 205 }, new int[]{ 10111, 10121 }, 2, 80, new int[]{ 0, 1 }, new int[]{ 0, 1 } ),
            new RouteNode( 20211, 8, new int[]{ 203 }, new int[]{ 10103 }, 4, 80, new int[]{ 0, 1 }, new int[]{ 0, 1 } ),
            new RouteNode( 20221, 8, new int[]{ 202 }, new int[]{ 10102 }, 4, 80, new int[]{ 0, 1 }, new int[]{ 0, 1 } ),
            new RouteNode( 20231, 8, new int[]{ 201 }, new int[]{ 10101 }, 4, 80, new int[]{ 0, 1 }, new int[]{ 0, 1 } ),
            new RouteNode( 20321, 6, new int[]{ 204 }, new int[]{ 10111 }, 4, 80, new int[]{ 0, 1, 2 }, new int[]{ 0, 2, 2 } ),
            new RouteNode( 20411, 8, new int[]{ 205 }, new int[]{ 10121 }, 2, 80, new int[]{ 0, 2, 4 }, new int[]{ 2, 2, 2 } ),
            new RouteNode( 25311, 8, new int[]{ 204 }, new int[]{ 10111 }, 1, 60, new int[]{ 0, 1, 2 }, new int[]{ 0, 2, 2 } ),
            new RouteNode( 25312, 8, new int[]{ 204 }, new int[]{ 10111 }, 2, 60, new int[]{ 0, 1, 2 }, new int[]{ 0, 2, 2 } ),
            new RouteNode( 30111,12, new int[]{ 302, 304 }, new int[]{ 10102, 10111 }, 2, 60, new int[]{ 0, 1 }, new int[]{ 0, 1 } ),
            new RouteNode( 30211,12, new int[]{ 305 }, new int[]{ 10121 }, 1, 80, new int[]{ 0, 2, 4 }, new int[]{ 4, 2, 2 } ),
            new RouteNode( 30231,12, new int[]{ 301, 302, 303 }, new int[]{ 10101, 10102, 10103 }, 2, 80, new int[]{ 0, 1, 2 }, new int[]{ 0, 4, 4 } ),
            new RouteNode( 30311,10, new int[]{ 301, 303 }, new int[]{ 10101, 10103 }, 4, 40, new int[]{ 0, 1 }, new int[]{ 0, 1 } ),
            new RouteNode( 30331,10, new int[]{ 304 }, new int[]{ 10111 }, 2, 80, new int[]{ 0, 1 }, new int[]{ 0, 1 } ),
            new RouteNode( 35111, 6, new int[]{ 305 }, new int[]{ 10121 }, 4, 40, new int[]{ 0, 1, 2, 3 }, new int[]{ 0, 1, 2, 3 } ),
            new RouteNode( 35311,10, new int[]{ 301, 302, 303 }, new int[]{ 10101, 10102, 10103 }, 1, 60, new int[]{ 0, 1, 2, 3 }, new int[]{ 0, 1, 3, 5 } ),
            new RouteNode( 35312,10, new int[]{ 301, 302, 303 }, new int[]{ 10101, 10102, 10103 }, 2, 60, new int[]{ 0, 1, 2, 3 }, new int[]{ 0, 1, 3, 5 } ),
            new RouteNode( 35411,12, new int[]{ 301, 302, 303 }, new int[]{ 10101, 10102, 10103 }, 1, 60, new int[]{ 0, 1, 2, 3 }, new int[]{ 3, 2, 2, 2 } ),
            new RouteNode( 35412,12, new int[]{ 301, 302, 303 }, new int[]{ 10101, 10102, 10103 }, 2, 60, new int[]{ 0, 1, 2, 3 }, new int[]{ 3, 2, 2, 2 } ),
            new RouteNode( 40111, 8, new int[]{ 452 }, new int[]{ 10511 }, 2, 80, new int[]{ 0, 1, 3, 4 }, new int[]{ 0, -1, 4, 4 } ),
            new RouteNode( 40411, 8, new int[]{ 452 }, new int[]{ 10511 }, 1, 80, new int[]{ 0, 1, 3, 4 }, new int[]{ 0, -1, 4, 4 } ),
            new RouteNode( 40412, 8, new int[]{ 453 }, new int[]{ 10521 }, 2, 80, new int[]{ 0, 1, 3, 4 }, new int[]{ 0, -1, 4, 4 } ),
            new RouteNode( 40611, 4, new int[]{ 452 }, new int[]{ 10511 }, 4, 60, new int[]{ 0, 1 }, new int[]{ 0, 1 } ),
            new RouteNode( 40621, 2, new int[]{ 453 }, new int[]{ 10521 }, 4, 60, new int[]{ 0, 1 }, new int[]{ 0, 1 } ),
            new RouteNode( 50211, 8, new int[]{ 505 }, new int[]{ 10121 }, 1, 80, new int[]{ 1, 4 }, new int[]{ -2, 4 } ),
            new RouteNode( 50212, 8, new int[]{ 505 }, new int[]{ 10121 }, 2, 80, new int[]{ 1, 4 }, new int[]{ -2, 4 } ),
            new RouteNode( 50311, 8, new int[]{ 505 }, new int[]{ 10121 }, 1, 80, new int[]{ 0, 1 }, new int[]{ 2, 4 } ),
            new RouteNode( 50331, 8, new int[]{ 505 }, new int[]{ 10121 }, 2, 80, new int[]{ 0, 1 }, new int[]{ 2, 4 } ),
            new RouteNode( 50411,12, new int[]{ 501, 502, 503 }, new int[]{ 10101, 10102, 10103 }, 4, 60, new int[]{ 0, 1, 4, 5, 8, 9, 12 }, new int[]{ 0, -3, 4, -3, 4, -3, 4 } ),
            new RouteNode( 50511,18, new int[]{ 505 }, new int[]{ 10121 }, 2, 80, new int[]{ 0, 1 }, new int[]{ 0, 1 } ),
            new RouteNode( 55111,12, new int[]{ 501, 502, 503 }, new int[]{ 10101, 10102, 10103 }, 1, 80, new int[]{ 0, 1, 6 }, new int[]{ 0, -5, 4 } ),
            new RouteNode( 55121, 4, new int[]{ 505 }, new int[]{ 10121 }, 2, 80, new int[]{ 0, 1 }, new int[]{ 0, 1 } ),
            new RouteNode( 55411,24, new int[]{ 501, 502, 503 }, new int[]{ 10101, 10102, 10103 }, 1, 80, new int[]{ 0, 1 }, new int[]{ 0, 1 } ),
            new RouteNode( 55412,24, new int[]{ 501, 502, 503 }, new int[]{ 10101, 10102, 10103 }, 2, 80, new int[]{ 0, 1 }, new int[]{ 0, 1 } ),
            new RouteNode( 60231, 4, new int[]{ 653 }, new int[]{ 10521 }, 2, 80, new int[]{ 0, 1 }, new int[]{ 0, 1 } ),
            new RouteNode( 60311, 4, new int[]{ 651 }, new int[]{ 10501 }, 4, 60, new int[]{ 0, 1 }, new int[]{ 0, 1 } ),
            new RouteNode( 60431, 4, new int[]{ 652 }, new int[]{ 10511 }, 2, 80, new int[]{ 0, 1 }, new int[]{ 0, 1 } ),
            new RouteNode( 65211, 4, new int[]{ 652 }, new int[]{ 10511 }, 2, 80, new int[]{ 0, 1 }, new int[]{ 0, 1 } ),
            new RouteNode( 65411, 4, new int[]{ 652 }, new int[]{ 10511 }, 1, 80, new int[]{ 0, 1 }, new int[]{ 0, 1 } ),
            new RouteNode( 65412, 4, new int[]{ 653 }, new int[]{ 10521 }, 2, 80, new int[]{ 0, 1 }, new int[]{ 0, 1 } )
            };

    /**
     * Keys of events, 24 of them, in the same order as the id of each EventScript there. Keep
     * both arrays in step when editing either one. Ids named by battleEndScript(n), such as 10412
     * or 60612, are all keys in this list too. Changing one of those ids also means updating the
     * script that names it.
     */
    public int[] eventIds = new int[]
            {
            10101,
            10201, 10211, 10401, 10411, 10412, 20401, 20411, 20412,
            30101, 30401, 30411, 30412, 40801, 40811, 40812,
            50111, 50501, 50511, 50512, 60101, 60601, 60611, 60612
            };

    // Event scripts by id; each holds the command lines run in order
    public EventScript[] events = new EventScript[]
            {
            new EventScript( 10101, new String[]
                {
                "roleBorn(111,10011,1011,98,290,1)", "roleFace(111,1)", "roleBorn(112,10011,1011,60,255,1)",
                "roleFace(112,1)", "roleBorn(113,10011,1011,60,290,1)", "roleFace(113,1)",
                "roleBorn(114,10011,1011,60,325,1)", "roleFace(114,1)", "roleBorn(115,10011,1011,22,255,1)",
                "roleFace(115,1)", "roleBorn(116,10011,1011,22,290,1)", "roleFace(116,1)",
                "roleBorn(117,10011,1011,22,325,1)", "roleFace(117,1)", "roleBorn(181,10801,1811,330,270,1)",
                "roleFace(181,2)", "gamePend(500)", "dialog(1010101)", "gameMoveWin(130,0)", "roleMove(111,120,0,2)",
                "roleMove(112,120,0,2)", "roleMove(113,120,0,2)", "roleMove(114,120,0,1)", "gamePend(500)",
                "roleAction(181,8,1)", "roleState(111,116,2)", "roleState(112,116,2)", "roleState(113,116,2)",
                "roleState(114,116,1)", "roleState(111,7,2)", "roleState(112,7,2)", "roleState(113,7,2)",
                "roleState(114,7,1)", "gamePend(500)", "gameMoveWin(0,0)", "roleMove(1,130,0,1)", "gamePend(500)",
                "dialog(1010102)", "gamePend(500)", "dialog(1010103)", "gamePend(500)", "gameMoveWin(150,0)",
                "gamePend(500)", "dialog(1010104)", "gamePend(500)", "roleMoveWin(1)", "roleMove(1,140,0,1)",
                "dialog(1010105)", "gamePend(500)", "roleAction(1,12,1)", "roleAction(1,13,1)", "roleAction(1,14,1)",
                "roleAction(1,15,1)", "gamePend(500)", "dialog(1010106)", "roleFace(181,1)", "roleMove(181,200,0,1)",
                "roleDone(181)", "gamePend(500)", "dialog(1010107)", "roleBorn(118,10021,1011,30,260,1)",
                "roleMove(118,150,0,2)", "roleFace(1,2)", "gamePend(500)", "dialog(1010108)", "gamePend(500)",
                "dialog(1010109)", "gamePend(500)", "dialog(1010110)", "gamePend(500)", "dialog(1010111)", "gamePend(500)",
                "dialog(1010112)", "roleMove(115,120,0,1)", "gamePend(500)", "dialog(1010113)", "gamePend(500)",
                "dialog(1010114)", "gamePend(500)", "dialog(1010115)", "gamePend(500)", "dialog(1010116)", "gamePend(500)",
                "dialog(1010117)", "gamePend(500)", "dialog(1010118)", "roleMoveWin(1)", "roleFace(118,2)",
                "roleMove(118,150,0,2)", "roleFace(115,2)", "roleMove(115,120,0,1)", "roleDone(111)", "roleDone(112)",
                "roleDone(113)", "roleDone(114)", "roleDone(115)", "roleDone(116)", "roleDone(117)", "roleDone(118)",
                "gamePend(500)", "openGates()", "scriptDone(10101)"
                } ),
            new EventScript( 10201, new String[]{ "mapSteady()" } ),
            new EventScript( 10211, new String[]
                {
                "gamePend(500)", "roleMoveWin(1)", "roleMove(1,100,0,2)",
                "roleMove(161,120,0,2)", "roleMove(111,150,0,2)", "roleMove(112,150,0,1)",
                "gamePend(500)", "dialog(1021101)", "gamePend(500)",
                "dialog(1021102)", "gamePend(500)", "dialog(1021103)",
                "gamePend(500)", "dialog(1021104)", "gamePend(500)",
                "dialog(1021105)"
                } ),
            new EventScript( 10401, new String[]{ "mapSteady()", "shutGates()" } ),
            new EventScript( 10411, new String[]
                {
                "gamePend(500)", "dialog(1041101)", "gamePend(500)",
                "dialog(1041102)", "gamePend(500)", "dialog(1041103)",
                "gamePend(500)", "dialog(1041104)", "gamePend(500)",
                "battleEndScript(10412)"
                } ),
            new EventScript( 10412, new String[]{ "gamePend(500)", "returnHome(10000)" } ),
            new EventScript( 20401, new String[]{ "mapSteady()", "roleBorn(211,10021,2041,430,245,1)" } ),
            new EventScript( 20411, new String[]
                {
                "gamePend(500)", "roleMove(1,80,0,1)", "gamePend(500)",
                "dialog(2041101)", "gamePend(500)", "roleFace(211,2)",
                "gamePend(500)", "dialog(2041102)", "gamePend(500)",
                "dialog(2041103)", "gamePend(500)", "dialog(2041104)",
                "gamePend(500)", "dialog(2041105)", "gamePend(500)",
                "dialog(2041106)", "gamePend(500)", "dialog(2041107)",
                "gamePend(500)", "dialog(2041108)", "gamePend(500)",
                "roleMove(211,180,0,1)", "roleDone(211)", "battleEndScript(20412)"
                } ),
            new EventScript( 20412, new String[]
                {
                "roleBorn(211,10021,2041,30,245,1)", "roleFace(211,1)", "roleMove(211,200,0,1)",
                "roleGoal(1,300,250,1)", "gamePend(500)", "dialog(2041201)",
                "gamePend(500)", "dialog(2041202)", "gamePend(500)",
                "dialog(2041203)", "gamePend(500)", "dialog(2041204)",
                "gamePend(500)", "dialog(2041205)", "gamePend(500)",
                "dialog(2041206)", "gamePend(500)", "dialog(2041207)",
                "gamePend(500)", "dialog(2041208)", "gamePend(500)",
                "dialog(2041209)", "gamePend(500)", "dialog(2041210)",
                "gamePend(500)", "dialog(2041211)", "gamePend(500)",
                "roleMove(211,220,0,1)", "roleDone(211)", "returnHome(10000)"
                } ),
            new EventScript( 30101, new String[]{ "roleMove(1,120,0,1)", "gamePend(500)", "dialog(3010101)", "openGates()", "scriptDone(30101)" } ),
            new EventScript( 30401, new String[]{ "mapSteady()" } ),
            new EventScript( 30411, new String[]
                {
                "roleMove(1,150,0,1)", "gamePend(500)", "dialog(3041101)",
                "gamePend(500)", "dialog(3041102)", "gamePend(500)",
                "dialog(3041103)", "gamePend(500)", "dialog(3041104)",
                "gamePend(500)", "dialog(3041105)", "battleEndScript(30412)"
                } ),
            new EventScript( 30412, new String[]{ "gamePend(500)", "dialog(3041201)", "gamePend(500)", "returnHome(10000)" } ),
            new EventScript( 40801, new String[]{ "mapSteady()" } ),
            new EventScript( 40811, new String[]
                {
                "roleMove(1,180,0,1)", "gamePend(500)", "dialog(4081101)",
                "gamePend(500)", "dialog(4081102)", "gamePend(500)",
                "dialog(4081103)", "gamePend(500)", "battleEndScript(40812)"
                } ),
            new EventScript( 40812, new String[]
                {
                "roleBorn(411,10021,1011,-30,260,1)", "roleMove(411,160,0,1)", "gamePend(500)",
                "dialog(4081201)", "roleFace(1,2)", "gamePend(500)",
                "dialog(4081202)", "gamePend(500)", "dialog(4081203)",
                "gamePend(500)", "dialog(4081204)", "gamePend(500)",
                "dialog(4081205)", "gamePend(500)", "dialog(4081206)",
                "gamePend(500)", "dialog(4081207)", "gamePend(500)",
                "dialog(4081208)", "gamePend(500)", "dialog(4081209)",
                "gamePend(500)", "dialog(4081210)", "gamePend(500)",
                "roleDone(411)", "returnHome(10000)"
                } ),
            new EventScript( 50111, new String[]{ "gamePend(500)", "dialog(5010101)" } ),
            new EventScript( 50501, new String[]{ "mapSteady()", "shutGates()" } ),
            new EventScript( 50511, new String[]
                {
                "roleMove(1,160,0,1)", "gamePend(500)", "dialog(5051101)",
                "gamePend(500)", "dialog(5051102)", "gamePend(500)",
                "dialog(5051103)", "gamePend(500)", "dialog(5051104)",
                "gamePend(500)", "dialog(5051105)", "gamePend(500)",
                "dialog(5051106)", "gamePend(500)", "battleEndScript(50512)"
                } ),
            new EventScript( 50512, new String[]{ "gamePend(500)", "dialog(5051201)", "gamePend(500)", "returnHome(10000)" } ),
            new EventScript( 60101, new String[]{ "gamePend(500)", "dialog(6010101)", "scriptDone(60101)" } ),
            new EventScript( 60601, new String[]{ "mapSteady()" } ),
            new EventScript( 60611, new String[]
                {
                "roleMove(1,340,0,1)", "gamePend(500)", "dialog(6061101)",
                "gamePend(500)", "dialog(6061102)", "gamePend(500)",
                "dialog(6061103)", "gamePend(500)", "dialog(6061104)",
                "gamePend(500)", "battleEndScript(60612)"
                } ),
            new EventScript( 60612, new String[]{ "gamePend(500)", "returnHome(10000)" } )
            };

    /**
     * Every dialog(n) in events names an id listed here. Each id is the id of the script that
     * shows it, times 100, plus a two-digit sequence. For example, script 10101 shows 1010101 to
     * 1010118, and script 20412 shows 2041201 to 2041211. The list also holds ids no script shows,
     * 2041109 and 2041110. A new dialog line needs an entry here as well as in its script.
     */
    public int[] dialogIds = new int[]
            {
            1010101, 1010102, 1010103, 1010104, 1010105, 1010106, 1010107, 1010108,
            1010109, 1010110, 1010111, 1010112, 1010113, 1010114, 1010115, 1010116,
            1010117, 1010118, 1021101, 1021102, 1021103, 1021104, 1021105, 1041101,
            1041102, 1041103, 1041104, 2041101, 2041102, 2041103, 2041104, 2041105,
            2041106, 2041107, 2041108, 2041109, 2041110, 2041201, 2041202, 2041203,
            2041204, 2041205, 2041206, 2041207, 2041208, 2041209, 2041210, 2041211,
            3010101, 3041101, 3041102, 3041103, 3041104, 3041105, 3041201, 4081101,
            4081102, 4081103, 4081201, 4081202, 4081203, 4081204, 4081205, 4081206,
            4081207, 4081208, 4081209, 4081210, 5010101, 5051101, 5051102, 5051103,
            5051104, 5051105, 5051106, 5051201, 6010101, 6061101, 6061102, 6061103,
            6061104
            };

    /**
     * Holds 81 entries, one per dialogIds entry and in the same order. The underscores are Java
     * digit separators, so 1_01_01_01 is the key 1010101. The third argument is a five-digit id;
     * all but 10803 also appear in portraitIds. The trailing comma before the closing brace is
     * legal in a Java array initializer.
     */
    public DialogueLine[] lines = {
            new DialogueLine(1_01_01_01, "战士甲：兄弟们，我们为了保卫我们的家园，为了勘克兰的荣誉。让这头的怪物死在我们的剑下吧！", 10011),
            new DialogueLine(1_01_01_02, "芙蕾：大家都退下，这个怪物交给我来对付。", 10001),
            new DialogueLine(1_01_01_03, "战士乙：一个女人在这里开什么玩笑！赶快退下。", 10011),
            new DialogueLine(1_01_01_04, "尤薙菲戈那：一帮小蝼蚁也敢在恶魔的面前得瑟真是自不量力，哈哈哈哈。前面的小姑娘你也要送死是吗？来来来我好久没有尝到女人的味道了~~", 10801),
            new DialogueLine(1_01_01_05, "芙蕾：你要不怕扎穿你那张臭嘴你就来试试。", 10001),
            new DialogueLine(1_01_01_06, "尤薙菲戈那：看不出你还有两下子。今天本想和你好好玩玩，可惜本尊还有更重要的事要办记住我的名字叫“尤薙菲戈那”，下次你就没有这么好的运气了。哈哈哈哈哈!", 10801),
            new DialogueLine(1_01_01_07, "芙蕾：尤薙菲戈那。。。。", 10001),
            new DialogueLine(1_01_01_08, "巴克：芙蕾你没事吧？那只大魔物呢？", 10021),
            new DialogueLine(1_01_01_09, "芙蕾：消失了，他好像有很重要的事要办。", 10001),
            new DialogueLine(1_01_01_10, "巴克：让他跑了，可恶！你没事就好。我带来了长老会的传信，长老让我转告你，要想消灭强力恶魔就要让你手中的这把嗜魔刃吸收更多恶魔的能量。只有这样才能发挥全力消灭掉恶魔的头领。", 10021),
            new DialogueLine(1_01_01_11, "芙蕾：原来长老给我的这把剑要这样使用，看来只有这样才能消灭尤薙菲戈那。", 10001),
            new DialogueLine(1_01_01_12, "巴克：喂，你在自言自语什么？", 10021),
            new DialogueLine(1_01_01_13, "士兵：报告将军。大事不好，一大批魔物出现在库硫特地区。", 10011),
            new DialogueLine(1_01_01_14, "巴克：这些家伙的速度真快呀！", 10021),
            new DialogueLine(1_01_01_15, "芙蕾：巴克这里就交给你了，我要去库硫特给这把利刃提升一下威力。", 10001),
            new DialogueLine(1_01_01_16, "巴克：呵呵我精力充沛的跑来竟然又让我去收拾残局，浪费我的青春呀…", 10021),
            new DialogueLine(1_01_01_17, "芙蕾：有感慨的功夫不如赶紧干活去，说不定还有机会能追上我~", 10001),
            new DialogueLine(1_01_01_18, "巴克：不要小看我巴克，一会我就会到你前面去。你赶紧出发吧哈哈哈哈哈", 10021),
            new DialogueLine(1_02_11_01, "怪物：看看是人类，有来送死的了哈哈哈~", 10501),
            new DialogueLine(1_02_11_02, "芙蕾：看来对手的情报也很及时呀，都出来迎接我了，那我就不能让你们失望了!", 10001),
            new DialogueLine(1_02_11_03, "怪物：我们也不会让你失望的~看你的样子就知道一定很好吃（流口水）", 10501),
            new DialogueLine(1_02_11_04, "芙蕾：确实好吃呦~可惜你们吃不到", 10001),
            new DialogueLine(1_02_11_05, "怪物：少废话，兄弟们上！", 10501),
            new DialogueLine(1_04_11_01, "基尔加丹：欧~看看是谁来了，一位姑娘！？我活着的时候经常能见到，到了这边还是头一次见到。", 10811),
            new DialogueLine(1_04_11_02, "芙蕾：看来你生前也是个好色之徒，不过你这次应该是最后一次见到女人了。", 10001),
            new DialogueLine(1_04_11_03, "基尔加丹：哈哈哈哈，小姑娘嘴很厉害呀，看来你是不知道你基尔加丹大爷有多厉害吧，你的小生命蝼蚁一样，我只要稍微动一动你就可以去冥界了", 10811),
            new DialogueLine(1_04_11_04, "芙蕾：说得那么悬乎，那我就要领教领教了。", 10001),
            new DialogueLine(2_04_11_01, "无头萨克：又来了一个你的同类。", 10821),
            new DialogueLine(2_04_11_02, "巴克：芙蕾你这回慢了！", 10021),
            new DialogueLine(2_04_11_03, "芙蕾：这不是赶上了吗，看来你们玩得很开心呀。那我就不打扰了", 10001),
            new DialogueLine(2_04_11_04, "无头萨克：站住，正好我和他一个人打着没什么乐趣。你们俩我一块收拾还能提起我一些兴致。", 10821),
            new DialogueLine(2_04_11_05, "巴克：铁皮桶别说大话，我们一个一个上，你可以二选一。省得你死后没法交差", 10021),
            new DialogueLine(2_04_11_06, "无头萨克：真是自不量力哈哈哈哈，难道你们想找机会逃跑？不过这样也好，那边的那个美人过来让我先祭祭宝刀。", 10821),
            new DialogueLine(2_04_11_07, "巴克：我勒个去，我以为会选我…我就这么没有魅力…失败呀…", 10021),
            new DialogueLine(2_04_11_08, "无头萨克：哈哈哈小子你的血不好喝，没有女人的血那么细滑鲜美。所以你的小命可以先留着。况且你也不能抛下这么个美人灰溜溜地逃走不是？ ", 10803),
            new DialogueLine(2_04_11_09, "芙蕾：刮目相看呀，别看你没头了，貌似脑子还很灵光。 ", 10001),
            new DialogueLine(2_04_11_10, "无头萨克：少扯没用的准备受死吧！ ", 10821),
            new DialogueLine(2_04_12_01, "巴克：看来我真的只是个配角…", 10021),
            new DialogueLine(2_04_12_02, "芙蕾：别这么说呀，你可是长老会里的近卫队长，我们可不能让你有半点伤害。这些小喽啰也不值得巴克长官动手呀。", 10001),
            new DialogueLine(2_04_12_03, "巴克：说的我怎么觉得还是那么别扭呀…", 10021),
            new DialogueLine(2_04_12_04, "士兵：巴克大人长老会要您现在回去一趟，说是有紧急的事找您。", 10011),
            new DialogueLine(2_04_12_05, "巴克：这都是什么事呀，好不容易出来一趟还没走多远就又被叫回去了。。。窝火呀", 10021),
            new DialogueLine(2_04_12_06, "芙蕾：看来长老确实有事找你，你有什么任务不如我先帮你解决。", 10001),
            new DialogueLine(2_04_12_07, "巴克：又抢我功劳！！", 10021),
            new DialogueLine(2_04_12_08, "芙蕾：这可是保卫家园，我们要让大陆早日和平。别老贪心功劳。", 10001),
            new DialogueLine(2_04_12_09, "巴克：恩，说的是。我正要去巴彻德尔克，那里也出现了大批的怪物如果不尽早消灭的话肯定会蔓延到边上的村庄。那时就对我们不利了。", 10021),
            new DialogueLine(2_04_12_10, "芙蕾：那我就替你走一趟，正好给我的宝刃升升级~~", 10001),
            new DialogueLine(2_04_12_11, "巴克：那拜托你了。", 10021),
            new DialogueLine(3_01_01_01, "芙蕾：这里还真荒凉，什么都没有。也不知道。。。。", 10001),
            new DialogueLine(3_04_11_01, "基尔加丹：好面熟呀，小姑娘。", 10811),
            new DialogueLine(3_04_11_02, "芙蕾：我叫芙蕾！", 10001),
            new DialogueLine(3_04_11_03, "基尔加丹：呵呵呵好名字可惜这个名字也不会给你带来什么真正的力量。", 10811),
            new DialogueLine(3_04_11_04, "芙蕾：手下败将！你还想被我打的屁滚尿流吗？。", 10001),
            new DialogueLine(3_04_11_05, "基尔加丹：嗷呜呜呜，我这回要杀了你！", 10811),
            new DialogueLine(3_04_12_01, "芙蕾：刚这个方向难道是…克磁。这离千年封印已经很近了它到底要干什么？", 10001),
            new DialogueLine(4_08_11_01, "无头萨克：什么人敢踏入我的领地？", 10821),
            new DialogueLine(4_08_11_02, "芙蕾：这是我们的土地，识相的话最好赶紧滚回你该去的地方去。", 10001),
            new DialogueLine(4_08_11_03, "无头萨克：小妞你活得不耐烦了！", 10821),
            new DialogueLine(4_08_12_01, "巴克：可赶上你了，你的英雄事迹都传遍半个大陆了。", 10021),
            new DialogueLine(4_08_12_02, "芙蕾：大人物来了~~~我帮你完成了不少艰巨的任务呀，记得回去要请我好好吃喝一下。", 10001),
            new DialogueLine(4_08_12_03, "巴克：既然你那么有战斗力那我们就帮你更上一层楼~长老会给你下达了新的指示。", 10021),
            new DialogueLine(4_08_12_04, "芙蕾：看看，看看，我就知道我很有魅力~~说说看又有什么新指示？", 10001),
            new DialogueLine(4_08_12_05, "巴克：这回可不轻松，你上次见到的那头怪物叫尤薙菲戈那。它是被千年封印恶魔的守护使。每当它的出现时，恶魔必将复活。长老们现在担心它去唤醒恶魔正在对封印加强法力，而给你的指示就是用手上这把嗜魔刃杀掉尤薙菲戈那阻止恶魔再临。", 10021),
            new DialogueLine(4_08_12_06, "芙蕾：哇，这就是说我是就是英雄了？", 10001),
            new DialogueLine(4_08_12_07, "巴克：可以这么说，但此次之行相当凶险长老让我叮嘱你一定多加小心。", 10021),
            new DialogueLine(4_08_12_08, "巴克：这回让你一个人过足英雄的瘾，我奉命要回长老会保护各位长老在施法时的安全。", 10021),
            new DialogueLine(4_08_12_09, "芙蕾：可惜这次大功只有我一个人的了~~", 10001),
            new DialogueLine(4_08_12_10, "巴克：别嘀咕了，我是不会放在心上的，我们赶紧行动吧。一路保重芙蕾。", 10021),
            new DialogueLine(5_01_01_01, "芙蕾：已经快到千年封印了，还没有见到他的影子…", 10001),
            new DialogueLine(5_05_11_01, "芙蕾：尤薙菲戈那，别妄想复活魔王。", 10001),
            new DialogueLine(5_05_11_02, "尤薙菲戈那：小姑娘，等等让我想想你叫芙蕾吧？你的勇气和精神很令我欣赏，要不要考虑加入我们的阵营？", 10801),
            new DialogueLine(5_05_11_03, "芙蕾：原来恶魔也有害怕的时候呀？", 10001),
            new DialogueLine(5_05_11_04, "尤薙菲戈那：呵呵呵我是给你一条活路，魔王弗鲁赛大人已经开始复活了，卑微的人类只能死去。看在你有些灵性的份上我可以赐一条活路。只要让我…", 10801),
            new DialogueLine(5_05_11_05, "芙蕾：别说了，你的死期以至还想用花言巧语骗我！", 10001),
            new DialogueLine(5_05_11_06, "尤薙菲戈那：我可没时间陪你玩,我还要为我们强大的援军指引道路!兄弟们杀了她!", 10801),
            new DialogueLine(5_05_12_01, "芙蕾：该死的尤薙菲戈那居然逃走了,还是先对付魔王弗鲁赛吧!", 10001),
            new DialogueLine(6_01_01_01, "芙蕾：这是最后的时刻了。拼上性命也要守护住我们的家园！", 10001),
            new DialogueLine(6_06_11_01, "芙蕾：你就是弗鲁赛?", 10001),
            new DialogueLine(6_06_11_02, "魔王弗鲁赛：不知死活的东西这时候敢出现在我面前，看来你是活得不耐烦了。", 10831),
            new DialogueLine(6_06_11_03, "芙蕾：这句话是我的台词才对呀。", 10001),
            new DialogueLine(6_06_11_04, "魔王弗鲁赛：那我就让你先尝尝死亡的滋味！ ", 10831),
    };

    // 缓存渲染
    private Image backBuffer;

    // 数据声明
    private int currentMapId;      // 当前地图ID
    /**
     * Right and bottom edge of the current room in pixels, copied from mapWidths and mapHeights by
     * enterMap. The camera methods use them as limits unless clamped is set, and onEnemyKilled
     * clips its drop areas to them.
     */
    public int boundsRight;
    public int boundsBottom;
    /**
     * Horizontal look-ahead, 160 pixels from the constructor: how much map the camera keeps ahead
     * of the tracked unit in the direction it faces. With posX 500 facing right, centerCameraOn
     * puts the right view edge at 660 unless that passes the right limit.
     */
    public int lookAhead;
    /**
     * Vertical look-ahead, 180 pixels, applied the same way for verticalDir 3 and 4.
     */
    private int lookAheadY;
    /**
     * Record counts per room for blocksA, blocksB, cellEntries, eventSpawns and frontBlocks, all
     * read from the .dmp file. loadStage allocates these arrays before readStageData fills them,
     * and every loop over a room's records uses these counts as its bound rather than the record
     * array's length.
     */
    private int[] blockCountA;
    private int[] blockCountB;
    public int[] cellEntryCounts;
    private int[] eventSpawnCounts;
    private int[] frontBlockCounts;
    /**
     * Per-room records read from the .dmp file, in file order blocksA, blocksB, cellEntries,
     * eventSpawns, frontBlocks. Tile-id records are painted into the back buffer or looked up in
     * tileImages; block-id records get an animated sprite in enterMap, which update steps and draw
     * paints below the actors.
     */
    private EntityRecord[][] blocksA;
    private EntityRecord[][] blocksB;
    /**
     * Units, pickups and doors of each room. update turns each record that is not done into a live
     * actor once, and enterMap decides again on every entry which records start done.
     */
    public EntityRecord[][] cellEntries;  // 精灵生成点
    /**
     * A flat list per room that enterMap splits into walk areas and routes. Its layout depends on
     * walkAreaCounts, routeNodeCounts and routeRecordCounts, so those counts must add up to
     * exactly the records stored in the file.
     */
    public EntityRecord[][] eventSpawns;
    /**
     * Records drawn on top of every actor. Unlike blocksA and blocksB, draw paints these without
     * checking done.
     */
    private EntityRecord[][] frontBlocks;
    private int[] mapWidths;
    private int[] mapHeights;

    /**
     * One row per stage. Ids whose last two digits are 50 or less are main rooms and must come
     * first, because buildMapGrid counts main rooms only until the first id above 50. The first id
     * of each row is (stage + 1) * 100 + 1, the room loadStage enters first. Row 0 gives main
     * rooms 101 to 104 and side rooms 151 and 152.
     */
    public int[][] stageMapIds = {
        {101, 102, 103, 104, 151, 152},
        {201, 202, 203, 204, 251, 252, 253},
        {301, 302, 303, 304, 351, 352, 353, 354},
        {401, 402, 403, 404, 405, 406, 407, 408},
        {501, 502, 503, 504, 505, 551, 552, 553, 554},
        {601, 602, 603, 604, 605, 606, 651, 652, 653, 654}
    };

    /**
     * Same shape as stageMapIds; enterMap reads the entry for the room it enters, so each row must
     * be at least as long as its stageMapIds row. Every value is 1, so hasBackdrop is true for
     * each room as the table stands.
     */
    private int[][] backdropFlags = {
        {1, 1, 1, 1, 1, 1},
        {1, 1, 1, 1, 1, 1, 1},
        {1, 1, 1, 1, 1, 1, 1, 1},
        {1, 1, 1, 1, 1, 1, 1, 1},
        {1, 1, 1, 1, 1, 1, 1, 1, 1},
        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1}
    };
    /**
     * While false, enterMap paints tile records straight into the back buffer and marks them done,
     * and draw first blits the whole buffer at the room origin before the wrapped pieces.
     */
    private boolean hasBackdrop;
    /**
     * The current room's row of routeStatesByMap, the same array object, so states written here
     * are still there when the room is entered again. isBlocked writes 2 or 3 when a route's start
     * area is touched; onEnemyKilled writes 3 once no unit of the route is left and reopens the
     * gates when no entry is 2.
     */
    public int[] routeStates;
    /**
     * Index of the current room in stageMapIds for the stage and in every per-room array.
     * readStageData and unloadStage use this field itself as their loop counter and leave it at
     * the room count, so enterMap must set it again before any per-room access.
     */
    private int mapIndex;
    /**
     * One state array per room, allocated by loadStage and filled by readStageData with one zero
     * per route. enterMap seeds each route's state from it on every entry.
     */
    private int[][] routeStatesByMap;

    /**
     * The spawn code looks up a unit's full code here to set portraitIndex, so codes not listed
     * give -1. 10121 is listed twice, and indexOf returns the first, index 7, so index 8 is never
     * produced.
     */
    public int[] portraitIds = {
        10001, 10021, 10011,
        10101, 10102, 10103,
        10111, 10121, 10121,
        10501, 10511, 10521,
        10801, 10811, 10821, 10831
    };

    public int savedScrollX;
    public int savedScrollY;
    public int maxFallSpeed;
    public int maxJumpCount;
    public int maxHealth;

    /**
     * Cleared at the start of every update. An entity that wants the screen offsets or darkening
     * kept must set it again during its own step each frame.
     */
    public boolean screenEffectHeld;
    /**
     * Per-room counts from the .dmp file: walk areas, routes, and for each route its node count
     * and its record count. enterMap uses them to split eventSpawns into walkAreas and routes.
     */
    public int[] walkAreaCounts;
    public int[] routeCounts;
    public int[][] routeNodeCounts;
    public int[][] routeRecordCounts;
    /**
     * The current room's walk areas, taken from the front of eventSpawns by enterMap. isBlocked
     * lets the hero or an enemy stand only where its rectangle lies wholly inside one of them.
     */
    private EntityRecord[] walkAreas;
    /**
     * The current room's routes, rebuilt by enterMap on each entry. Each pairs a start area, an
     * end record, spawn nodes built from rules, and records whose first code names the event to
     * start. Units belong to a route through its start tag.
     */
    public Route[] routes;

    public int unitHalfWidth;
    public int unitHalfHeight;
    public int unitHitHeight;
    public int playerRunHeight;
    public int playerCrouchHeight;
    /**
     * Margins, 12 and 4 pixels, kept between a spawned unit and the edges of its node rectangle. A
     * node 100 wide starting at x 40 spawns units between x 52 and x 128.
     */
    public int spawnInsetX;
    public int spawnInsetY;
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
    /**
     * Area, 50 by 50, over which drops are scattered around their source. onEnemyKilled clips it
     * to the room; the stored copies that isBlocked makes when the hero leaves a room are not
     * clipped.
     */
    public int dropScatterWidth;
    public int dropScatterHeight;

    /**
     * Area, 80 by 80, used instead for elite, boss and stage-bonus drops in onEnemyKilled; kinds
     * ending in 81 or 84 have it moved 160 pixels to their left.
     */
    private int dropAreaWidth;
    private int dropAreaHeight;

    /**
     * Item values for the pickups an elite drops, one pickup per entry. onEnemyKilled picks row
     * levelIndex / 3, so levelIndex 4 uses row 1: eight pickups, the first four worth 15 with
     * frame 13 and the last four worth 60 with frame 14.
     */
    private int[][] spawnTable = {
        {8, 8, 8, 25, 25, 25},
        {15, 15, 15, 15, 60, 60, 60, 60},
        {25, 25, 25, 25, 100, 100, 100, 100},
        {50, 50, 50, 50, 125, 125, 125, 125}
    };

    /**
     * Saved pickup records of the current room, taken by enterMap from savedPickups. update spawns
     * them from the start of the array until it meets one already done.
     */
    private EntityRecord[] roomPickups;
    /**
     * One array per room of pickups left on the ground. loadStage starts each row empty, and
     * isBlocked replaces the row of the room being left with a fresh snapshot just before moving
     * the hero.
     */
    private EntityRecord[][] savedPickups;
    /**
     * Horizontal and vertical direction the camera last followed. followTarget and trackPosition
     * compare them with the new direction to decide when to ease instead of jumping.
     */
    private int cameraDirX;
    private int cameraDirY;
    /**
     * Scroll position before and after the latest clamp in followTarget or trackPosition. While
     * easingX or easingY is set, each call moves the view at most snapDistance from the start
     * toward the end.
     */
    private int easeFromX, easeToX;
    private int easeFromY;
    private int easeToY;
    private boolean easingX;
    private boolean easingY;
    /**
     * Easing step in pixels, and the jump a direction change must exceed before easing starts. A
     * turn that wants to move the view by 40 pixels takes four calls of 10.
     */
    private int snapDistance = 10;
    /**
     * Twelve door slots per room, three per side, sides 1 to 4 in order. readStageData stores each
     * door's slot number in its own slot, zero meaning no door there; tryLink reads them and
     * clears a side once it carries a link.
     */
    private int[][] doorSlots;
    /**
     * Main and side room ids of the stage, split by buildMapGrid. The last main room is treated
     * apart: its doors are retyped to 12302 and the minimap gives it its own frames. The shuffle
     * in buildMapGrid sets sideRooms entries to 0.
     */
    private int[] mainRooms;
    private int[] sideRooms;
    /**
     * One pair per room link, mapCount - 1 of them, filled in order by tryLink. Each value is
     * roomId * 100 + slot, with slot = (side - 1) * 3 + door + 1, so door 0 on side 2 of room 102
     * is 10204.
     */
    private int[][] linkPairs;
    /**
     * Two lane ids per link, from 23001 up. Link k owns lanes 2k and 2k + 1, one for each end, and
     * tryLink writes the lane id into the door record at that end.
     */
    private int[] laneIds;
    /**
     * Per-lane exit data filled by tryLink: target room, the lane id at the other end, direction
     * and push-out offset. isBlocked reads it through a door pickup's link when the hero steps
     * through.
     */
    public AnimData[] lanes;

    /**
     * Working grid for buildMapGrid, 2N - 1 cells square for N rooms, with the first room in the
     * centre so a straight chain of all N rooms in any direction still fits.
     */
    private int[][] layoutGrid;
    /**
     * Grid cursor. buildMapGrid moves it as rooms are placed and tryLink checks the cell beside
     * it; after buildMapImage it holds the current room's cell in roomGrid, which drawMinimap
     * centres on.
     */
    private int gridRow, gridCol;
    /**
     * Side chosen by the last successful tryLink, which buildMapGrid steps the cursor toward: 1 is
     * the next column, 2 the next row, 3 the previous column, 4 the previous row. buildMapImage
     * reuses it as scratch.
     */
    private int direction;

    /**
     * True for each room entered at least once, set at the end of enterMap. It keeps room pickups
     * from spawning again and marks rooms visited on the minimap.
     */
    public boolean[] roomVisited;
    /**
     * layoutGrid with its empty outer rows and columns cut away; 0 means no room. buildMapImage
     * and drawMinimap draw from it.
     */
    private int[][] roomGrid;

    /**
     * Ids of placed rooms in row-major order of roomGrid; a room's index here is its row in
     * roomCells.
     */
    private int[] placedRooms;

    /**
     * Per placed room: id, grid row, grid column and a minimap label that buildMapImage recomputes
     * on every room entry.
     */
    private int[][] roomCells;

    /**
     * The finished half-transparent minimap, rebuilt on every room entry; drawMinimap shows a part
     * of it.
     */
    private Image bufferImage;

    /**
     * Minimap sprite pack loaded by the constructor from map.anu; mapView draws its frames into
     * bufferImage.
     */
    private GameCanvas mapData;
    private FrameSprite mapView;

    /**
     * Minimap cell width and height, 18 pixels, and the gap between cells, 4, so cell c starts at
     * c * 22 pixels.
     */
    public int cellSize = 18;
    public int cellSizeY = 18;
    public int cellPad = 4;

    /**
     * Set true by enterMap; nothing in this class sets it back to false.
     */
    public boolean loaded;
    /**
     * Event to start once the current fight ends. While battleEndPending is set, onEnemyKilled
     * starts this event after the last unit of a route dies, then clears the flag and the id and
     * sets busy.
     */
    public int battleEndEventId;
    public boolean battleEndPending;
    /**
     * Twenty slots, replaced with a fresh zeroed array by loadStage for every new stage.
     */
    public int[] scriptDoneIds = new int[20];
    /**
     * While set, the clamp rectangle replaces the room bounds as camera limits, and isBlocked
     * blocks the hero outside it even inside a walk area.
     */
    public boolean clamped;
    public int clampMinX, clampMinY;
    public int clampMaxX, clampMaxY;
    /**
     * Set by loadStage. While false, isBlocked skips route triggers entirely.
     */
    public boolean doorsEnabled;
    /**
     * When set, draw covers the screen with backgroundColor, hides gates and skips the front
     * layer; update clears it on any frame where no entity keeps screenEffectHeld.
     */
    public boolean darkened;
    public int backgroundColor = 0;
    public int idleLimit = 28;
    /**
     * Set after a battle-end event starts. While set, each kill handled by onEnemyKilled sets
     * every node's maxSpawn on the dead unit's route to 0, so no further units spawn there.
     * loadStage and enterMap clear it.
     */
    public boolean busy;

    /**
     * Set by update whenever a cellEntries record was pending, cleared by enterMap. isBlocked
     * checks route start areas only while it is set.
     */
    private boolean dirtyA;
    private boolean needsCheck;         // 需要重新排序并检查关卡事件

    /**
     * Frame 2 of game.alertImage, recreated by loadStage and by enterMap for the rooms that swap
     * unit packs, and dropped by unloadStage.
     */
    public FrameSprite cursorSprite;
    /**
     * Tile size in pixels for the grids, the back buffer and the sheets that enterMap cuts.
     */
    private int tileWidth = 24;
    private int tileHeight = 24;

    /**
     * Per room, read from the .dmp file: the backdrop sheet id and the second tile sheet id,
     * followed by their sizes in tiles. A tile sheet id of 0 means the room has no second sheet.
     */
    private int[] backImageIds;
    private int[] tileSheetIds;
    private int[] backCols;
    private int[] backRows;
    private int[] tileSheetCols;
    private int[] tileSheetRows;

    /**
     * Per room, consecutive image ids starting at the backdrop sheet id. An id's index here is the
     * index of its cut image in backImages, so a backGrid key k maps to image k minus the sheet
     * id.
     */
    private int[][] backCells;
    /**
     * Same scheme for the second tile sheet: consecutive ids from tileSheetIds, with indexes
     * matching backTileImages.
     */
    private int[][] backTileIndexes;
    /**
     * Per-room size in tiles of backGrid, attrData and frontGrid; every grid loop stops at these
     * bounds.
     */
    private int[] gridCols;
    private int[] gridRows;
    /**
     * Per-room grids read row by row from the .dmp file. paint and drawTiles draw backGrid and
     * then attrData into the back buffer; draw paints attrData again on the overlay path and
     * frontGrid above the actors.
     */
    private int[][][] backGrid;
    private int[][][] attrData;
    private int[][][] frontGrid;
    /**
     * Sheet id whose cut images are in backImages; enterMap reloads only when a room's id differs.
     * readStageData resets it to 0, so the first room of a stage loads its sheet whenever that id
     * is nonzero.
     */
    private int loadedBackId;
    /**
     * Scroll position after the latest followTarget or trackPosition update. With prevScrollX and
     * prevScrollY it tells drawTiles which tile column or row came into view.
     */
    private int newScrollX;

    // 背景缓存
    private Image[] backImages;
    /**
     * Images cut from the room's second tile sheet, indexed like backTileIndexes. enterMap reloads
     * it on every entry into a room that has such a sheet.
     */
    private Image[] backTileImages;

    private int scanY;
    /**
     * Scroll position at the start of the latest followTarget or trackPosition call.
     */
    private int prevScrollX;
    private int prevScrollY;
    private int newScrollY;
    /**
     * Buffer column and row holding map column startX and row startY, taken as startX modulo the
     * buffer width in tiles. paint and drawTiles set them and draw reads them to stitch the
     * wrapped buffer back together; with startX 20 and 16 columns the column is 4.
     */
    private int bufferStartCol, bufferStartRow;
    /**
     * Back buffer size in pixels, whole tiles covering the view plus one spare, fixed by the
     * constructor.
     */
    private int canvasWidth, canvasHeight;

    /**
     * Turns on the overlay paths in draw, the two blocking strips in isBlocked and the strip hit
     * test in both attack methods. enterMap clears it on every room entry.
     */
    public boolean hasOverlay;
    /**
     * Selects how draw layers the overlay: 1 draws the first actor of kind ending 85 under the
     * attribute tiles; 2 and 3 draw overlayA under and overlayB over them. Mode 3 also blocks the
     * hero at two strips beside overlayX and makes attacks hit through those strips.
     */
    public int overlayMode;
    public FrameSprite overlayA;
    public FrameSprite overlayB;
    public int overlayX;
    public int overlayY;
    /**
     * Acts like mode 3 for blocking the hero and for drawing the kind-85 actor before the other
     * actors.
     */
    public boolean overlayLocked;
    /**
     * Timer start and length; the constructor sets the length to 3000 milliseconds.
     */
    public long timerStart;
    public long timerDuration;
    public int focusX;
    public int floorY;
    public int frameCount;
    private int spawnIndex;
    public int[] mapFlags;
    public int markerX;
    public int markerY;
    public boolean freeCamera;
    public int flashTimer;
    public boolean playerOnGround;
    public int shakeCount;
    public int boundsTop;
    public int boundsLeft;
    public int roomCount;
    public int regionX;
    public int regionY;
    public int regionWidth;
    public int regionHeight;
    private Image mapImage;
    private int mapImageState;
    public int layerCount;
    public int[] anchorX;
    public int[] anchorY;
    public int[][] anchorData;
    public int frameTimer;
    // Base speeds and timings that GameMain copies into the hero and the units
    public int heroSpeedX = 60, heroSpeedY = 40, enemySpeedX = 30, enemySpeedY = 20, timingShort = 300, timingMedium = 500, timingLong = 1500;

    /**
     * Sets the default sizes, creates both pools and their renderers, sizes the back buffer and
     * loads the pickup packs, door packs and minimap pack. hero is not created here, so it must be
     * assigned before update, loadStage or any camera method runs.
     */
    public TileMap(GameMain game, int viewWidth, int viewHeight) {
        maxFallSpeed = 150;
        maxJumpCount = 2;
        maxHealth = 10;
        unitHalfWidth = 12;
        unitHalfHeight = 4;
        unitHitHeight = 80;
        playerRunHeight = 68;
        playerCrouchHeight = 38;
        spawnInsetX = 12;
        spawnInsetY = 4;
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
        dropScatterWidth = 50;
        dropScatterHeight = 50;
        dropAreaWidth = 80;
        dropAreaHeight = 80;
        timerDuration = 3000L;
        this.game = game;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        unitPool = null;
        pickupPool = null;
        // Every pooled unit and pickup is built with a reference to this map, which their own code
        // can use to call back into it.
        unitPool = new GameContext[50];
        for (int i = 0; i < unitPool.length; i++) {
            unitPool[i] = new GameContext(this.game, this);
        }
        units = new Renderer(unitPool);
        pickupPool = new Pickup[50];
        for (int i = 0; i < pickupPool.length; i++) {
            pickupPool[i] = new Pickup(this.game, this);
        }
        pickups = new Renderer(pickupPool);
        scrollX = 0;
        scrollY = 0;
        scrollY2 = 0;
        viewWidth2 = 0;
        lookAhead = 160;
        lookAheadY = 180;
        screenOffsetX = 0;
        screenOffsetY = 0;
        // items holds up to 101 entries. drawOrder and depthKeys match its length, and -1 marks
        // an unused entry or the end of the list.
        items = new Actor[101];
        drawOrder = new int[items.length];
        for (int i = 0; i < drawOrder.length; i++) {
            drawOrder[i] = -1;
        }
        depthKeys = new int[items.length];
        for (int i = 0; i < depthKeys.length; i++) {
            depthKeys[i] = -1;
        }
        // 缓冲区尺寸取整到整块瓦片，并多留一块用于滚动
        int cols = this.viewWidth / tileWidth + 1;
        if (this.viewWidth % tileWidth > 0) {
            cols++;
        }
        int rows = this.viewHeight / tileHeight + 1;
        if (this.viewHeight % tileHeight > 0) {
            rows++;
        }
        // With a 240-pixel view and 24-pixel tiles this gives 240 / 24 + 1 = 11 columns with no
        // remainder, so canvasWidth is 264; a 250-pixel view gives 12 columns and 288 pixels.
        canvasWidth = cols * tileWidth;
        canvasHeight = rows * tileHeight;
        int index = 0;
        // One try covers every load, so a failing pack skips everything after it: the remaining
        // packs, backBuffer, mapData and mapView then stay null.
        try {
            for (; index < pickupPackIds.length; index++) {
                // Pack files are named mp, then the id, then .anu under game.assetDir, so id 12201
                // reads mp12201.anu.
                String path = this.game.assetDir + "mp" + pickupPackIds[index] + ".anu";
                pickupPacks[index] = GameCanvas.load(path, false, ImageLoader.getInstance());
            }
            for (int k = 0; k < doorPackIds.length; k++) {
                String path = this.game.assetDir + "mp" + doorPackIds[k] + ".anu";
                doorPacks[k] = GameCanvas.load(path, false, ImageLoader.getInstance());
            }
            backBuffer = Image.createImage(canvasWidth, canvasHeight);
            mapData = GameCanvas.load(this.game.assetDir + "map.anu", false, ImageLoader.getInstance());
            mapView = new FrameSprite(mapData, 0, 0);
        }
        catch (Exception e) {
            System.out.println("Exception: " + e);
            e.printStackTrace();
        }
    }

    /**
     * The cast holds because the pickups renderer was built over pickupPool, which holds only
     * Pickup objects.
     */
    public final Pickup acquirePickup() {
        return (Pickup) pickups.acquire();
    }
    
    /**
     * Removes a pickup from the draw list, then deactivates it and returns it to its pool.
     * depthRank must hold its position in drawOrder.
     */
    public final void releasePickup(Pickup pickup) {
        // The scan stops one before the first -1. If drawOrder[0] is -1, i ends at -1. If no -1
        // exists, i ends at drawOrder.length.
        int i = 0;
        for (i = 0; i < drawOrder.length; i++)
            if (drawOrder[i] == -1) {
                i--;
                break;
            }

        // i is the last filled items slot, since items is packed. If the pickup sits there, that
        // slot is cleared; otherwise the last item moves into the pickup's slot so no gap is left.
        // With slots 0 to 5 filled and the pickup in slot 2, slot 2 gets item 5 and slot 5 becomes
        // null.
        if (i == drawOrder[pickup.depthRank])
            items[i] = null;
        else {
            items[drawOrder[pickup.depthRank]] = null;
            items[drawOrder[pickup.depthRank]] = items[i];
            items[i] = null;
        }
        // Removing and moving entries breaks the order in drawOrder, so it is rebuilt before the
        // object goes back to the pool.
        sortUnitsByDepth();

        // The pickup is deactivated before going back to the pool, so the next acquirePickup
        // receives an inactive object.
        pickup.deactivate();
        pickups.release(pickup);
    }

    /**
     * The cast holds for the same reason as in acquirePickup, since units wraps unitPool.
     */
    private GameContext acquireUnit() {
        return (GameContext) units.acquire();
    }
    
    /**
     * Same removal as releasePickup, for pooled sprites.
     */
    public final void releaseUnit(GameContext unit) {
        int i = 0;
        for (i = 0; i < drawOrder.length; i++)
            if (drawOrder[i] == -1) {
                i--;
                break;
            }

        if (i == drawOrder[unit.depthRank])
            items[i] = null;
        else {
            items[drawOrder[unit.depthRank]] = null;
            items[drawOrder[unit.depthRank]] = items[i];
            items[i] = null;
        }
        sortUnitsByDepth();

        // attacker is cleared, but route and level are left as they are. The spawn code in update sets
        // level every time and sets route only when a door matches.
        unit.attacker = null;
        unit.deactivate();
        units.release(unit);
    }

    // ========== 更新 ==========

    public final void update(long deltaTime) {
        // Entities may set screenEffectHeld during their step. If none does, the screen offsets and
        // darkening are reset below, so an effect lasts only while something renews it every
        // frame.
        screenEffectHeld = false;

        // Nothing in the world advances while the hero is inactive: no steps, no spawns, no
        // sorting and no room event. Otherwise the order is hero, units, pickups, overlay sprites,
        // screen effect reset, combo timeout, then spawns and the sort.
        if (hero.active) {
            hero.step(deltaTime); // 更新玩家

            // 更新动态对象
            Actor e = units.first();
            while (e != null) {
                e.step(deltaTime);
                e = e.getPrev();
            }

            e = pickups.first();
            while (e != null) {
                e.step(deltaTime);
                e = e.getPrev();
            }

            // Both overlay sprites advance one animation state per frame while an overlay is
            // shown.
            if (this.hasOverlay) {
                this.overlayA.loadState();
                this.overlayB.loadState();
            }

            // 本帧未保持时复位画面偏移与暗屏
            if (!screenEffectHeld) {
                if (screenOffsetX != 0)
                    screenOffsetX = 0;
                if (screenOffsetY != 0)
                    screenOffsetY = 0;
                if (darkened)
                    darkened = false;
            }

            // 连击超时重置
            if (game.comboCount > 1 && System.currentTimeMillis() - game.comboTime > game.comboTimeout) {
                // Only a streak above 1 is checked, and a streak that timed out is folded into
                // maxCombo before restarting at 1, the same rule countComboHit applies on the next
                // hit.
                if (game.maxCombo < game.comboCount)
                    game.maxCombo = game.comboCount;
                game.comboCount = 1;
            }

            // Animated block sprites of the current room advance one state per frame; records
            // already done, such as tiles painted into the buffer, are skipped.
            if (blocksA != null) {
                EntityRecord[] records = blocksA[mapIndex];
                for (int i = 0; i < blockCountA[mapIndex]; i++) {
                    if (!records[i].done && isBlockId(records[i].typeId)) {
                        records[i].sprite.loadState();
                    }
                }
            }
            if (blocksB != null) {
                EntityRecord[] records = blocksB[mapIndex];
                for (int i = 0; i < blockCountB[mapIndex]; i++) {
                    if (!records[i].done && isBlockId(records[i].typeId)) {
                        records[i].sprite.loadState();
                    }
                }
            }

            // Every pending record of the current room becomes an actor in this one frame, so all
            // of a room's units, pickups and linked doors appear together right after entry.
            if (cellEntries != null) {
                EntityRecord[] records = cellEntries[mapIndex];
                for (int i = 0; i < cellEntryCounts[mapIndex]; i++) {
                    if (!records[i].done) {
                        if (isUnitId(records[i].typeId)) {
                            // The last digit of the id is split off. For example, 10412 gives base
                            // id 10411 and level 1. An id ending in 0 gives level -1.
                            int id = records[i].typeId - records[i].typeId % 10 + 1;
                            int level = records[i].typeId % 10 - 1;

                            GameContext sprite = acquireUnit();
                            sprite.level = level;
                            // The portrait is looked up with the full type id, level digit
                            // included, while the pack index below uses the base id.
                            sprite.portraitIndex = indexOf(records[i].typeId, portraitIds);

                            // codeIndex was set by enterMap to the unit's index in unitDefIds. The
                            // unit stands at the bottom centre of its record: x 100, width 40, y
                            // 200 and height 60 give (120, 260).
                            sprite.setup(records[i].codeIndex, indexOf(id, unitPackIds[game.levelIndex]), records[i].x + records[i].width / 2, records[i].y + records[i].height);

                            // The first door whose start tag equals the record's tag becomes
                            // the route. If none matches, route is not touched.
                            for (int j = 0; j < routes.length; j++) {
                                if (routes[j].start.tag == records[i].tag) {
                                    sprite.route = routes[j];
                                    break;
                                }
                            }

                            addUnit(sprite);

                            records[i].done = true;
                        }
                        else if (isSpawnId(records[i].typeId)) {
                            // Type ids 12201 to 12300 are pickups. The record's tag becomes the
                            // item value, and code, codeIndex and imageIndex come from the file
                            // and from enterMap.
                            Pickup sprite = acquirePickup();
                            sprite.currentFrame = 0;
                            sprite.itemValue = records[i].tag;
                            sprite.spawn(records[i].code, records[i].codeIndex, records[i].imageIndex, records[i].x + records[i].width / 2, records[i].y + records[i].height);
                            addUnit(sprite);

                            records[i].done = true;
                        }
                        else if (isDoorId(records[i].typeId)) {
                            // Only doors that tryLink linked are still pending here. baseFrame
                            // picks the gate's frame pair, so tag 3 gives baseFrame 2: frame 4
                            // after shutGates and frame 5 after openGates.
                            Pickup sprite = acquirePickup();
                            sprite.baseFrame = records[i].tag - 1;
                            sprite.spawn(records[i].code, records[i].codeIndex, records[i].imageIndex, records[i].x + records[i].width / 2, records[i].y + records[i].height);
                            addUnit(sprite);

                            records[i].done = true;
                        }

                        // Raised for any pending record, including one that matched none of the
                        // three kinds and so stays pending. This lets isBlocked check route areas
                        // and schedules the room event check and sort at the end of this frame.
                        dirtyA = true;
                        needsCheck = true;
                    }
                }
            }


            // Records are consumed in order, and the loop stops at the first one already done. Any
            // pending record after a done one is never spawned. roomPickups must not be null here.
            for (int i = 0; i < roomPickups.length; i++) {
                if (roomPickups[i].done) {
                    break;
                }
                Pickup sprite = acquirePickup();
                // A stored record brings back the pickup's frame, kind code and item value as they
                // were saved, and typeId carries the spawn kind the live pickup had.
                sprite.currentFrame = roomPickups[i].frame;
                sprite.kindCode = roomPickups[i].code;
                sprite.itemValue = roomPickups[i].tag;
                sprite.spawn(roomPickups[i].typeId, roomPickups[i].codeIndex, roomPickups[i].imageIndex, roomPickups[i].x, roomPickups[i].y);
                addUnit(sprite);
                roomPickups[i].done = true;
            }

            // Front block sprites advance after all spawns, the same way as the back blocks above.
            if (frontBlocks != null) {
                EntityRecord[] doorItems = frontBlocks[mapIndex];
                for (int i = 0; i < frontBlockCounts[mapIndex]; i++) {
                    if (!doorItems[i].done && isBlockId(doorItems[i].typeId)) {
                        doorItems[i].sprite.loadState();
                    }
                }
            }


            // Sorting happens once per frame after all spawns, rather than after each addUnit
            // call. The level hook fires only when currentMapId*100+1 (e.g. map 104 gives 10401)
            // is in eventIds.
            if (needsCheck) {
                needsCheck = false;
                if (indexOf(currentMapId * 100 + 1, eventIds) >= 0) {
                    game.startEvent(currentMapId * 100 + 1);
                }
                sortUnitsByDepth();
            }

        }
    }

    /**
     * Paints one frame from the bottom up: the back buffer in up to four pieces, the overlay
     * layers and attribute tiles when an overlay is on, animated blocks, full-screen fills, the
     * actors in depth order, and finally the front tiles and front blocks. Actors get the scroll
     * and place themselves; everything else adds the screen offsets here.
     */
    public final void draw(Graphics g) {
        try {
        // Only without a backdrop is the whole buffer drawn once at the room origin before the
        // wrapped pieces.
        if (!hasBackdrop)
            g.drawImage(backBuffer, 0 - scrollX + screenOffsetX, 0 - scrollY + screenOffsetY, Graphics.LEFT | Graphics.TOP);
        // First visible tile column and row, clamped to 0 for a negative scroll.
        int col = scrollX / tileWidth;
        if (col < 0)
            col = 0;

        int row = scrollY / tileHeight;
        if (row < 0)
            row = 0;

        // The same count the constructor used, so cols * tileWidth equals canvasWidth.
        int cols = viewWidth / tileWidth + 1;
        if (viewWidth % tileWidth > 0)
            cols += 1;

        int rows = viewHeight / tileHeight + 1;
        if (viewHeight % tileHeight > 0)
            rows += 1;

        // Pixel offset inside the first visible tile; shifting every buffer piece by it makes
        // scrolling smooth between whole tiles.
        int dx = scrollX % tileWidth;
        int dy = scrollY % tileHeight;
        // The back buffer wraps at tile column bufferStartCol and row bufferStartRow, so it is drawn as
        // four pieces. The part left of or above the split is placed after the rest. For example,
        // with canvasWidth 264 and bufferStartCol 3, columns 0 to 2 (72 px) land at x = 192 - dx.
        if (bufferStartCol > 0 && bufferStartRow > 0)
            DrawUtil.drawImageRegion(g, backBuffer, 0, 0, bufferStartCol * tileWidth, bufferStartRow * tileHeight, 0, -dx + canvasWidth - bufferStartCol * tileWidth + screenOffsetX, -dy + canvasHeight - bufferStartRow * tileHeight + screenOffsetY);
        if (bufferStartCol > 0)
            DrawUtil.drawImageRegion(g, backBuffer, 0, bufferStartRow * tileHeight, bufferStartCol * tileWidth, canvasHeight - bufferStartRow * tileHeight, 0, -dx + canvasWidth - bufferStartCol * tileWidth + screenOffsetX, +(-dy + screenOffsetY));
        if (bufferStartRow > 0)
            DrawUtil.drawImageRegion(g, backBuffer, bufferStartCol * tileWidth, 0, canvasWidth - bufferStartCol * tileWidth, bufferStartRow * tileHeight, 0, +(-dx + screenOffsetX), -dy + canvasHeight - bufferStartRow * tileHeight + screenOffsetY);
        DrawUtil.drawImageRegion(g, backBuffer, bufferStartCol * tileWidth, bufferStartRow * tileHeight, canvasWidth - bufferStartCol * tileWidth, canvasHeight - bufferStartRow * tileHeight, 0, +(-dx + screenOffsetX), +(-dy + screenOffsetY));

        if (hasOverlay) {
            // Modes 2 and 3 put overlayA, action 10, under the attribute tiles and overlayB,
            // action 11, over them; mode 1 instead draws the first actor of kind ending 85 in
            // depth order.
            if (overlayMode == 2 || overlayMode == 3) {
                overlayA.setAction(10, false, true);
                overlayA.draw(g, overlayX - scrollX + screenOffsetX, overlayY - scrollY + screenOffsetY);
            }
            else if (overlayMode == 1)
                for (int i = 0; i < drawOrder.length; i++) {
                    if (drawOrder[i] == -1)
                        break;
                    // Items with kindId%100 == 85 are drawn at a layer chosen by overlayMode, and
                    // the break limits this to the first one in draw order. During blackout, flash
                    // or darkening, only items that are not gates are drawn.
                    if (items[drawOrder[i]] != null && (!game.blackout && !game.slowFlag && !darkened || !items[drawOrder[i]].isGate()) && items[drawOrder[i]].kindId % 100 == 85) {
                        items[drawOrder[i]].draw(g, scrollX, scrollY);
                        break;
                    }
                }

            // This attribute pass runs only while an overlay is on. It draws every attrData cell
            // with a nonzero ending from backTileImages, whereas paint and drawTiles draw only
            // endings above 800 from tileImages.
            for (int j = row; j < row + rows; j++) {
                if (j >= gridRows[mapIndex])
                    break;
                for (int k = col; k < col + cols; k++) {
                    if (k >= gridCols[mapIndex])
                        break;
                    int idx = attrData[mapIndex][j][k];
                    int id = 0;
                    // idx encodes three parts. idx%1000 > 0 means a tile is present. idx%100000 is
                    // the key looked up in backTileIndexes. idx/100000 picks the transform from
                    // DrawUtil.tileTransforms. For example, 312045 uses key 12045 with tileTransforms[3].
                    if ((id = idx % 1000) > 0) {
                        id = indexOf(idx % 100000, backTileIndexes[mapIndex]);
                        DrawUtil.drawImage(g, backTileImages[id], k * tileWidth - scrollX + screenOffsetX, j * tileHeight - scrollY + screenOffsetY, Graphics.LEFT | Graphics.TOP, DrawUtil.tileTransforms[idx / 100000]);
                    }
                }
            }

            if (overlayMode == 2 || overlayMode == 3) {
                overlayB.setAction(11, false, true);
                overlayB.draw(g, overlayX - scrollX + screenOffsetX, overlayY - scrollY + screenOffsetY);
            }
        }


        EntityRecord[] records;
        if (blocksA != null) {
            records = blocksA[mapIndex];
            for (int k = 0; k < blockCountA[mapIndex]; k++) {
                // Tile records are skipped because enterMap handles them as buffer tiles; only
                // block-id records still not done are drawn here, at their bottom centre.
                if (!records[k].done && !isTileId(records[k].typeId) && isBlockId(records[k].typeId)) {
                    records[k].sprite.draw(g, records[k].x + records[k].width / 2 - scrollX + screenOffsetX, records[k].y + records[k].height - scrollY + screenOffsetY);
                }
            }
        }
        if (blocksB != null) {
            records = blocksB[mapIndex];
            for (int k = 0; k < blockCountB[mapIndex]; k++) {
                if (!records[k].done && !isTileId(records[k].typeId) && isBlockId(records[k].typeId)) {
                    records[k].sprite.draw(g, records[k].x + records[k].width / 2 - scrollX + screenOffsetX, records[k].y + records[k].height - scrollY + screenOffsetY);
                }
            }
        }

        // Blackout covers the screen in black and draws menu action 87 at the centre; the slow
        // flag fills with game.flashColor and darkening with backgroundColor. A later fill covers
        // an earlier one.
        if (game.blackout) {
            g.setColor(0);
            g.fillRect(0, 0, GameMain.screenWidth, GameMain.screenHeight);
            game.menuSprite.setAction(87, false, true);
            game.menuSprite.draw(g, GameMain.centerX, GameMain.centerY);
        }
        if (game.slowFlag) {
            g.setColor(game.flashColor);
            g.fillRect(0, 0, GameMain.screenWidth, GameMain.screenHeight);
        }
        if (darkened) {
            g.setColor(backgroundColor);
            g.fillRect(0, 0, GameMain.screenWidth, GameMain.screenHeight);
        }

        // With any fill on, the overlay part is drawn again above it. The else branch here covers
        // every mode other than 2 and 3, not only mode 1.
        if ((game.blackout || game.slowFlag || darkened) && hasOverlay) {
            if (overlayMode == 2 || overlayMode == 3) {
                overlayA.setAction(10, false, true);
                overlayA.draw(g, overlayX - scrollX + screenOffsetX, overlayY - scrollY + screenOffsetY);
            }
            else
                for (int i = 0; i < drawOrder.length; i++) {
                    if (drawOrder[i] == -1)
                        break;
                    if (items[drawOrder[i]] != null && (!game.blackout && !game.slowFlag && !darkened || !items[drawOrder[i]].isGate()) && items[drawOrder[i]].kindId % 100 == 85) {
                        items[drawOrder[i]].draw(g, scrollX, scrollY);
                        break;
                    }
                }
        }
        // In mode 3, or when locked, the first kind-85 actor is drawn before the others so they
        // overlap it; in unlocked mode 2 it is drawn after them instead.
        if (hasOverlay && (overlayMode == 3 || overlayLocked))
            for (int i = 0; i < drawOrder.length; i++) {
                if (drawOrder[i] == -1)
                    break;
                if (items[drawOrder[i]] != null && (!game.blackout && !game.slowFlag && !darkened || !items[drawOrder[i]].isGate()) && items[drawOrder[i]].kindId % 100 == 85) {
                    items[drawOrder[i]].draw(g, scrollX, scrollY);
                    break;
                }
            }


        // Every other actor is drawn in drawOrder, that is by rising posY, so actors lower on
        // screen cover higher ones. During a fill, gates are left out.
        for (int i = 0; i < drawOrder.length; i++) {
            if (drawOrder[i] == -1)
                break;
            if (items[drawOrder[i]] != null && (!game.blackout && !game.slowFlag && !darkened || !items[drawOrder[i]].isGate()) && items[drawOrder[i]].kindId % 100 != 85) {
                items[drawOrder[i]].draw(g, scrollX, scrollY);
            }
        }
        if (hasOverlay && overlayMode == 2 && !overlayLocked)
            for (int i = 0; i < drawOrder.length; i++) {
                if (drawOrder[i] == -1)
                    break;
                if (items[drawOrder[i]] != null && (!game.blackout && !game.slowFlag && !darkened || !items[drawOrder[i]].isGate()) && items[drawOrder[i]].kindId % 100 == 85) {
                    items[drawOrder[i]].draw(g, scrollX, scrollY);
                    break;
                }
            }


        // The front tile layer and frontBlocks are skipped entirely while any full-screen fill is
        // active.
        if (!game.blackout && !game.slowFlag && !darkened) {
            for (int j = row; j < row + rows; j++) {
                if (j >= gridRows[mapIndex])
                    break;
                for (int k = col; k < col + cols; k++) {
                    if (k >= gridCols[mapIndex])
                        break;
                    int idx = frontGrid[mapIndex][j][k];
                    int id = 0;
                    // Only front cells ending above 800 are drawn, from tileImages through
                    // bgTileIndexes, so they cover the actors.
                    if ((id = idx % 1000) > 800) {
                        id = indexOf(idx % 100000, bgTileIndexes);
                        DrawUtil.drawImage(g, tileImages[id], k * tileWidth - scrollX + screenOffsetX, j * tileHeight - scrollY + screenOffsetY, Graphics.LEFT | Graphics.TOP, DrawUtil.tileTransforms[idx / 100000]);
                    }
                }
            }

            if (frontBlocks != null) {
                records = frontBlocks[mapIndex];
                for (int k = 0; k < frontBlockCounts[mapIndex]; k++) {
                    // Front blocks are drawn without a done check, unlike the back blocks.
                    if (!isTileId(records[k].typeId) && isBlockId(records[k].typeId)) {
                        records[k].sprite.draw(g, records[k].x + records[k].width / 2 - scrollX + screenOffsetX, records[k].y + records[k].height - scrollY + screenOffsetY);
                    }
                }
            }
        }
        }
        catch (Exception e) {
            // An exception ends drawing for this frame only; the next call starts again from the
            // buffer.
            System.out.println("Exception: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Must run only after loadStage has completed: tileImages, blockPacks and unitPacks are
     * dereferenced outside the try, so a null array throws out of this method.
     */
    public final void unloadStage() {
        int index;
        for (index = 0; index < this.tileImages.length; ++index) {
            this.tileImages[index] = null;
        }

        this.tileImages = null;
        System.gc();
        // Uses stageId, which loadStage sets from levelIndex only once loading finishes, so this
        // walks the maps of the stage that was actually loaded even if levelIndex has changed
        // since.
        int stage = this.game.stageId;

        // The loop uses the mapIndex field as its counter, so afterwards mapIndex equals the room
        // count until enterMap sets it again.
        for (this.mapIndex = 0; this.mapIndex < this.stageMapIds[stage].length; ++this.mapIndex) {
            for (index = 0; index < this.blockCountA[this.mapIndex]; ++index) {
                this.blocksA[this.mapIndex][index] = null;
            }

            this.blocksA[this.mapIndex] = null;

            for (index = 0; index < this.blockCountB[this.mapIndex]; ++index) {
                this.blocksB[this.mapIndex][index] = null;
            }

            this.blocksB[this.mapIndex] = null;

            for (index = 0; index < this.cellEntryCounts[this.mapIndex]; ++index) {
                this.cellEntries[this.mapIndex][index] = null;
            }

            this.cellEntries[this.mapIndex] = null;

            for (index = 0; index < this.eventSpawnCounts[this.mapIndex]; ++index) {
                this.eventSpawns[this.mapIndex][index] = null;
            }

            this.eventSpawns[this.mapIndex] = null;

            for (index = 0; index < this.frontBlockCounts[this.mapIndex]; ++index) {
                this.frontBlocks[this.mapIndex][index] = null;
            }

            this.frontBlocks[this.mapIndex] = null;
        }

        this.blocksA = null;
        this.blocksB = null;
        this.cellEntries = null;
        this.eventSpawns = null;
        this.frontBlocks = null;

        // Block packs, then unit packs and the cursor, then the guide and portrait images are
        // dropped in turn, with a collection after each group.
        for (index = 0; index < this.blockPacks.length; ++index) {
            this.blockPacks[index] = null;
        }

        this.blockPacks = null;
        System.gc();

        for (index = 0; index < this.unitPacks.length; ++index) {
            this.unitPacks[index] = null;
        }

        this.unitPacks = null;
        this.cursorSprite = null;
        System.gc();
        this.game.guideImage = null;
        this.game.portraitImage = null;
        System.gc();
        // Stage numbers are levelIndex + 1. The screen pack is released only for stages 1, 2, 8
        // and 9; for the others effectImage and effectSprite stay loaded until loadStage replaces
        // them.
        if (this.game.levelIndex + 1 == 1 || this.game.levelIndex + 1 == 2 || this.game.levelIndex + 1 == 8
                || this.game.levelIndex + 1 == 9) {
            this.game.effectImage = null;
            GameMain.effectSprite = null;
            System.gc();
        }

        // Reload the logo sprites
        try {
            // The title and quest sprites that loadStage freed are loaded back from logo.anu and
            // quest.anu. A failure is printed and leaves the rest of them null.
            this.game.logoImage = GameCanvas.load(this.game.assetDir + "logo.anu", false, ImageLoader.getInstance());
            this.game.logoSprite = new FrameSprite(this.game.logoImage, 0, 0);
            this.game.titlePromptSprite = new FrameSprite(this.game.logoImage, 1, 0);
            this.game.titlePressSprite = new FrameSprite(this.game.logoImage, 2, 0);
            this.game.mainMenuSprite = new FrameSprite(this.game.logoImage, 3, 0);
            this.game.titleIntroSprite = new FrameSprite(this.game.logoImage, 15, 0);

            // Reload the quest sprites
            this.game.questImage = GameCanvas.load(this.game.assetDir + "quest.anu", false, ImageLoader.getInstance());
            this.game.questSprite = new FrameSprite(this.game.questImage, 0, 0);
            this.game.difficultyEasySprite = new FrameSprite(this.game.questImage, 19, 0);
            this.game.difficultyHardSprite = new FrameSprite(this.game.questImage, 20, 0);
            this.game.difficultyExtremeSprite = new FrameSprite(this.game.questImage, 21, 0);
            this.game.stageOverlaySprite = new FrameSprite(this.game.questImage, 0, 0);
            this.game.difficultyCursor = new FrameSprite(this.game.questImage, 38, 0);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Any exception is caught at the bottom, leaving the stage partly built and loadTarget short
     * of 100.
     */
    public final void loadStage() {
        try {
            // levelIndex picks the stage row in every table; game.stageId is set to it only near
            // the end, after the rooms have been read and entered.
            int stage = this.game.levelIndex;
            int mapCount = this.stageMapIds[stage].length;

            // Loading screen progress
            this.game.loadProgress = 0;
            // Each step sets loadProgress to the previous loadTarget and raises the target,
            // through 10, 20, 30, 40, 50, 60, 68, 80, 90 and 100; an exception leaves both at the
            // step it reached.
            this.game.loadTarget = 10;

            int index;
            // Set logo frames to null to unload
            this.game.logoImage = null;
            this.game.logoSprite = null;
            this.game.titlePromptSprite = null;
            this.game.titlePressSprite = null;
            this.game.mainMenuSprite = null;
            this.game.titleIntroSprite = null;
            System.gc();

            // Release the scene image
            this.game.sceneImage = null;
            this.game.sceneSprite = null;
            System.gc();

            // Set quest to null
            this.game.questImage = null;
            this.game.questSprite = null;
            this.game.difficultyEasySprite = null;
            this.game.difficultyHardSprite = null;
            this.game.difficultyExtremeSprite = null;
            this.game.stageOverlaySprite = null;
            this.game.difficultyCursor = null;
            System.gc();
            this.game.loadProgress = this.game.loadTarget;
            this.game.loadTarget = 20;

            this.game.loadProgress = this.game.loadTarget;
            this.game.loadTarget = 30;
            // Sized per stage; only positive ids are loaded, so zero entries leave null slots.
            this.blockPacks = new GameCanvas[this.blockPackIds[stage].length];

            for (index = 0; index < this.blockPackIds[stage].length; ++index) {
                if (this.blockPackIds[stage][index] > 0) {
                    String path = this.game.assetDir + "mp" + this.blockPackIds[stage][index] + ".anu";
                    this.blockPacks[index] = GameCanvas.load(path, false, ImageLoader.getInstance());
                }
            }

            this.unitPacks = new GameCanvas[this.unitPackIds[stage].length];

            for (index = 0; index < this.unitPackIds[stage].length; ++index) {
                // unitPackModes[stage] is read at the same indexes as unitPackIds[stage], so it must
                // be at least as long. Only entries with a count below 2 get a sprite pack; the
                // rest stay null.
                if (this.unitPackModes[stage][index] < 2) {
                    String path = this.game.assetDir + "mp" + this.unitPackIds[stage][index] + ".anu";
                    this.unitPacks[index] = GameCanvas.load(path, false, ImageLoader.getInstance());
                }
            }

            // Load cursor sprite
            this.cursorSprite = new FrameSprite(this.game.alertImage, 2, 0);
            this.game.loadProgress = this.game.loadTarget;
            this.game.loadTarget = 40;
            this.mapIndex = 0;
            // readStageData fills each room's row and enterMap reads it, so this allocation must
            // come first.
            this.routeStatesByMap = new int[mapCount][];
            // Each room starts with an empty saved-pickup row, so the restore loop in update does
            // nothing until the room has been left once.
            this.savedPickups = new EntityRecord[mapCount][0];
            this.busy = false;
            // Result counters for the stage summary start from zero for every new stage.
            this.game.areasExplored = 0;
            this.game.areaTotal = 0;
            this.game.enemiesKilled = 0;
            this.game.enemyTotal = 0;
            this.game.tornadoUses = 0;
            this.game.stormUses = 0;
            this.game.maxCombo = 0;
            this.game.resultExtra = 0;
            this.game.grade = 0;
            this.game.ratings = new int[5];
            this.scriptDoneIds = new int[20];
            // Outside easy mode the potion counts keep whatever values they already hold.
            if (this.game.difficulty == 0) {
                this.game.hpPotions = 2;
                this.game.mpPotions = 2;
            }

            this.game.clashIconOn = false;
            this.game.shockIconOn = false;
            this.game.tornadoIconOn = false;
            this.game.stormIconOn = false;
            // Clamp, door and battle-end state carried over from a previous stage is reset.
            this.clamped = false;
            this.doorsEnabled = true;
            this.battleEndPending = false;
            this.bgTileIndexes = null;
            // 100 zero slots; readStageData writes each new tile id into the first zero it finds.
            this.bgTileIndexes = new int[100];
            this.game.loadProgress = this.game.loadTarget;
            this.game.loadTarget = 50;
            this.blockCountA = null;
            this.blockCountB = null;
            this.cellEntryCounts = null;
            this.eventSpawnCounts = null;
            this.frontBlockCounts = null;
            // readStageData writes into these count arrays, and into routeStatesByMap, without
            // allocating them, so they must be created before it is called.
            this.blockCountA = new int[mapCount];
            this.blockCountB = new int[mapCount];
            this.cellEntryCounts = new int[mapCount];
            this.eventSpawnCounts = new int[mapCount];
            this.frontBlockCounts = new int[mapCount];
            this.roomVisited = null;
            this.roomVisited = new boolean[mapCount];
            this.placedRooms = null;
            this.placedRooms = new int[mapCount];
            this.roomCells = null;
            this.roomCells = new int[mapCount][4];
            // readStageData must run before buildMapGrid, whose tryLink reads doorSlots and
            // rewrites door records in cellEntries, and before tileImages is sized from the filled
            // list.
            this.readStageData();
            this.tileImages = new Image[this.bgTileIndexes.length];
            this.buildMapGrid();

            // Enter the first map
            this.enterMap((stage + 1) * 100 + 1);
            this.game.loadProgress = this.game.loadTarget;
            this.game.loadTarget = 60;
            this.game.resetCamera();
            // Hero start position per stage number; stages 1 and 3 start at a negative x, and any
            // other stage number leaves (0, 0).
            int heroX = 0;
            int heroY = 0;
            switch (stage + 1) {
                case 1:
                    heroX = -80;
                    heroY = 270;
                    break;
                case 2:
                    heroX = 60;
                    heroY = 250;
                    break;
                case 3:
                    heroX = -60;
                    heroY = 250;
                    break;
                case 4:
                    heroX = 60;
                    heroY = 260;
                    break;
                case 5:
                    heroX = 50;
                    heroY = 250;
                    break;
                case 6:
                    heroX = 80;
                    heroY = 250;
                    break;
                default:
                    break;
            }

            // As in the spawn code, the first two arguments are indexes: entry 0 of unitDefIds, id
            // 1, and entry 0 of the stage's unitPackIds row, 10001 in every row.
            this.hero.setup(0, 0, heroX, heroY);
            this.hero.state = 1;
            // The hero takes items slot 0, which addUnit never hands out and removeAllUnits never
            // clears, so it stays there for the whole stage.
            this.items[0] = this.hero;
            // centerCameraOn also repaints the whole back buffer for the new scroll position.
            this.centerCameraOn(this.hero);
            this.game.loadProgress = this.game.loadTarget;
            this.game.loadTarget = 68;
            // Seconds become milliseconds (90 gives 90000). The rage duration is applied only when
            // rage time remains; otherwise both are zero whatever savedRageDuration holds.
            if (this.game.savedRageRemaining > 0) {
                this.game.rageRemaining = 1000 * this.game.savedRageRemaining;
                this.game.rageDuration = 1000 * this.game.savedRageDuration;
                this.hero.raging = true;
            } else {
                this.game.rageRemaining = 0L;
                this.game.rageDuration = 0L;
                this.hero.raging = false;
            }

            this.game.loadProgress = this.game.loadTarget;
            this.game.loadTarget = 80;
            this.game.updateSkillIcons();
            this.game.loadProgress = this.game.loadTarget;
            this.game.loadTarget = 90;
            this.game.tutorialStep = 0;
            // unloadStage walks the rooms of stageId, so it is set only once the stage's data is
            // in place.
            this.game.stageId = this.game.levelIndex;
            // The screen effect pack is loaded for every stage, whereas unloadStage frees it only
            // for some stages.
            this.game.effectImage = GameCanvas.load(this.game.assetDir + "screen.anu", false, ImageLoader.getInstance());
            GameMain.effectSprite = new FrameSprite(this.game.effectImage, 0, 0);
            this.game.loadProgress = this.game.loadTarget;
            this.game.loadTarget = 100;
        } catch (Exception exception) {
            System.out.println("Exception: " + exception);
            exception.printStackTrace();
        }

    }

    /**
     * Reads every room of the current stage from its .dmp resource into the per-room arrays. Each
     * file holds, in order: a skipped short, width, height, then blocksA, blocksB and cellEntries
     * as a count and 20-byte records, the eventSpawns, walk-area and route counts, each route's
     * node count then each record count, the eventSpawns records, frontBlocks, the sheet ids and
     * sizes, the grid size and three int grids. Values are big-endian.
     */
    private void readStageData() {
        try {
            int stage = this.game.levelIndex;
            int mapCount = this.stageMapIds[stage].length;
            this.blocksA = null;
            this.blocksB = null;
            this.cellEntries = null;
            this.eventSpawns = null;
            this.frontBlocks = null;
            this.blocksA = new EntityRecord[mapCount][];
            this.blocksB = new EntityRecord[mapCount][];
            this.cellEntries = new EntityRecord[mapCount][];
            this.eventSpawns = new EntityRecord[mapCount][];
            this.frontBlocks = new EntityRecord[mapCount][];
            this.mapWidths = new int[mapCount];
            this.mapHeights = new int[mapCount];
            this.walkAreaCounts = new int[mapCount];
            this.routeCounts = new int[mapCount];
            this.routeNodeCounts = new int[mapCount][];
            this.routeRecordCounts = new int[mapCount][];
            this.doorSlots = new int[mapCount][12];
            // N rooms joined as a tree need N - 1 links, so 6 rooms give 5 pairs and 10 lanes, ids
            // 23001 to 23010. The shift binds looser than the minus, so the lane count is
            // (mapCount - 1) * 2.
            this.linkPairs = new int[mapCount - 1][2];
            this.laneIds = new int[mapCount - 1 << 1];
            this.lanes = new AnimData[mapCount - 1 << 1];

            int index;
            for (index = 0; index < this.laneIds.length; ++index) {
                this.laneIds[index] = index + 23001;
                this.lanes[index] = new AnimData();
                this.lanes[index].id = this.laneIds[index];
            }

            this.backImageIds = null;
            this.tileSheetIds = null;
            this.backImageIds = new int[mapCount];
            this.tileSheetIds = new int[mapCount];
            this.backCols = null;
            this.backRows = null;
            this.tileSheetCols = null;
            this.tileSheetRows = null;
            this.backCols = new int[mapCount];
            this.backRows = new int[mapCount];
            this.tileSheetCols = new int[mapCount];
            this.tileSheetRows = new int[mapCount];
            this.backCells = null;
            this.backTileIndexes = null;
            this.backCells = new int[mapCount][];
            this.backTileIndexes = new int[mapCount][];
            this.gridCols = null;
            this.gridRows = null;
            this.gridCols = new int[mapCount];
            this.gridRows = new int[mapCount];
            this.backGrid = null;
            this.attrData = null;
            this.frontGrid = null;
            this.backGrid = new int[mapCount][][];
            this.attrData = new int[mapCount][][];
            this.frontGrid = new int[mapCount][][];
            this.mapIndex = 0;

            int slot;
            int column;
            while (this.mapIndex < this.stageMapIds[stage].length) {
                this.currentMapId = this.stageMapIds[stage][this.mapIndex];
                String path;
                // Ids below 1000 get one leading zero, so room 101 is read from 0101.dmp under
                // assetDir.
                if (this.currentMapId < 1000) {
                    path = this.game.assetDir + "0" + this.currentMapId + ".dmp";
                } else {
                    path = this.game.assetDir + this.currentMapId + ".dmp";
                }

                // A missing resource gives a null stream, and the first read then throws into the
                // catch, which stops every later room as well.
                InputStream stream = this.getClass().getResourceAsStream(path);
                byte[] shortBuf = new byte[2];
                byte[] intBuf = new byte[4];
                // The first short of each file is read and not kept.
                stream.read(shortBuf);
                stream.read(shortBuf);
                // Width and height are the room's size in pixels; enterMap copies them into
                // boundsRight and boundsBottom.
                this.mapWidths[this.mapIndex] = readShort(shortBuf);
                stream.read(shortBuf);
                this.mapHeights[this.mapIndex] = readShort(shortBuf);
                stream.read(shortBuf);
                this.blockCountA[this.mapIndex] = readShort(shortBuf);
                this.blocksA[this.mapIndex] = null;
                this.blocksA[this.mapIndex] = new EntityRecord[this.blockCountA[this.mapIndex]];

                for (index = 0; index < this.blockCountA[this.mapIndex]; ++index) {
                    this.blocksA[this.mapIndex][index] = null;
                    this.blocksA[this.mapIndex][index] = new EntityRecord();
                    stream.read(shortBuf);
                    this.blocksA[this.mapIndex][index].typeId = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.blocksA[this.mapIndex][index].x = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.blocksA[this.mapIndex][index].y = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.blocksA[this.mapIndex][index].width = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.blocksA[this.mapIndex][index].height = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.blocksA[this.mapIndex][index].transform = readShort(shortBuf);
                    // code and tag are four bytes each, the six fields before them two bytes each.
                    stream.read(intBuf);
                    this.blocksA[this.mapIndex][index].code = readInt(intBuf);
                    stream.read(intBuf);
                    this.blocksA[this.mapIndex][index].tag = readInt(intBuf);
                    // Collect each distinct tile id into the first free slot
                    if (isTileId(this.blocksA[this.mapIndex][index].typeId)
                            && this.blocksA[this.mapIndex][index].typeId % 1000 > 800) {
                        // The scan stops at the id if it is already present or at the first zero
                        // slot. Once all 100 slots hold other ids, a new id is not stored and
                        // later lookups for it return -1.
                        for (slot = 0; slot < this.bgTileIndexes.length; ++slot) {
                            if (this.bgTileIndexes[slot] == this.blocksA[this.mapIndex][index].typeId) {
                                break;
                            }

                            if (this.bgTileIndexes[slot] == 0) {
                                this.bgTileIndexes[slot] = this.blocksA[this.mapIndex][index].typeId;
                                break;
                            }
                        }
                    }
                }

                // blocksB follows with the same 20-byte record layout and the same tile
                // collection.
                stream.read(shortBuf);
                this.blockCountB[this.mapIndex] = readShort(shortBuf);
                this.blocksB[this.mapIndex] = null;
                this.blocksB[this.mapIndex] = new EntityRecord[this.blockCountB[this.mapIndex]];

                for (index = 0; index < this.blockCountB[this.mapIndex]; ++index) {
                    this.blocksB[this.mapIndex][index] = null;
                    this.blocksB[this.mapIndex][index] = new EntityRecord();
                    stream.read(shortBuf);
                    this.blocksB[this.mapIndex][index].typeId = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.blocksB[this.mapIndex][index].x = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.blocksB[this.mapIndex][index].y = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.blocksB[this.mapIndex][index].width = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.blocksB[this.mapIndex][index].height = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.blocksB[this.mapIndex][index].transform = readShort(shortBuf);
                    stream.read(intBuf);
                    this.blocksB[this.mapIndex][index].code = readInt(intBuf);
                    stream.read(intBuf);
                    this.blocksB[this.mapIndex][index].tag = readInt(intBuf);
                    if (isTileId(this.blocksB[this.mapIndex][index].typeId)
                            && this.blocksB[this.mapIndex][index].typeId % 1000 > 800) {
                        for (slot = 0; slot < this.bgTileIndexes.length; ++slot) {
                            if (this.bgTileIndexes[slot] == this.blocksB[this.mapIndex][index].typeId) {
                                break;
                            }

                            if (this.bgTileIndexes[slot] == 0) {
                                this.bgTileIndexes[slot] = this.blocksB[this.mapIndex][index].typeId;
                                break;
                            }
                        }
                    }
                }

                // cellEntries follow; door records among them also register their slot in
                // doorSlots.
                stream.read(shortBuf);
                this.cellEntryCounts[this.mapIndex] = readShort(shortBuf);
                this.cellEntries[this.mapIndex] = null;
                this.cellEntries[this.mapIndex] = new EntityRecord[this.cellEntryCounts[this.mapIndex]];

                for (index = 0; index < this.cellEntryCounts[this.mapIndex]; ++index) {
                    this.cellEntries[this.mapIndex][index] = null;
                    this.cellEntries[this.mapIndex][index] = new EntityRecord();
                    stream.read(shortBuf);
                    this.cellEntries[this.mapIndex][index].typeId = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.cellEntries[this.mapIndex][index].x = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.cellEntries[this.mapIndex][index].y = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.cellEntries[this.mapIndex][index].width = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.cellEntries[this.mapIndex][index].height = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.cellEntries[this.mapIndex][index].transform = readShort(shortBuf);
                    stream.read(intBuf);
                    this.cellEntries[this.mapIndex][index].code = readInt(intBuf);
                    stream.read(intBuf);
                    this.cellEntries[this.mapIndex][index].tag = readInt(intBuf);
                    if (isDoorId(this.cellEntries[this.mapIndex][index].typeId)) {
                        // code is a 1-based slot number from 1 to 12 and the slot stores that
                        // same number. A value outside that range throws and aborts the rest of
                        // the load.
                        this.doorSlots[this.mapIndex][this.cellEntries[this.mapIndex][index].code - 1] = this.cellEntries[this.mapIndex][index].code;
                    }
                }

                stream.read(shortBuf);
                this.eventSpawnCounts[this.mapIndex] = readShort(shortBuf);
                stream.read(shortBuf);
                this.walkAreaCounts[this.mapIndex] = readShort(shortBuf);
                stream.read(shortBuf);
                this.routeCounts[this.mapIndex] = readShort(shortBuf);
                this.routeNodeCounts[this.mapIndex] = new int[this.routeCounts[this.mapIndex]];

                // All routes' node counts come first, then all their record counts, not interleaved
                // pairs.
                for (index = 0; index < this.routeCounts[this.mapIndex]; ++index) {
                    stream.read(shortBuf);
                    this.routeNodeCounts[this.mapIndex][index] = readShort(shortBuf);
                }

                this.routeRecordCounts[this.mapIndex] = new int[this.routeCounts[this.mapIndex]];

                for (index = 0; index < this.routeCounts[this.mapIndex]; ++index) {
                    stream.read(shortBuf);
                    this.routeRecordCounts[this.mapIndex][index] = readShort(shortBuf);
                }

                // One state per route; routeStatesByMap itself is allocated by loadStage.
                this.routeStatesByMap[this.mapIndex] = new int[this.routeCounts[this.mapIndex]];
                this.eventSpawns[this.mapIndex] = null;
                this.eventSpawns[this.mapIndex] = new EntityRecord[this.eventSpawnCounts[this.mapIndex]];

                for (index = 0; index < this.eventSpawnCounts[this.mapIndex]; ++index) {
                    this.eventSpawns[this.mapIndex][index] = null;
                    this.eventSpawns[this.mapIndex][index] = new EntityRecord();
                    stream.read(shortBuf);
                    this.eventSpawns[this.mapIndex][index].typeId = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.eventSpawns[this.mapIndex][index].x = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.eventSpawns[this.mapIndex][index].y = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.eventSpawns[this.mapIndex][index].width = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.eventSpawns[this.mapIndex][index].height = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.eventSpawns[this.mapIndex][index].transform = readShort(shortBuf);
                    stream.read(intBuf);
                    this.eventSpawns[this.mapIndex][index].code = readInt(intBuf);
                    stream.read(intBuf);
                    this.eventSpawns[this.mapIndex][index].tag = readInt(intBuf);
                }

                stream.read(shortBuf);
                this.frontBlockCounts[this.mapIndex] = readShort(shortBuf);
                this.frontBlocks[this.mapIndex] = null;
                this.frontBlocks[this.mapIndex] = new EntityRecord[this.frontBlockCounts[this.mapIndex]];
                for (index = 0; index < this.frontBlockCounts[this.mapIndex]; ++index) {
                    this.frontBlocks[this.mapIndex][index] = null;
                    this.frontBlocks[this.mapIndex][index] = new EntityRecord();
                    stream.read(shortBuf);
                    this.frontBlocks[this.mapIndex][index].typeId = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.frontBlocks[this.mapIndex][index].x = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.frontBlocks[this.mapIndex][index].y = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.frontBlocks[this.mapIndex][index].width = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.frontBlocks[this.mapIndex][index].height = readShort(shortBuf);
                    stream.read(shortBuf);
                    this.frontBlocks[this.mapIndex][index].transform = readShort(shortBuf);
                    stream.read(intBuf);
                    this.frontBlocks[this.mapIndex][index].code = readInt(intBuf);
                    stream.read(intBuf);
                    this.frontBlocks[this.mapIndex][index].tag = readInt(intBuf);
                    if (isTileId(this.frontBlocks[this.mapIndex][index].typeId)
                            && this.frontBlocks[this.mapIndex][index].typeId % 1000 > 800) {
                        for (slot = 0; slot < this.bgTileIndexes.length; ++slot) {
                            if (this.bgTileIndexes[slot] == this.frontBlocks[this.mapIndex][index].typeId) {
                                break;
                            }

                            if (this.bgTileIndexes[slot] == 0) {
                                this.bgTileIndexes[slot] = this.frontBlocks[this.mapIndex][index].typeId;
                                break;
                            }
                        }
                    }
                }

                System.out.println("");
                stream.read(shortBuf);
                // Sheet ids and sizes for the backdrop and for the second tile sheet follow the
                // front blocks.
                this.backImageIds[this.mapIndex] = readShort(shortBuf);
                stream.read(shortBuf);
                this.tileSheetIds[this.mapIndex] = readShort(shortBuf);
                stream.read(shortBuf);
                this.backCols[this.mapIndex] = readShort(shortBuf);
                stream.read(shortBuf);
                this.backRows[this.mapIndex] = readShort(shortBuf);
                this.backCells[this.mapIndex] = null;
                this.backCells[this.mapIndex] = new int[this.backCols[this.mapIndex] * this.backRows[this.mapIndex]];

                for (index = 0; index < this.backCells[this.mapIndex].length; ++index) {
                    // Ids run on from the sheet id, so sheet 5 cut into 3 by 2 gives ids 5 to 10,
                    // and a backGrid key of 7 finds index 2.
                    this.backCells[this.mapIndex][index] = this.backImageIds[this.mapIndex] + index;
                }

                stream.read(shortBuf);
                this.tileSheetCols[this.mapIndex] = readShort(shortBuf);
                stream.read(shortBuf);
                this.tileSheetRows[this.mapIndex] = readShort(shortBuf);
                this.backTileIndexes[this.mapIndex] = null;
                // Sized by the two shorts just read and filled the same way, counting up from
                // tileSheetIds.
                this.backTileIndexes[this.mapIndex] = new int[this.tileSheetCols[this.mapIndex]
                        * this.tileSheetRows[this.mapIndex]];

                for (index = 0; index < this.backTileIndexes[this.mapIndex].length; ++index) {
                    this.backTileIndexes[this.mapIndex][index] = this.tileSheetIds[this.mapIndex] + index;
                }

                // The grid size in tiles comes last before the three grids themselves.
                stream.read(shortBuf);
                this.gridCols[this.mapIndex] = readShort(shortBuf);
                stream.read(shortBuf);
                this.gridRows[this.mapIndex] = readShort(shortBuf);
                this.backGrid[this.mapIndex] = null;
                // Each of the three grids is gridRows rows of gridCols four-byte ints, stored
                // row by row and back to back in the file.
                this.backGrid[this.mapIndex] = new int[this.gridRows[this.mapIndex]][this.gridCols[this.mapIndex]];

                for (index = 0; index < this.gridRows[this.mapIndex]; ++index) {
                    for (column = 0; column < this.gridCols[this.mapIndex]; ++column) {
                        stream.read(intBuf);
                        this.backGrid[this.mapIndex][index][column] = readInt(intBuf);
                    }
                }

                this.attrData[this.mapIndex] = null;
                this.attrData[this.mapIndex] = new int[this.gridRows[this.mapIndex]][this.gridCols[this.mapIndex]];

                for (index = 0; index < this.gridRows[this.mapIndex]; ++index) {
                    for (column = 0; column < this.gridCols[this.mapIndex]; ++column) {
                        stream.read(intBuf);
                        this.attrData[this.mapIndex][index][column] = readInt(intBuf);
                    }
                }

                this.frontGrid[this.mapIndex] = null;
                this.frontGrid[this.mapIndex] = new int[this.gridRows[this.mapIndex]][this.gridCols[this.mapIndex]];

                for (index = 0; index < this.gridRows[this.mapIndex]; ++index) {
                    for (column = 0; column < this.gridCols[this.mapIndex]; ++column) {
                        stream.read(intBuf);
                        this.frontGrid[this.mapIndex][index][column] = readInt(intBuf);
                    }
                }

                stream.close();
                // Reset for each room, so the first enterMap of the stage loads the backdrop sheet
                // whenever its id is nonzero.
                this.loadedBackId = 0;
                this.scanY = 0;
                ++this.mapIndex;
            }
        } catch (Exception exception) {
            System.out.println("Exception: " + exception);
            exception.printStackTrace();
        }

    }

    /**
     * 进入地图：加载地图资源，初始化地块与路线
     */
    private void enterMap(int mapConfigId) {
        // 先根据id确定地图序号
        int stage = game.levelIndex;
        for (int i = 0; i < stageMapIds[stage].length; i++) {
            if (stageMapIds[stage][i] == mapConfigId) {
                mapIndex = i;
                break;
            }
        }
        // If the id is not in the stage row, mapIndex keeps its old value while currentMapId still
        // changes.
        currentMapId = mapConfigId;
        System.out.println("mapId = " + this.currentMapId);
        // Map 102 drops the sprites of the first row of unitPackIds, replaces unitPackIds with a
        // single row of four ids, and loads mp<id>.anu for each into slots 0 to 3.
        if (currentMapId == 102) {
            for (int i = 0; i < unitPackIds[0].length; i++) {
                System.out.println("roleImageLibs[" + i + "] = " + unitPacks[i]);
                unitPacks[i] = null;
                System.out.println("roleImageLibs[i][" + i + "] = " + unitPacks[i]);
            }
            // From here on unitPackIds has a single row, and its four ids are loaded into
            // unitPacks slots 0 to 3, the slots the loop above cleared.
            unitPackIds = new int[][]{{10101, 10121, 10501, 10521}};
            for (int i = 0; i < 4; i++) {
                String mp1 = game.assetDir + "mp" + unitPackIds[0][i] + ".anu";
                try {
                    unitPacks[i] = GameCanvas.load(mp1, false, ImageLoader.getInstance());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursorSprite = new FrameSprite(game.alertImage, 2, 0);
        }

        if (currentMapId == 104) {
            for (int i = 0; i < unitPackIds[0].length; i++) {
                System.out.println("roleImageLibs[" + i + "] = " + unitPacks[i]);
                unitPacks[i] = null;
                System.out.println("roleImageLibs[i][" + i + "] = " + unitPacks[i]);
            }
            // Only slot 0 is loaded again, now with pack 10811; slots cleared by the loop and not
            // reloaded stay null.
            unitPackIds[0][0] = 10811;
            String mp1 = game.assetDir + "mp" + unitPackIds[0][0] + ".anu";
            try {
                unitPacks[0] = GameCanvas.load(mp1, false, ImageLoader.getInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
            cursorSprite = new FrameSprite(game.alertImage, 2, 0);
        }

        if (currentMapId == 505) {
            // Every pack except 10121 is cleared; then the first id of row 4 becomes 10801 and its
            // pack is loaded into slot 0.
            for (int i = 0; i < unitPackIds[stage].length; i++) {
                if (unitPackIds[stage][i] != 10121) {
                    unitPacks[i] = null;
                }

            }
            unitPackIds[4][0] = 10801;
            String mp1 = game.assetDir + "mp" + unitPackIds[4][0] + ".anu";
            try {
                unitPacks[0] = GameCanvas.load(mp1, false, ImageLoader.getInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
            cursorSprite = new FrameSprite(game.alertImage, 2, 0);
        }

        // The backdrop sheet is cut again only when this room uses a different sheet from the one
        // already loaded.
        if (backImageIds[mapIndex] != loadedBackId) {
            try {
                backImages = null;
                System.gc();
                // 图片编号补零到5位
                String mp1 = "";
                if (backImageIds[mapIndex] < 10)
                    mp1 = "0000";
                else if (backImageIds[mapIndex] >= 10 && backImageIds[mapIndex] < 100)
                    mp1 = "000";
                else if (backImageIds[mapIndex] >= 100 && backImageIds[mapIndex] < 1000)
                    mp1 = "00";
                else if (backImageIds[mapIndex] >= 1000 && backImageIds[mapIndex] < 10000)
                    mp1 = "0";
                // Sheet id 42 gives mp00042.png; ids of 10000 and more get no padding.
                Image bmp = Image.createImage(game.assetDir + "mp" + mp1 + backImageIds[mapIndex] + ".png");
                backImages = new Image[backCells[mapIndex].length];

                // The sheet is cut row by row into tile-sized images at index row * backCols +
                // column, which matches the consecutive ids in backCells.
                for (int i2 = 0; i2 < backRows[mapIndex]; i2++)
                    for (int j2 = 0; j2 < backCols[mapIndex]; j2++)
                        backImages[i2 * backCols[mapIndex] + j2] = Image.createImage(bmp, j2 * tileWidth, i2 * tileHeight,
                                tileWidth, tileHeight, 0);
                System.gc();
            } catch (Exception ex) {
                // If the sheet fails to load, backImages stays null, yet loadedBackId is still
                // updated below, so the same id is not tried again on the next entry.
                System.out.println("Exception: " + ex);
                ex.printStackTrace();
                System.out.println("当前场景无背景");
            }
            loadedBackId = backImageIds[mapIndex];
        }

        // A nonzero tileSheetIds is the id of a second sheet, cut into tileSheetRows rows of tileSheetCols
        // cells. Unlike the background it is reloaded on every entry.
        if (tileSheetIds[mapIndex] != 0) {
            try {
                backTileImages = null;

                System.gc();
                String mp1 = "";
                if (tileSheetIds[mapIndex] < 10)
                    mp1 = "0000";
                else if (tileSheetIds[mapIndex] >= 10 && tileSheetIds[mapIndex] < 100)
                    mp1 = "000";
                else if (tileSheetIds[mapIndex] >= 100 && tileSheetIds[mapIndex] < 1000)
                    mp1 = "00";
                else if (tileSheetIds[mapIndex] >= 1000 && tileSheetIds[mapIndex] < 10000)
                    mp1 = "0";
                Image bmp = Image.createImage(game.assetDir + "mp" + mp1 + tileSheetIds[mapIndex] + ".png");
                backTileImages = new Image[backTileIndexes[mapIndex].length];

                for (int i2 = 0; i2 < tileSheetRows[mapIndex]; i2++)
                    for (int j2 = 0; j2 < tileSheetCols[mapIndex]; j2++)
                        backTileImages[i2 * tileSheetCols[mapIndex] + j2] = Image.createImage(bmp, j2 * tileWidth, i2 * tileHeight,
                                tileWidth, tileHeight, 0);
                System.gc();
            } catch (Exception ex) {
                System.out.println("Exception: " + ex);
                ex.printStackTrace();
            }
            loadedBackId = backImageIds[mapIndex];
        }

        // Both are the stored arrays themselves, so route states and the done marks on pickup
        // records change in place and are still there on the next visit.
        routeStates = routeStatesByMap[mapIndex];
        roomPickups = savedPickups[mapIndex];

        // Read by stage and room index, so backdropFlags rows must be at least as long as the
        // stageMapIds rows.
        if (backdropFlags[stage][mapIndex] > 0)
            hasBackdrop = true;
        else
            hasBackdrop = false;

        System.out.println("EnterMap Run Fine 01");
        // The minimap is rebuilt before roomVisited is set for this entry, with the current room
        // marked through currentMapId.
        buildMapImage();
        System.out.println("小地图准备完毕");
        loaded = true;
        dirtyA = false;
        needsCheck = false;
        busy = false;
        // -1 means no route has started an event yet; isBlocked sets it to the index of the route
        // that did.
        game.pendingTrigger = -1;
        System.out.println("EnterMap Run Fine 02");
        // Every record of the map starts not done, so update spawns all but those marked done below
        // after entry.
        for (int i = 0; i < blockCountA[mapIndex]; i++)
            blocksA[mapIndex][i].done = false;
        for (int i = 0; i < blockCountB[mapIndex]; i++)
            blocksB[mapIndex][i].done = false;
        for (int i = 0; i < cellEntryCounts[mapIndex]; i++)
            cellEntries[mapIndex][i].done = false;
        for (int i = 0; i < eventSpawnCounts[mapIndex]; i++)
            eventSpawns[mapIndex][i].done = false;
        for (int i = 0; i < frontBlockCounts[mapIndex]; i++)
            frontBlocks[mapIndex][i].done = false;
        // The room's size becomes the camera and drop limits.
        boundsRight = mapWidths[mapIndex];
        boundsBottom = mapHeights[mapIndex];

        for (int i = 0; i < blockCountA[mapIndex]; i++) {
            // Tile records get their tileImages index. Without a backdrop they are painted into
            // the back buffer at their top-left, anchor 20 being Graphics.TOP | Graphics.LEFT, and
            // marked done so update and draw skip them.
            if (isTileId(blocksA[mapIndex][i].typeId)) {
                blocksA[mapIndex][i].imageIndex = indexOf(blocksA[mapIndex][i].typeId, bgTileIndexes);
                if (!hasBackdrop) {
                    DrawUtil.drawImage(backBuffer.getGraphics(), tileImages[blocksA[mapIndex][i].imageIndex], (blocksA[mapIndex][i].x), (blocksA[mapIndex][i].y), 20, DrawUtil.tileTransforms[blocksA[mapIndex][i].transform]);
                    blocksA[mapIndex][i].done = true;
                }
            } else if (isBlockId(blocksA[mapIndex][i].typeId)) {
                // The group id strips the last-digit offset and 50: typeId 12063 gives 12063 - 2 -
                // 50 = 12011. The group is then looked up in blockPackIds for the sprite pack, and
                // the sprite loops action tag - 1.
                int groupId = blocksA[mapIndex][i].typeId - ((blocksA[mapIndex][i].typeId - 1) % 10) - 50;
                blocksA[mapIndex][i].imageIndex = indexOf(groupId, blockPackIds[game.levelIndex]);
                blocksA[mapIndex][i].sprite = new FrameSprite(blockPacks[blocksA[mapIndex][i].imageIndex], 0, 0);
                blocksA[mapIndex][i].sprite.setAction(blocksA[mapIndex][i].tag - 1, true, true);
            }
        }
        for (int i = 0; i < blockCountB[mapIndex]; i++) {
            if (isTileId(blocksB[mapIndex][i].typeId)) {
                blocksB[mapIndex][i].imageIndex = indexOf(blocksB[mapIndex][i].typeId, bgTileIndexes);
                if (!hasBackdrop) {
                    DrawUtil.drawImage(backBuffer.getGraphics(), tileImages[blocksB[mapIndex][i].imageIndex], (blocksB[mapIndex][i].x), (blocksB[mapIndex][i].y), 20, DrawUtil.tileTransforms[blocksB[mapIndex][i].transform]);
                    blocksB[mapIndex][i].done = true;
                }
            } else if (isBlockId(blocksB[mapIndex][i].typeId)) {
                int groupId = blocksB[mapIndex][i].typeId - ((blocksB[mapIndex][i].typeId - 1) % 10) - 50;
                blocksB[mapIndex][i].imageIndex = indexOf(groupId, blockPackIds[game.levelIndex]);
                blocksB[mapIndex][i].sprite = new FrameSprite(blockPacks[blocksB[mapIndex][i].imageIndex], 0, 0);
                blocksB[mapIndex][i].sprite.setAction(blocksB[mapIndex][i].tag - 1, true, true);
            }
        }

        System.out.println("EnterMap Run Fine 03");
        // The map's eventSpawns is one flat list read in a fixed order: the walk areas first, then
        // for each route its start, end, nodes and records. With 2 walk areas and one route of 3
        // nodes and 1 record, it must hold 8 entries.
        int idx = 0;
        walkAreas = null;
        walkAreas = new EntityRecord[walkAreaCounts[mapIndex]];
        for (int j = 0; j < walkAreaCounts[mapIndex]; j++) {
            walkAreas[j] = null;
            walkAreas[j] = eventSpawns[mapIndex][idx++];
        }
        routes = null;
        routes = new Route[routeCounts[mapIndex]];
        for (int j = 0; j < routeCounts[mapIndex]; j++) {
            routes[j] = null;
            routes[j] = new Route();
            routes[j].start = eventSpawns[mapIndex][idx++];
            routes[j].end = eventSpawns[mapIndex][idx++];
            routes[j].nodes = new RouteNode[routeNodeCounts[mapIndex][j]];
            for (int p = 0; p < routeNodeCounts[mapIndex][j]; p++) {
                EntityRecord nodeRecord = eventSpawns[mapIndex][idx++];
                // Each node is a new RouteNode built from the rule whose key equals the record's
                // code, then given the record's rectangle as its spawn area. A code missing from
                // codes gives index -1.
                routes[j].nodes[p] = new RouteNode(rules[indexOf(nodeRecord.code, codes)]);
                routes[j].nodes[p].left = nodeRecord.x;
                routes[j].nodes[p].top = nodeRecord.y;
                routes[j].nodes[p].width = nodeRecord.width;
                routes[j].nodes[p].height = nodeRecord.height;
            }
            // A route's records come last in its run; isBlocked starts the event named by the code
            // of the first one.
            routes[j].records = new EntityRecord[routeRecordCounts[mapIndex][j]];
            for (int p = 0; p < routeRecordCounts[mapIndex][j]; p++) {
                routes[j].records[p] = eventSpawns[mapIndex][idx++];
            }
            // Each route's initial state comes from this map's routeStates, so routeStates needs one value
            // per route.
            routes[j].state = routeStates[j];
        }
        System.out.println("EnterMap Run Fine 04");
        for (int j = 0; j < cellEntryCounts[mapIndex]; j++) {
            // A special entry starts done (not spawned again) only when a route starting at the same tag has state
            // 3.
            if (isUnitId(cellEntries[mapIndex][j].typeId)) {
                // codeIndex becomes the unit's index in unitDefIds, which update passes to setup.
                cellEntries[mapIndex][j].codeIndex = indexOf(cellEntries[mapIndex][j].code, unitDefIds);
                for (int p = 0; p < routes.length; p++) {
                    if (routes[p].start.tag == cellEntries[mapIndex][j].tag) {
                        if (routes[p].state == 3) {
                            cellEntries[mapIndex][j].done = true;
                            break;
                        }
                    }
                }
            } else if (isSpawnId(cellEntries[mapIndex][j].typeId)) {
                // Pickups store their pack index in pickupPackIds and their drop-table index in
                // dropDefIds.
                cellEntries[mapIndex][j].imageIndex = indexOf(cellEntries[mapIndex][j].typeId, pickupPackIds);
                cellEntries[mapIndex][j].codeIndex = indexOf(cellEntries[mapIndex][j].code, dropDefIds);
                // roomVisited is set only at the end of entry, so spawn entries stay pending on
                // the first visit and are done on later ones.
                if (roomVisited[mapIndex])
                    cellEntries[mapIndex][j].done = true;
            } else if (isDoorId(cellEntries[mapIndex][j].typeId)) {
                cellEntries[mapIndex][j].imageIndex = indexOf(cellEntries[mapIndex][j].typeId, doorPackIds);
                // Door entries with a code above 23000 stay pending and are linked to laneIds.
                // Lower codes are done at once.
                if (cellEntries[mapIndex][j].code > 23000)
                    cellEntries[mapIndex][j].codeIndex = indexOf(cellEntries[mapIndex][j].code, laneIds);
                else
                    cellEntries[mapIndex][j].done = true;
            }
        }
        System.out.println("EnterMap Run Fine 05");
        // Front records get the same image set-up as the back blocks, but their done flags stay
        // false.
        for (int j = 0; j < frontBlockCounts[mapIndex]; j++) {
            if (isTileId(frontBlocks[mapIndex][j].typeId)) {
                frontBlocks[mapIndex][j].imageIndex = indexOf(frontBlocks[mapIndex][j].typeId, bgTileIndexes);
            } else if (isBlockId(frontBlocks[mapIndex][j].typeId)) {
                int groupId = frontBlocks[mapIndex][j].typeId - ((frontBlocks[mapIndex][j].typeId - 1) % 10) - 50;
                frontBlocks[mapIndex][j].imageIndex = indexOf(groupId, blockPackIds[game.levelIndex]);
                frontBlocks[mapIndex][j].sprite = new FrameSprite(blockPacks[frontBlocks[mapIndex][j].imageIndex], 0, 0);
                frontBlocks[mapIndex][j].sprite.setAction(frontBlocks[mapIndex][j].tag - 1, true, true);
            }
        }
        roomVisited[mapIndex] = true;
        hasOverlay = false;
        // The back buffer is cleared to black last; the camera call that follows entry,
        // centerCameraOn in loadStage and in the exit path of isBlocked, repaints it.
        Graphics g;
        (g = backBuffer.getGraphics()).setColor(0);
        g.fillRect(0, 0, canvasWidth, canvasHeight);
    }

    /**
     * 重新整理地图数据，形成二维地图
     */
    private void buildMapGrid() {
        // Lays out the stage's rooms on a grid: main rooms form a chain through tryLink, side
        // rooms are shuffled and attached to random anchors, and the used part is copied into
        // roomGrid with each room listed in placedRooms and roomCells.
        int stage = game.levelIndex;

        int mainCount = 0;
        int sideCount = 0;
        int mainPos = 0;
        int sidePos = 0;

        // Main rooms are counted from the start of the row up to the first id ending above 50. In
        // row 0, 101 to 104 are main and 151 and 152 are side, so mainCount is 4 and sideCount 2.
        for (int i = 0; i < stageMapIds[stage].length; i++)
            if (stageMapIds[stage][i] % 100 <= 50)
                mainCount++;
            else
                break;
        sideCount = stageMapIds[stage].length - mainCount;
        mainRooms = new int[mainCount];
        sideRooms = new int[sideCount];
        for (int j = 0; j < stageMapIds[stage].length; j++)
            if (stageMapIds[stage][j] % 100 < 51)
                mainRooms[mainPos++] = stageMapIds[stage][j];
            else
                sideRooms[sidePos++] = stageMapIds[stage][j];
        // For 6 rooms the grid is 11 by 11 and the first room sits at row 5, column 5.
        layoutGrid = new int[(mainCount + sideCount << 1) - 1][(mainCount + sideCount << 1) - 1];

        // 起始地块放在二维数组中心
        int startId = stageMapIds[stage][0];
        gridRow = mainCount + sideCount - 1;
        gridCol = mainCount + sideCount - 1;
        layoutGrid[gridRow][gridCol] = startId;

        int lastMain = mainRooms.length - 1;
        // Each main room is joined to the next in list order and placed in the cell beside it in
        // the chosen direction, so the main rooms form one chain. With a single main room lastMain
        // is 0 and nothing is linked.
        for (int i = 0; i != lastMain; i++) {
            tryLink(mainRooms[i], mainRooms[i + 1]);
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
            layoutGrid[gridRow][gridCol] = mainRooms[i + 1];
        }

        // 其余地块随机打乱后，依次接到已放置的地块上
        if (sideRooms.length > 0) {
            int[] shuffled = new int[sideRooms.length];
            int i = 0;
            while (i < sideRooms.length) {
                // Side rooms are taken in random order: a random start index walks up or down,
                // wrapping, to the next entry not yet taken, and taken entries are set to 0.
                int pick = DrawUtil.randomInt(0, sideRooms.length - 1);
                int stepDir = DrawUtil.randomInt(1, 2);
                while (true) {
                    if (sideRooms[pick] > 0) {
                        shuffled[i] = sideRooms[pick];
                        sideRooms[pick] = 0;
                        i++;
                        break;
                    }
                    if (stepDir == 1) {
                        pick++;
                        if (pick > sideRooms.length - 1)
                            pick = 0;
                    } else {
                        pick--;
                        if (pick < 0)
                            pick = sideRooms.length - 1;
                    }
                }
            }

            // Anchors start as the first mainCount - 1 rooms of the row, that is every main room
            // but the last, so no side room joins the last main room directly. Placed side rooms
            // are appended and can anchor later ones.
            int[] anchors = new int[stageMapIds[stage].length];
            int anchorCount = 0;
            for (int j = 0; j < mainRooms.length - 1; j++)
                anchors[anchorCount++] = stageMapIds[stage][j];
            anchorCount = mainRooms.length - 1;
            for (i = 0; i < shuffled.length; i++) {
                int anchor = DrawUtil.randomInt(0, anchorCount - 1);//从[0 --- anchorCount - 1]
                int stepDir = DrawUtil.randomInt(1, 2);
                int tried = 1;
                while (true) {
                    boolean found = false;
                    gridRow = 0;
                    gridCol = 0;
                    // Finds the anchor's cell by scanning the grid, leaving gridRow and gridCol on
                    // it for tryLink.
                    while (gridRow < (mainCount + sideCount - 1 << 1) - 1) {
                        while (gridCol < (mainCount + sideCount - 1 << 1) - 1) {
                            if (layoutGrid[gridRow][gridCol] == anchors[anchor]) {
                                found = true;
                                break;
                            }
                            gridCol++;
                        }
                        if (found == true)
                            break;
                        gridCol = 0;
                        gridRow++;
                    }

                    // On a failed link the next anchor is tried, stepping up or down with wrap;
                    // once every anchor has been tried, the side room is left unplaced.
                    if (tryLink(anchors[anchor], shuffled[i])) {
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
                        layoutGrid[gridRow][gridCol] = shuffled[i];
                        anchors[anchorCount++] = shuffled[i];
                        break;
                    } else {
                        tried++;
                        if (tried > anchorCount)
                            break;
                        if (stepDir == 1) {
                            anchor++;
                            if (anchor > anchorCount - 1)
                                anchor = 0;
                        } else {
                            anchor--;
                            if (anchor < 0) {
                                anchor = anchorCount - 1;
                            }
                        }
                    }
                }
            }
        }
        // 去掉空行空列，得到紧凑的地图矩阵
        int rowFound = 0;
        int colFound = 0;
        int firstRow = 0;
        int firstCol = 0;
        // Rows and columns whose ids sum to 0 are empty. The used rows and columns are taken as
        // one block starting at the first nonempty one, which holds because every room is placed
        // next to one already on the grid.
        int usedRows = layoutGrid.length;
        int usedCols = layoutGrid[0].length;
        for (int i = 0; i < layoutGrid.length; i++) {
            int lineSum = 0;
            for (int j = 0; j < layoutGrid[0].length; j++) {
                lineSum += layoutGrid[i][j];
            }
            if (lineSum == 0)
                usedRows--;
            else {
                if (rowFound == 0) {
                    rowFound = 1;
                    firstRow = i;
                }
            }
        }

        for (int j = 0; j < layoutGrid[0].length; j++) {
            int lineSum = 0;
            for (int i = 0; i < layoutGrid.length; i++) {
                lineSum += layoutGrid[i][j];
            }
            if (lineSum > 0) {
                if (colFound == 0) {
                    colFound = 1;
                    firstCol = j;
                }
            } else
                usedCols--;
        }

        int row = 0;
        int col = 0;
        int placed = 0;
        roomGrid = new int[usedRows][usedCols];

        for (int i = firstRow; i < firstRow + usedRows; i++) {
            for (int j = firstCol; j < firstCol + usedCols; j++) {
                roomGrid[row][col] = layoutGrid[i][j];
                // Each placed piece is also listed in row-major order as id, row, column and 0, so
                // placedRooms and roomCells need room for every piece.
                if (roomGrid[row][col] > 0) {
                    placedRooms[placed] = roomGrid[row][col];
                    roomCells[placed][0] = (roomGrid[row][col]);
                    roomCells[placed][1] = row;
                    roomCells[placed][2] = col;
                    roomCells[placed][3] = 0;
                    placed++;
                }
                col++;
            }
            col = 0;
            row++;
        }
    }

    // Tries to join a free side of the source room to the opposite side of the target room.
    private boolean tryLink(int srcMapId, int dstMapId) {
        // Every room has 12 entries in doorSlots, three doors for each of its four sides; a side is
        // usable while any of its three is nonzero. The random start side and turning sense (dir 1
        // steps up, dir 2 steps down) keep the layout from always favouring one side. The opposite
        // side is srcSide + 2 wrapped, so 1<->3 and 2<->4.
        int stage = this.game.levelIndex; int srcIdx = indexOf(srcMapId, this.stageMapIds[stage]); int dstIdx = indexOf(dstMapId, this.stageMapIds[stage]); int[] srcLinks = this.doorSlots[srcIdx]; int[] dstLinks = this.doorSlots[dstIdx]; int srcSide = DrawUtil.randomInt(1, 4); int dir = DrawUtil.randomInt(1, 2); int fail = 1; while (true) { if (srcLinks[(srcSide - 1) * 3] + srcLinks[(srcSide - 1) * 3 + 1] + srcLinks[(srcSide - 1) * 3 + 2] > 0) { int dstSide = srcSide + 2; if (dstSide > 4) {
                        dstSide -= 4;
                    }
                    System.out.println(srcMapId + ":" + srcSide + " - " + dstMapId + ":" + dstSide);
                    // Side 1 needs an empty grid cell to the right, 2 below, 3 to the left, 4
                    // above. gridRow/gridCol hold the source room's cell, set by buildMapGrid.
                    if (dstLinks[(dstSide - 1) * 3] + dstLinks[(dstSide - 1) * 3 + 1] + dstLinks[(dstSide - 1) * 3 + 2] > 0) { boolean mapLinkFine = false; this.direction = srcSide; switch (this.direction) { case 1:
                                if (this.layoutGrid[this.gridRow][this.gridCol + 1] == 0) {
                                    mapLinkFine = true; System.out.println("mapLinkFine = true");
                                }
                                break; case 2:
                                if (this.layoutGrid[this.gridRow + 1][this.gridCol] == 0) {
                                    mapLinkFine = true;
                                }
                                break; case 3:
                                if (this.layoutGrid[this.gridRow][this.gridCol - 1] == 0) {
                                    mapLinkFine = true;
                                }
                                break; case 4:
                                if (this.layoutGrid[this.gridRow - 1][this.gridCol] == 0) {
                                    mapLinkFine = true;
                                }
                                break; default:

                                    break; }
                        if (mapLinkFine) {
                            // A door on each side is chosen at random and then stepped forward,
                            // with wrap, to one whose slot is nonzero; the side sums checked above
                            // guarantee one exists.
                            int srcDoor = DrawUtil.randomInt(0, 2); int dstDoor = DrawUtil.randomInt(0, 2); while (srcLinks[(srcSide - 1) * 3 + srcDoor] == 0) {
                                if (++srcDoor > 2) {
                                    srcDoor -= 3;
                                }
                            }
                            while (dstLinks[(dstSide - 1) * 3 + dstDoor] == 0) {
                                if (++dstDoor > 2) {
                                    dstDoor -= 3;
                                }
                            }
                            // Each end is encoded as room id * 100 + slot. Side 3, door 1 of room
                            // 102 gives slot (3 - 1) * 3 + 1 + 1 = 8 and code 10208. The pair goes
                            // into the first empty entry of linkPairs, whose index k also picks
                            // lanes 2k and 2k + 1.
                            System.out.println(srcMapId + ":" + srcSide + ":" + srcDoor + " - " + dstMapId + ":" + dstSide + ":" + dstDoor); int[] link = new int[2]; link[0] = this.stageMapIds[stage][srcIdx] * 100 + (srcSide - 1) * 3 + srcDoor + 1; link[1] = this.stageMapIds[stage][dstIdx] * 100 + (dstSide - 1) * 3 + dstDoor + 1; int k; for (k = 0; k < this.linkPairs.length; k++) {
                                if (this.linkPairs[k][0] == 0) {
                                    this.linkPairs[k][0] = link[0]; this.linkPairs[k][1] = link[1];
                                    break;
                                }
                            } this.lanes[k << 1].targetMap = this.stageMapIds[stage][dstIdx]; this.lanes[k << 1].targetLink = this.lanes[(k << 1) + 1].id;
                            // Lanes 2k and 2k+1 are the two ends of pair k, and each one points at
                            // the other's map and lane id. Left and right exits use offset 50, top
                            // and bottom 30. isBlocked reads these as direction 1: x +, 2: x -,
                            // 3: y +, 4: y -.
                            switch (srcSide) { case 1:
                                    this.lanes[k << 1].direction = 1; this.lanes[k << 1].offset = 50; break; case 2:
                                    this.lanes[k << 1].direction = 3; this.lanes[k << 1].offset = 30; break; case 3:
                                    this.lanes[k << 1].direction = 2; this.lanes[k << 1].offset = 50; break; case 4:
                                    this.lanes[k << 1].direction = 4; this.lanes[k << 1].offset = 30; break; default:

                                        break; }
                            this.lanes[(k << 1) + 1].targetMap = this.stageMapIds[stage][srcIdx]; this.lanes[(k << 1) + 1].targetLink = this.lanes[k << 1].id;
                            switch (dstSide) { case 1:
                                    this.lanes[(k << 1) + 1].direction = 1; this.lanes[(k << 1) + 1].offset = 50; break; case 2:
                                    this.lanes[(k << 1) + 1].direction = 3; this.lanes[(k << 1) + 1].offset = 30; break; case 3:
                                    this.lanes[(k << 1) + 1].direction = 2; this.lanes[(k << 1) + 1].offset = 50; break; case 4:
                                    this.lanes[(k << 1) + 1].direction = 4; this.lanes[(k << 1) + 1].offset = 30; break; default:

                                        break; }
                            // The door entity whose code still holds the raw slot (link % 100)
                            // takes the lane id, so isBlocked can find the arrival door by
                            // targetLink. Doors touching the last room in mainRooms get kind
                            // 12302.
                            EntityRecord[] srcEntries = this.cellEntries[srcIdx]; for (int j = 0; j < this.cellEntryCounts[srcIdx]; j++) {
                                if (srcEntries[j] != null && isDoorId(srcEntries[j].typeId) && srcEntries[j].code == link[0] % 100) {
                                    srcEntries[j].code = (short) this.lanes[k << 1].id; if (srcMapId == this.mainRooms[this.mainRooms.length - 1] || dstMapId == this.mainRooms[this.mainRooms.length - 1]) {
                                        srcEntries[j].typeId = 12302;
                                    }
                                    break;
                                }
                            } EntityRecord[] dstEntries = this.cellEntries[dstIdx]; for (int j = 0; j < this.cellEntryCounts[dstIdx]; j++) {
                                if (dstEntries[j] != null && isDoorId(dstEntries[j].typeId) && dstEntries[j].code == link[1] % 100) {
                                    dstEntries[j].code = (short) this.lanes[(k << 1) + 1].id; if (srcMapId == this.mainRooms[this.mainRooms.length - 1] || dstMapId == this.mainRooms[this.mainRooms.length - 1]) {
                                        dstEntries[j].typeId = 12302;
                                    }
                                    break;
                                }
                            } for (k = 0; k < 3; k++) {
                                // All three slots of both used sides are cleared, so no later link
                                // uses those sides of either room. k is reused as the counter
                                // here.
                                srcLinks[(srcSide - 1) * 3 + k] = 0; dstLinks[(dstSide - 1) * 3 + k] = 0;
                            }
                            // fail counts the sides tried; after the fourth the method gives up
                            // and returns false, leaving direction at its previous value.
                            return true; } fail++; if (fail <= 4) {
                            if (dir == 1) {
                                srcSide++; if (srcSide > 4) {
                                    srcSide -= 4;
                                }
                            } else {
                                srcSide--; if (srcSide <= 0) {
                                    srcSide += 4;
                                }
                            }
                        } else {
                            break;
                        }
                    } else { fail++; if (fail <= 4) {
                            if (dir == 1) {
                                srcSide++; if (srcSide > 4) {
                                    srcSide -= 4;
                                }
                            } else {
                                srcSide--; if (srcSide <= 0) {
                                    srcSide += 4;
                                }
                            }
                        } else {
                            break;
                        }
                    }
                } else { fail++; if (fail <= 4) {
                        if (dir == 1) {
                            srcSide++; if (srcSide > 4) {
                                srcSide -= 4;
                            }
                        } else {
                            srcSide--; if (srcSide <= 0) {
                                srcSide += 4;
                            }
                        }
                    } else {
                        break;
                    }
                }
            }
            return false;
        
    }

    // Renders the semi-transparent minimap: visited rooms, their links, the boss room and the current room.
    private void buildMapImage() {
        // Labels in roomCells[][3]: 1 means on the grid, 3 means roomVisited, 4 means current
        // room. Later steps overwrite earlier ones, so the current room always ends up as 4.
        int stage = this.game.levelIndex; int mapRowNum = this.roomGrid.length; int mapColNum = this.roomGrid[0].length; for (int r = 0; r < mapRowNum; r++) {
            for (int c = 0; c < mapColNum; c++) {
                if (this.roomGrid[r][c] > 0) { this.roomCells[indexOf(this.roomGrid[r][c], this.placedRooms)][3] = 1; }
            }
        } for (int r = 0; r < this.stageMapIds[stage].length; r++) {
            if (this.roomVisited[r]) { this.roomCells[indexOf(this.stageMapIds[stage][r], this.placedRooms)][3] = 3; }
        } this.roomCells[indexOf(this.currentMapId, this.placedRooms)][3] = 4; for (int r = 0; r < this.linkPairs.length; r++) {
            // A room labelled 1 linked to a room labelled 3 or 4 becomes 2, an unvisited neighbour
            // that the map shows. Each link is judged by the labels read at the start of its own
            // step.
            int srcMapId = this.linkPairs[r][0] / 100; int dstMapId = this.linkPairs[r][1] / 100; int srcIdx = indexOf(srcMapId, this.placedRooms); int dstIdx = indexOf(dstMapId, this.placedRooms); int srcLabel = this.roomCells[srcIdx][3]; int dstLabel = this.roomCells[dstIdx][3]; if (srcLabel > 2 && dstLabel == 1) { this.roomCells[indexOf(dstMapId, this.placedRooms)][3] = 2; }
            if (dstLabel > 2 && srcLabel == 1) { this.roomCells[indexOf(srcMapId, this.placedRooms)][3] = 2; }
        } try {
            // Image size in pixels: 3 columns give 3 * 18 + 2 * 4 = 62. The background is white,
            // 16777215, before the alpha mask is applied.
            this.bufferImage = Image.createImage(mapColNum * this.cellSize + (mapColNum - 1) * this.cellPad, mapRowNum * this.cellSizeY + (mapRowNum - 1) * this.cellPad); Graphics g = this.bufferImage.getGraphics(); g.setColor(16777215); g.fillRect(0, 0, this.bufferImage.getWidth(), this.bufferImage.getHeight()); for (int r = 0; r < this.roomGrid.length; r++) {
                for (int c = 0; c < this.roomGrid[0].length; c++) {
                    // Only rooms labelled 2 or higher are drawn. The last room in mainRooms uses
                    // frame 9, and other rooms use frame 0, with frame 18 added on top when
                    // labelled 2.
                    int label; if (this.roomGrid[r][c] > 0 && (label = this.roomCells[indexOf(this.roomGrid[r][c], this.placedRooms)][3]) > 1) {
                        if (this.roomGrid[r][c] == this.mainRooms[this.mainRooms.length - 1]) {
                            this.mapView.setAction(9, true, true); this.mapView.draw(this.bufferImage.getGraphics(), c * (this.cellSize + this.cellPad), r * (this.cellSizeY + this.cellPad));
                        } else {
                            this.mapView.setAction(0, true, true); this.mapView.draw(this.bufferImage.getGraphics(), c * (this.cellSize + this.cellPad), r * (this.cellSizeY + this.cellPad)); if (label == 2) {
                                this.mapView.setAction(18, true, true); this.mapView.draw(this.bufferImage.getGraphics(), c * (this.cellSize + this.cellPad), r * (this.cellSizeY + this.cellPad));
                            }
                        }
                    }
                }
            } for (int r = 0; r < this.linkPairs.length; r++) {
                // A link is drawn when its two labels sum to more than 3, for example a visited
                // room, label 3, beside a neighbour labelled 2. The side decoded from the slot,
                // (slot - 1) / 3 + 1, picks the frame: slot 8 gives side 3, plus 9 for links that
                // touch the last main room.
                int srcMapId = this.linkPairs[r][0] / 100; int dstMapId = this.linkPairs[r][1] / 100; int srcIdx = indexOf(srcMapId, this.placedRooms); int dstIdx = indexOf(dstMapId, this.placedRooms); int srcLabel = this.roomCells[srcIdx][3]; int dstLabel = this.roomCells[dstIdx][3]; if (srcLabel + dstLabel > 3) {
                    this.direction = (this.linkPairs[r][0] % 100 - 1) / 3 + 1; int type = 0; if (srcMapId == this.mainRooms[this.mainRooms.length - 1] || dstMapId == this.mainRooms[this.mainRooms.length - 1]) { type = 9; }
                    this.mapView.setAction(this.direction + type, true, true); this.mapView.draw(this.bufferImage.getGraphics(), this.roomCells[srcIdx][2] * (this.cellSize + this.cellPad), this.roomCells[srcIdx][1] * (this.cellSizeY + this.cellPad)); if (srcLabel > 2) {
                        // Visited ends, labels 3 and 4, get a second frame 4 above the side, or 13
                        // above it for the last main room.
                        this.direction = (this.linkPairs[r][0] % 100 - 1) / 3 + 1; type = 4; if (srcMapId == this.mainRooms[this.mainRooms.length - 1]) { type = 13; }
                        this.mapView.setAction(this.direction + type, true, true); this.mapView.draw(this.bufferImage.getGraphics(), this.roomCells[srcIdx][2] * (this.cellSize + this.cellPad), this.roomCells[srcIdx][1] * (this.cellSizeY + this.cellPad));
                    } if (dstLabel > 2) {
                        this.direction = (this.linkPairs[r][1] % 100 - 1) / 3 + 1; type = 4; if (dstMapId == this.mainRooms[this.mainRooms.length - 1]) { type = 13; }
                        this.mapView.setAction(this.direction + type, true, true); this.mapView.draw(this.bufferImage.getGraphics(), this.roomCells[dstIdx][2] * (this.cellSize + this.cellPad), this.roomCells[dstIdx][1] * (this.cellSizeY + this.cellPad));
                    }
                }
            } for (int r = 0; r < this.roomGrid.length; r++) {
                for (int c = 0; c < this.roomGrid[0].length; c++) {
                    // The markers for the last room (19) and the current room (20) are drawn last
                    // so nothing covers them. This pass also records gridRow/gridCol, which
                    // drawMinimap uses.
                    int label; if (this.roomGrid[r][c] > 0 && (label = this.roomCells[indexOf(this.roomGrid[r][c], this.placedRooms)][3]) > 1) {
                        if (this.roomGrid[r][c] == this.mainRooms[this.mainRooms.length - 1]) {
                            this.mapView.setAction(19, true, true); this.mapView.draw(this.bufferImage.getGraphics(), c * (this.cellSize + this.cellPad), r * (this.cellSizeY + this.cellPad));
                        } if (this.roomGrid[r][c] == this.currentMapId) { this.mapView.setAction(20, true, true); this.mapView.draw(this.bufferImage.getGraphics(), c * (this.cellSize + this.cellPad), r * (this.cellSizeY + this.cellPad)); this.gridRow = r; this.gridCol = c; }
                    }
                }
            } Image img = this.bufferImage; short width = (short) img.getWidth(); short height = (short) img.getHeight(); int[] rgbData = new int[width * height]; img.getRGB(rgbData, 0, width, 0, 0, width, height);
            // Make the map half transparent.
            for (int i = 0; i < rgbData.length; i++)
                rgbData[i] &= 0x88ffffff; this.bufferImage = Image.createRGBImage(rgbData, width, height, true);
        } catch (Exception e) { System.out.println("Exception: " + e); e.printStackTrace(); }
    }

    // Draws the part of the minimap around the current room, centred on the given point.
    public final void drawMinimap(Graphics g, int originX, int originY) {
        // The window shows three cells by three around the current room. Its centre column is
        // gridCol clamped to 1 through mapColNum - 2, so with 5 columns and gridCol 4 columns 2 to
        // 4 show; rows work the same way. The clip is reset to the full screen afterwards.
        int mapRowNum = this.roomGrid.length; int mapColNum = this.roomGrid[0].length; int clipX = originX - (this.cellSize + this.cellPad) - this.cellSize / 2; int clipY = originY - (this.cellSizeY + this.cellPad) - this.cellSizeY / 2; int imageX = 0; int imageY = 0; if (this.gridCol < 2) {
            imageX = originX - 1 * (this.cellSize + this.cellPad) - this.cellSize / 2;
        }
        else if (this.gridCol < mapColNum - 2) {
            imageX = originX - this.gridCol * (this.cellSize + this.cellPad) - this.cellSize / 2;
        }
        else { imageX = originX - (mapColNum - 2) * (this.cellSize + this.cellPad) - this.cellSize / 2; }
        if (this.gridRow < 2) {
            imageY = originY - 1 * (this.cellSizeY + this.cellPad) - this.cellSizeY / 2;
        }
        else if (this.gridRow < mapRowNum - 2) {
            imageY = originY - this.gridRow * (this.cellSizeY + this.cellPad) - this.cellSizeY / 2;
        }
        else { imageY = originY - (mapRowNum - 2) * (this.cellSizeY + this.cellPad) - this.cellSizeY / 2; }
        g.setClip(clipX, clipY, 2 * (this.cellSize + this.cellPad) + this.cellSize, 2 * (this.cellSizeY + this.cellPad) + this.cellSizeY); g.drawImage(this.bufferImage, imageX, imageY, Graphics.TOP | Graphics.LEFT); g.setClip(0, 0, GameMain.screenWidth, GameMain.screenHeight);
    }

    // Big-endian unsigned bytes to a short.
    private static short readShort(byte[] data) {
        // Bytes 0x01 and 0xF4 give 500; a first byte of 0x80 or more gives a negative value after
        // the cast to short.
        int b0 = data[0]; int b1 = data[1]; if (b0 < 0) {
            b0 += 256;
        }
        if (b1 < 0) {
            b1 += 256;
        }
        return (short) ((b0 << 8) + b1);
    }

    // Big-endian unsigned bytes to an int.
    private static int readInt(byte[] data) {
        int b0 = data[0]; int b1 = data[1]; int b2 = data[2]; int b3 = data[3]; if (b0 < 0) {
            b0 += 256;
        }
        if (b1 < 0) {
            b1 += 256;
        }
        if (b2 < 0) {
            b2 += 256;
        }
        if (b3 < 0) {
            b3 += 256;
        }
        // A first byte of 128 or more gives a negative int.
        return (b0 << 24) + (b1 << 16) + (b2 << 8) + b3;
    }

    /**
     * Linear scan returning the first matching index, or -1. Most callers use the result directly
     * as an array index, so a missing id shows up as a failure at that use.
     */
    public static int indexOf(int value, int[] arr) {
        for (int i = 0; i < arr.length; i++)
            if (value == arr[i]) {
                return i;
            }

        return -1;
    }

    // Returns true when the actor may not occupy the given rectangle; also triggers doors and map exits on the way.
    public final boolean isBlocked(Actor actor, int x, int y, int width, int height) {
        // Actors other than the hero and enemies are never blocked when they are collectibles, and
        // always blocked otherwise.
        if (!actor.isHero() && !actor.isEnemy()) {
            if (actor.isCollectible()) {
                return false;
            }
            return true;
        }
        // From here on the actor is cast to GameContext, so the hero and every enemy must be
        // one.
        GameContext unit = (GameContext) actor; if (actor.isHero() && unit.state == 8) {
            return false;
        }
        // Enemies are never blocked during an event, in state 8 or when their kind ends in 85, so
        // scripted and special units move freely.
        if (actor.isEnemy()) {
            if (this.game.gameState == GameMain.GAME_EVENT) {
                return false;
            }
            if (unit.state == 8) {
                return false;
            }
            if (unit.kindId % 100 == 85) {
                return false;
            }
        }
        // Doors trigger only while dirtyA is set, and only for the hero or for enemies with
        // route state 2. A false doorsEnabled stops the scan.
        if ((actor.isHero() || actor.isEnemy() && unit.route.state == 2) && this.dirtyA) {
            for (int i = 0; i < this.routes.length && this.doorsEnabled; i++) {
                // A route triggers only while its state is 0, when the tested rectangle overlaps
                // its start area.
                if (this.routes[i].state == 0 && DrawUtil.rectsIntersect(x, y, width, height, this.routes[i].start.x, this.routes[i].start.y, this.routes[i].start.width, this.routes[i].start.height)) {
                    boolean openDoor = true; if (this.routes[i].nodes.length > 0) {
                        // If the first node's current step is due at time 0, its count is spawned
                        // at once through spawnFromLane and the step advances. A route with event
                        // records spawns nothing here; when that step's count is positive the step
                        // is kept and the route counts as shut.
                        RouteNode node = this.routes[i].nodes[0]; if (node.times[node.step] == 0) {
                            if (node.spawnCounts[node.step] > 0) {
                                for (int j = 0; j < node.spawnCounts[node.step]; j++) {
                                    if (this.routes[i].records.length > 0) { openDoor = false; break; }
                                    spawnFromLane(this.routes[i]);
                                }
                            }
                            node.step++; if (!openDoor) {
                                node.step--;
                            }
                        }
                    } for (Actor e = this.units.first(); e != null; e = e.getPrev()) {
                        // Any live actor from the same area group keeps the door shut and is
                        // alerted.
                        GameContext enemy; if ((enemy = (GameContext) e).route.start.tag == this.routes[i].start.tag) { enemy.alerted = true; openDoor = false; }
                    } if (openDoor) {
                        // State 3 means no fight is needed; state 2 shuts the gates until
                        // onEnemyKilled clears the route.
                        this.routeStates[i] = 3; this.routes[i].state = 3;
                    } else {
                        this.routeStates[i] = 2; this.routes[i].state = 2; shutGates();
                    }
                    // A door with exits starts the level at the first exit, and pendingTrigger
                    // records which door did it.
                    if (this.routes[i].records.length > 0) { this.game.startEvent(this.routes[i].records[0].code); this.game.pendingTrigger = i; }
                }
            }
        } boolean blocked = true; for (int i = 0; i < this.walkAreas.length; i++) {
            // Lying wholly inside any walk area is enough to pass.
            if (DrawUtil.rectInsideRect(x, y, width, height, this.walkAreas[i].x, this.walkAreas[i].y, this.walkAreas[i].width, this.walkAreas[i].height)) {
                // blocked starts true, so in a room without walk areas the hero and every enemy
                // are blocked everywhere.
                blocked = false;
            }
        } if (!blocked) {
            // While clamped, the hero is blocked outside the clamp rect even inside a walk area.
            if (actor.isHero() && this.clamped) {
                if (DrawUtil.rectInsideRect(x, y, width, height, this.clampMinX, this.clampMinY, this.clampMaxX - this.clampMinX, this.clampMaxY - this.clampMinY)) {
                    blocked = false;
                } else {
                    blocked = true;
                }
            } if (actor.isHero() && this.hasOverlay && (this.overlayMode == 3 || this.overlayLocked)) {
                // In overlay mode 3 or when locked, the hero is blocked when it touches either of
                // two 60-pixel strips, at overlayX - 160 and overlayX + 100. This replaces the clamp
                // result.
                if (DrawUtil.rectsIntersect(x, y, width, height, this.overlayX - 160, 0, 60, GameMain.screenHeight)) {
                    blocked = true;
                } else {
                    blocked = false;
                } if (!blocked) {
                    if (DrawUtil.rectsIntersect(x, y, width, height, this.overlayX + 100, 0, 60, GameMain.screenHeight)) {
                        blocked = true;
                    } else {
                        blocked = false;
                    }
                }
            } if (actor.isHero()) {
                // Only a bonus-B pickup whose currentFrame is baseFrame * 2 + 1 acts as an exit, and only
                // when one of its frame boxes overlaps the hero.
                for (Actor e = this.pickups.first(); e != null; e = e.getPrev()) {
                    Pickup door; if ((door = (Pickup) e).isGate() && door.currentFrame == (door.baseFrame << 1) + 1) {
                        // Each event box of the door's current frame is an {x, y, width, height}
                        // offset from the door's position.
                        int fc = door.sprite.sprite.countEvents(); for (int j = 0; j < fc; j++) {
                            int[] box = door.sprite.sprite.getEventPoint(j); if (this.hero.overlapsRectTall(door.posX + box[0], door.posY + box[1], box[2], box[3])) {
                                // Store the pickups of the room being left, then move the hero to the linked room.
                                int k = 0; int recordCount = 0; for (Actor d = this.pickups.first(); d != null; d = d.getPrev()) {
                                    // The count pass must use the same tests as the fill pass
                                    // below, because the array is sized from it. A pickup above
                                    // frame 1 is stored as one record, and any other stores one
                                    // record per drop.
                                    if (d.isCollectible()) {
                                        Pickup pickup; if ((pickup = (Pickup) d).currentFrame > 1) {
                                            recordCount++;
                                        } else {
                                            recordCount += pickup.spawnTable.count;
                                        }
                                    }
                                } this.savedPickups[this.mapIndex] = null; this.savedPickups[this.mapIndex] = new EntityRecord[recordCount]; for (Actor d = this.pickups.first(); d != null; d = d.getPrev()) {
                                    if (d.isCollectible()) {
                                        Pickup pickup; if ((pickup = (Pickup) d).currentFrame > 1) {
                                            this.savedPickups[this.mapIndex][k] = new EntityRecord(); this.savedPickups[this.mapIndex][k].typeId = (short) pickup.kindId; this.savedPickups[this.mapIndex][k].codeIndex = -1; this.savedPickups[this.mapIndex][k].imageIndex = pickup.imageIndex; this.savedPickups[this.mapIndex][k].frame = (short) pickup.currentFrame; this.savedPickups[this.mapIndex][k].code = (short) pickup.kindCode; this.savedPickups[this.mapIndex][k].tag = (short) pickup.itemValue; this.savedPickups[this.mapIndex][k].x = (short) pickup.posX; this.savedPickups[this.mapIndex][k].y = (short) pickup.posY; k++;
                                        } else {
                                            for (int t = 0; t < pickup.spawnTable.count; t++) {
                                                // Each drop is scattered within dropScatterWidth by
                                                // dropScatterHeight around the pickup, and its frame is
                                                // stored one lower. imageIndex is -1 if the image id
                                                // is not in pickupPackIds.
                                                this.savedPickups[this.mapIndex][k] = new EntityRecord(); this.savedPickups[this.mapIndex][k].typeId = (short) pickup.spawnTable.kind; this.savedPickups[this.mapIndex][k].codeIndex = -1; this.savedPickups[this.mapIndex][k].imageIndex = indexOf(pickup.spawnTable.imageIds[t], this.pickupPackIds); this.savedPickups[this.mapIndex][k].frame = (short) (pickup.spawnTable.frameIndexes[t] - 1); this.savedPickups[this.mapIndex][k].code = (short) pickup.spawnTable.kindCodes[t]; this.savedPickups[this.mapIndex][k].tag = (short) pickup.spawnTable.itemValues[t]; this.savedPickups[this.mapIndex][k].x = (short) DrawUtil.randomInt(pickup.posX - this.dropScatterWidth / 2, pickup.posX + this.dropScatterWidth / 2); this.savedPickups[this.mapIndex][k].y = (short) DrawUtil.randomInt(pickup.posY - this.dropScatterHeight / 2, pickup.posY + this.dropScatterHeight / 2); k++;
                                            }
                                        }
                                    }
                                } removeAllUnits(); enterMap(door.link.targetMap); for (int e2 = 0; e2 < this.cellEntryCounts[this.mapIndex]; e2++) {
                                    // The arrival door is the entry whose code matches the lane
                                    // id set by tryLink. The hero is placed at its bottom centre
                                    // and pushed out by the lane offset, away from the wall.
                                    if (this.cellEntries[this.mapIndex][e2].code == door.link.targetLink) { int nx = this.cellEntries[this.mapIndex][e2].x + this.cellEntries[this.mapIndex][e2].width / 2; int ny = this.cellEntries[this.mapIndex][e2].y + this.cellEntries[this.mapIndex][e2].height; switch (door.link.direction) {
                                            // The hero faces the exit direction, and is moved by
                                            // the lane offset away from the arrival door so it
                                            // does not stand in it.
                                            case 1:
                                                this.hero.facing = door.link.direction; nx += door.link.offset; break;
                                            case 2:
                                                this.hero.facing = door.link.direction; nx -= door.link.offset; break;
                                            case 3:
                                                this.hero.verticalDir = door.link.direction; ny += door.link.offset; break;
                                            case 4:
                                                this.hero.verticalDir = door.link.direction; ny -= door.link.offset;
                                        } this.hero.moveDirection = this.hero.facing; this.hero.setPosition(nx, ny); this.hero.state = 1; centerCameraOn(this.hero); break; }
                                }
                                // Returns false (not blocked), so the caller does not roll the hero
                                // back from the position just set in the new room.
                                return false;
                            }
                        }
                    }
                }
            }
        } return blocked;
    }

    /** Unit management: add, remove, sort, spawn */

    public final void attackInRange(GameContext attacker, int range) {
        // drawOrder lists item indices in ascending posY order and ends at the first -1.
        // sortUnitsByDepth rebuilds it, so it must be called after any add.
        for (int i = 0; i < drawOrder.length; i++) {
            if (drawOrder[i] == -1) {
                break;
            }
            if (items[drawOrder[i]] != null) {
                if (items[drawOrder[i]].isEnemy()) {
                    // Enemies are checked only within range pixels of the attacker's posY, and the
                    // scan ends at the first enemy at or below posY + range.
                    if (items[drawOrder[i]].posY > (attacker.posY - range)) {
                        // units are sorted by depth, so nothing further down can be in range
                        if (items[drawOrder[i]].posY >= (attacker.posY + range)) {
                            break;
                        }
                        if (items[drawOrder[i]].alive) {
                        
                            int boxCount = attacker.sprite.sprite.countEvents();
                            for (int j = 0; j < boxCount; j++) {
                            
                                int[] box =attacker.sprite.sprite.getEventPoint(j);
                            
                                int[] hitBox = { attacker.posX + box[0],
                                        attacker.posY + box[1], box[2], box[3] };
                            
                                // While an overlay is on, only mode 3 hits enemies, and then every
                                // living enemy in range is hit whenever a hit box touches either
                                // strip beside overlayX, wherever the enemy stands.
                                if (this.hasOverlay) {
                                    if (this.overlayMode == 3) {
                                        boolean overlap = DrawUtil.rectsIntersect(
                                                hitBox[0], hitBox[1],
                                                hitBox[2], hitBox[3],
                                                this.overlayX - 160, 0, 60,
                                                GameMain.screenHeight);
                                        if (!overlap) {
                                            overlap = DrawUtil
                                                    .rectsIntersect(
                                                            hitBox[0],
                                                            hitBox[1],
                                                            hitBox[2],
                                                            hitBox[3],
                                                            this.overlayX + 100, 0,
                                                            60,
                                                            GameMain.screenHeight);
                                        }
                                        if (overlap) {
                                            GameContext target = (GameContext) items[drawOrder[i]];
                                            target.state = 3;
                                            target.stateStarted = false;
                                            target.setVelocity(0, 0);
                                            target.attacker = attacker;
                                            countComboHit();
                                        }
                                    }
                                } else {
                                    if (items[drawOrder[i]].overlapsRect(
                                            hitBox[0], hitBox[1],
                                            hitBox[2], hitBox[3])) {
                                        GameContext target = (GameContext) items[drawOrder[i]];
                                        // hitTag 1 gives state 3 unless the target is already in
                                        // 4, 2 gives 4, and 3 gives 5; kinds ending in 81 or 84
                                        // always end in state 3.
                                        if (attacker.sprite.hitTag == 1) {
                                            if (target.state != 4) {
                                                target.state = 3;
                                            }
                                        } else if (attacker.sprite.hitTag == 2) {
                                            target.state = 4;
                                        } else if (attacker.sprite.hitTag == 3) {
                                            target.state = 5;
                                        }
                                        target.stateStarted = false;
                                        target.setVelocity(0, 0);
                                        if (target.kindId % 100 == 81
                                                || target.kindId % 100 == 84) {
                                            target.state = 3;
                                        }
                                        // Knockback direction from the vertical gap: with the
                                        // attacker at posY 100, a target at 90 gets 2, one at 97
                                        // gets 4, one at 103 or 110 gets 3 and one at 100 gets 0.
                                        int hitDir = 0;
                                        if (items[drawOrder[i]].posY < (attacker.posY - 5)) {
                                            hitDir = 2;
                                        } else if (items[drawOrder[i]].posY < (attacker.posY - 1)) {
                                            hitDir = 4;
                                        } else if (items[drawOrder[i]].posY > (attacker.posY + 1)) {
                                            hitDir = 3;
                                        } else if (items[drawOrder[i]].posY > (attacker.posY + 5)) {
                                            hitDir = 1;
                                        }
                                        target.knockbackDir = hitDir;
                                        target.attacker = attacker;
                                        target.pending = false;
                                        countComboHit();
                                    }
                                }
                            }
                        }
                    }
                } else if (items[drawOrder[i]].isCollectible()) {
                    // Collectibles within the same vertical range are struck when any hit box
                    // meets any of their own boxes; a pickup still on frame 0 moves to frame 1 and
                    // stops being alive.
                    if (items[drawOrder[i]].posY > (attacker.posY - range) && items[drawOrder[i]].posY < (attacker.posY + range)) {
                        if (items[drawOrder[i]].alive) {
                            int boxCount = attacker.sprite.sprite.countEvents();
                            for (int j = 0; j < boxCount; j++) {
                                int[] box = attacker.sprite.sprite.getEventPoint(j);
                                int[] hitBox = { attacker.posX + box[0],
                                        attacker.posY + box[1], box[2], box[3] };
                                
                                Pickup pickup = (Pickup) items[drawOrder[i]];
                                int n = pickup.sprite.sprite.countEvents();
                                for (int ii = 0; ii < n; ii++) {
                                    int[] b = pickup.sprite.sprite.getEventPoint(ii);
                                    if (DrawUtil.rectsIntersect(hitBox[0], hitBox[1], hitBox[2], hitBox[3], (pickup.posX + b[0]),
                                            (pickup.posY + b[1]), b[2], b[3])) {
                                        if (pickup.currentFrame == 0) {
                                            pickup.setAnimFrame(1, true);
                                            pickup.alive = false;
                                            countComboHit();
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
        // The flag is cleared first, then set when the roll is at most the crit rate (critBase plus
        // one per green gem), doubled when raging. With a rate of 15 and raging, rolls up to 30 set it.
        if (attacker.isHero()) {
            attacker.critical = false;
            int roll = DrawUtil.randomInt(1, 100);
            int critRate = 0;
            critRate += game.critBase + game.greenGems;
            if (attacker.raging) {
                critRate <<= 1;
            }
            if (roll < (critRate + 1)) {
                attacker.critical = true;
            }
        }
    }

    /**
     * Like attackInRange but without the vertical range, with every hit box grown by wPlus and
     * hPlus on each side and overlapsRectTall as the test. Each overlapping box counts as a
     * separate hit, and while the hero is in state 15 or 17 each such hit adds 5000 or 1000 to the
     * score.
     */
    public final void attackInRect(GameContext attacker, int wPlus, int hPlus) {
        for (int i = 0; i < drawOrder.length; i++) {
            if (drawOrder[i] == -1) {
                break;
            }
            if (items[drawOrder[i]] != null) {
                if (items[drawOrder[i]].isEnemy()) {
                    if (items[drawOrder[i]].alive) {
                        int boxCount = attacker.sprite.sprite.countEvents();
                        for (int j = 0; j < boxCount; j++) {
                            int[] box = attacker.sprite.sprite.getEventPoint(j);
                            int[] hitBox = { attacker.posX + box[0],
                                    attacker.posY + box[1], box[2], box[3] };
                            
                            // Example: box {10, 20, 30, 40} with wPlus 5 and hPlus 2 becomes {5,
                            // 18, 40, 44}.
                            hitBox = new int[] { hitBox[0] - wPlus,
                                    hitBox[1] - hPlus,
                                    hitBox[2] + (wPlus << 1),
                                    hitBox[3] + (hPlus << 1) };
                            
                            if (this.hasOverlay) {
                                if (this.overlayMode == 3) {
                                    boolean overlap = DrawUtil.rectsIntersect(
                                            hitBox[0], hitBox[1],
                                            hitBox[2], hitBox[3],
                                            this.overlayX - 160, 0, 60,
                                            GameMain.screenHeight);
                                    if (!overlap) {
                                        overlap = DrawUtil
                                                .rectsIntersect(
                                                        hitBox[0],
                                                        hitBox[1],
                                                        hitBox[2],
                                                        hitBox[3],
                                                        this.overlayX + 100, 0,
                                                        60,
                                                        GameMain.screenHeight);
                                    }
                                    if (overlap) {
                                        GameContext target = (GameContext) items[drawOrder[i]];
                                        target.state = 3;
                                        target.stateStarted = false;
                                        target.setVelocity(0, 0);
                                        target.attacker = attacker;
                                        countComboHit();
                                    }
                                }
                            } else {
                                if (items[drawOrder[i]]
                                        .overlapsRectTall(hitBox[0],
                                                hitBox[1],
                                                hitBox[2],
                                                hitBox[3])) {
                                    GameContext target = (GameContext) items[drawOrder[i]];
                                    if (attacker.sprite.hitTag == 1) {
                                        if (target.state != 4) {
                                            target.state = 3;
                                        }
                                    } else if (attacker.sprite.hitTag == 2) {
                                        target.state = 4;
                                    } else if (attacker.sprite.hitTag == 3) {
                                        target.state = 5;
                                    }
                                    target.stateStarted = false;
                                    target.setVelocity(0, 0);
                                    if (target.kindId % 100 == 81
                                            || target.kindId % 100 == 84) {
                                        target.state = 3;
                                    }
                                    int hitDir = 0;
                                    if (items[drawOrder[i]].posY < (attacker.posY - 5)) {
                                        hitDir = 2;
                                    } else if (items[drawOrder[i]].posY < (attacker.posY - 1)) {
                                        hitDir = 4;
                                    } else if (items[drawOrder[i]].posY > (attacker.posY + 1)) {
                                        hitDir = 3;
                                    } else if (items[drawOrder[i]].posY > (attacker.posY + 5)) {
                                        hitDir = 1;
                                    }
                                    target.knockbackDir = hitDir;
                                    target.attacker = attacker;
                                    target.pending = false;
                                    countComboHit();
                                    if (hero.state == 15) {
                                        game.score += 5000L;
                                    }
                                    if (hero.state == 17) {
                                        game.score += 1000L;
                                    }
                                }
                            }
                        }
                    }
                } else if (items[drawOrder[i]].isCollectible() && items[drawOrder[i]].alive) {
                    int boxCount = attacker.sprite.sprite.countEvents();
                    for (int j = 0; j < boxCount; j++) {
                        int[] box = attacker.sprite.sprite.getEventPoint(j);
                        int[] hitBox = { attacker.posX + box[0],
                                attacker.posY + box[1], box[2], box[3] };
                        
                        hitBox = new int[] { hitBox[0] - wPlus,
                                hitBox[1] - hPlus,
                                hitBox[2] + (wPlus << 1),
                                hitBox[3] + (hPlus << 1) };
                        
                        Pickup pickup = (Pickup) items[drawOrder[i]];
                        int n = pickup.sprite.sprite.countEvents();
                        for (int ii = 0; ii < n; ii++) {
                            int[] b = pickup.sprite.sprite.getEventPoint(ii);
                            if (DrawUtil.rectsIntersect(hitBox[0], hitBox[1], hitBox[2], hitBox[3], (pickup.posX + b[0]),
                                    (pickup.posY + b[1]), b[2], b[3])) {
                                if (pickup.currentFrame == 0) {
                                    pickup.setAnimFrame(1, true);
                                    pickup.alive = false;
                                    countComboHit();
                                }
                            }
                        }
                    }

                }
            }
        }
        // The critical roll works as in attackInRange.
        if (attacker.isHero()) {
            attacker.critical = false;
            int roll = DrawUtil.randomInt(1, 100);
            int critRate = 0;
            critRate += game.critBase + game.greenGems;
            if (attacker.raging) {
                critRate <<= 1;
            }
            if (roll < (critRate + 1)) {
                attacker.critical = true;
            }
        }
    }

    /**
     * Selection sort of the packed items by posY. depthKeys serves as scratch for the keys. Each
     * pick is overwritten with 10000 so it is not chosen again, which assumes every posY is below
     * 10000. On ties the lower index comes first.
     */
    public final void sortUnitsByDepth() {

        for (int i = 0; i < drawOrder.length; i++)
            drawOrder[i] = -1;
        for (int i = 0; i < depthKeys.length; i++)
            depthKeys[i] = -1;
        int n = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null)
                break;
            n++;
            depthKeys[i] = items[i].posY;
        }

        for (int i = 0; i < n; i++) {
            // Each round picks the smallest remaining key: posY values 50, 30 and 50 give the
            // order 1, 0, 2. The work grows with n squared, at most 101 by 101 comparisons.
            int nearest = 0;
            for (int j = 1; j < n; j++) {
                if (depthKeys[j] < depthKeys[nearest])
                    nearest = j;
            }
            depthKeys[nearest] = 10000;
            drawOrder[i] = nearest;
            // depthRank receives the unit's depth rank.
            items[nearest].depthRank = i;
        }
    }

    /**
     * The object goes into the first null slot from 1 up, since slot 0 is the hero's. If no slot
     * from 1 up is null, slot 1 is overwritten. drawOrder is not updated here, so callers sort
     * afterwards.
     */
    public final void addUnit(Actor obj) {

        int freeSlot = 1;
        for (int i = 1; i < items.length; i++) {
            if (items[i] == null) {
                freeSlot = i;
                break;
            }
        }
        items[freeSlot] = obj;

    }

    public final void removeAllUnits() {

        // The next link is read before each release, because releasing returns the actor to its
        // pool.
        Actor p = units.first();
        while (p != null) {
            Actor next = p.getPrev();
            releaseUnit((GameContext) p);

            p = next;
        }

        p = pickups.first();
        while (p != null) {
            Actor next = p.getPrev();
            releasePickup((Pickup) p);
            p = next;
        }

        // Slot 0, the hero, is kept.
        for (int i = 1; i < items.length; i++) {
            items[i] = null;
        }

        // Rebuilds drawOrder so nothing still points at the cleared slots.
        sortUnitsByDepth();
    }

    /**
     * Releases the dead unit, scatters its drops, advances its route's spawn schedule and, once no
     * unit of that route remains, marks the route cleared, reopens the gates when no fight is left
     * and starts any pending battle-end event. The unit is released first, so the route walk below
     * no longer finds it.
     */
    public final void onEnemyKilled(GameContext unit) {

        releaseUnit(unit);

        // Normal and strong enemies drop one pickup at their feet worth def.expDrop: frame 13 and
        // kind 12 for normal, frame 14 and kind 13 for strong.
        if (unit.isEnemyNormal() || unit.isEnemyStrong()) {
            int iconIndex = indexOf(12201, pickupPackIds);
            Pickup effect = acquirePickup();
            if (unit.isEnemyNormal()) {
                effect.currentFrame = 13;
                effect.kindCode = 12;
                effect.itemValue = unit.def.expDrop;
            } else {
                effect.currentFrame = 14;
                effect.kindCode = 13;
                effect.itemValue = unit.def.expDrop;
            }

            effect.spawn(23000, -1, iconIndex, unit.posX, unit.posY);
            addUnit(effect);

            sortUnitsByDepth();

            // The drop list positions each item randomly inside a dropScatterWidth by dropScatterHeight area
            // centred on the unit. Entries 0 and 2 of the clipped result give the x range, and 1
            // and 3 the y range.
            if (unit.def.dropId > 0) {
                // A dropId missing from dropDefIds gives index -1. Each drop entry spawns one
                // pickup at a frame one lower than listed, so frame 3 becomes 2.
                Item drop = dropDefs[indexOf(unit.def.dropId, dropDefIds)];
                for (int i = 0; i < drop.count; i++) {
                    int[] area = this.clipRect(0, 0, this.boundsRight,
                            this.boundsBottom, (unit.posX - this.dropScatterWidth / 2),
                            (unit.posY - this.dropScatterHeight / 2), this.dropScatterWidth,
                            this.dropScatterHeight);
                    int dropIconIndex = indexOf(drop.imageIds[i], pickupPackIds);
                    effect = acquirePickup();
                    effect.currentFrame = drop.frameIndexes[i] - 1;
                    effect.kindCode = drop.kindCodes[i];
                    effect.itemValue = drop.itemValues[i];
                    effect.spawn(drop.kind, -1, dropIconIndex, DrawUtil.randomInt(area[0],area[2]),DrawUtil.randomInt(area[1], area[3]));
                    addUnit(effect);
                }
                sortUnitsByDepth();
            }
        }

        if (unit.isEnemyElite()) {
            int n = game.levelIndex / 3;

            for (int i = 0; i < spawnTable[n].length; i++) {
                int[] area = this.clipRect(0, 0, this.boundsRight,
                        this.boundsBottom, (unit.posX - this.dropAreaWidth / 2),
                        (unit.posY - this.dropAreaHeight / 2), this.dropAreaWidth, this.dropAreaHeight);
                // Kinds ending in 81 or 84 drop their pickups 160 pixels to their left.
                if (unit.kindId % 100 == 81 || unit.kindId % 100 == 84) {
                    area = this.clipRect(0, 0, this.boundsRight, this.boundsBottom,
                            (unit.posX - this.dropAreaWidth / 2 - 160),
                            (unit.posY - this.dropAreaHeight / 2), this.dropAreaWidth, this.dropAreaHeight);
                }
                int iconIndex = indexOf(12201, pickupPackIds);
                Pickup effect = acquirePickup();
                // The first half of the row (6 / 2 = 3 entries for row 0) uses frame 13 and
                // kind 12. The rest use 14 and 13.
                if (i < spawnTable[n].length / 2) {
                    effect.currentFrame = 13;
                    effect.kindCode = 12;
                    effect.itemValue = spawnTable[n][i];
                } else {
                    effect.currentFrame = 14;
                    effect.kindCode = 13;
                    effect.itemValue = spawnTable[n][i];
                }

                effect.spawn(23000, -1, iconIndex, DrawUtil.randomInt(area[0],
                        area[2]),DrawUtil.randomInt(area[1], area[3]));
                addUnit(effect);
            }

            sortUnitsByDepth();

            // Boss kinds listed in game.bossKinds also drop gem pickups for each bonus type i,
            // with frame i + 9, kind i + 8 and the boss kind as value. gemsLeft is a local copy,
            // so bossGemsLeft itself is not reduced here.
            int bossIndex = indexOf(unit.kindId, game.bossKinds);
            if (bossIndex >= 0) {
                for (int i = 0; i < game.bossGemsLeft[bossIndex].length; i++) {
                    int gemsLeft = game.bossGemsLeft[bossIndex][i];
                    // Each bonus type yields at most difficulty + 2 drops. A count of 7 with
                    // difficulty 1 gives 3.
                    for (int p = 0; p < game.difficulty + 2 && gemsLeft > 0; p++) {
                        gemsLeft--;
                        int[] area = this.clipRect(0, 0, this.boundsRight,
                                this.boundsBottom, (unit.posX - this.dropAreaWidth / 2),
                                (unit.posY - this.dropAreaHeight / 2), this.dropAreaWidth,
                                this.dropAreaHeight);
                        if (unit.kindId % 100 == 81
                                || unit.kindId % 100 == 84) {
                            area = this.clipRect(0, 0, this.boundsRight,
                                    this.boundsBottom,
                                    (unit.posX - this.dropAreaWidth / 2 - 160),
                                    (unit.posY - this.dropAreaHeight / 2), this.dropAreaWidth,
                                    this.dropAreaHeight);
                        }
                        int iconIndex = indexOf(12201, pickupPackIds);
                        Pickup effect = acquirePickup();
                        effect.currentFrame = i + 9;
                        effect.kindCode = i + 8;
                        effect.itemValue = unit.kindId;
                        effect.spawn(23000, -1, iconIndex, DrawUtil.randomInt(area[0],
                                area[2]), DrawUtil.randomInt(area[1], area[3]));
                        addUnit(effect);
                    }
                }
                sortUnitsByDepth();
            }

            // levelIndex 1 adds one pickup with frame 15 and kind 14, levelIndex 4 one with frame
            // 16 and kind 15, both worth 0.
            if (game.levelIndex == 1 || game.levelIndex == 4) {
                int[] area = this.clipRect(0, 0, this.boundsRight,
                        this.boundsBottom, (unit.posX - this.dropAreaWidth / 2),
                        (unit.posY - this.dropAreaHeight / 2), this.dropAreaWidth, this.dropAreaHeight);
                int iconIndex = indexOf(12201, pickupPackIds);
                Pickup effect = acquirePickup();
                if (game.levelIndex == 1) {
                    effect.currentFrame = 15;
                    effect.kindCode = 14;
                    effect.itemValue = 0;
                } else {
                    effect.currentFrame = 16;
                    effect.kindCode = 15;
                    effect.itemValue = 0;
                }
                effect.spawn(23000, -1, iconIndex, DrawUtil.randomInt(
                        area[0], area[2]),DrawUtil.randomInt(area[1], area[3]));
                addUnit(effect);
            }

            sortUnitsByDepth();
        }

        RouteNode[] nodes;
        // Only nodes[0] carries the schedule. When tick matches times[step], a positive
        // spawnCounts[step] spawns that many units. A negative one sets restAt, so tick 10 with -4 gives
        // restAt 14. After that, every event with tick >= restAt spawns one.
        if ((nodes = unit.route.nodes).length > 0) {

            // Once busy, every node's maxSpawn drops to 0, so the spawn calls below create
            // nothing.
            if (this.busy) {
                for (int i = 0; i < nodes.length; i++) {
                    nodes[i].maxSpawn = 0;
                }
            }
            RouteNode r = nodes[0];
            r.tick++;
            if (r.step < r.times.length) {
                if (r.tick == r.times[r.step]) {
                    if (r.spawnCounts[r.step] > 0) {
                        for (int i = 0; i < r.spawnCounts[r.step]; i++) {
                            spawnWaveUnit(unit);
                        }
                    } else if (r.spawnCounts[r.step] < 0) {
                        r.restAt = r.tick - r.spawnCounts[r.step];
                    }
                    r.step++;
                } else {
                    if (r.tick > r.restAt - 1) {
                        spawnWaveUnit(unit);
                    }
                }
            } else {
                if (r.tick > r.restAt - 1) {
                    spawnWaveUnit(unit);
                }
            }
        }

        Route route = unit.route;
        boolean routeCleared = true;
        GameContext other = (GameContext) units.first();
        // The route counts as cleared only when no unit in units still shares its start tag.
        while (other != null) {
            if (route.start.tag == other.route.start.tag) {
                routeCleared = false;
                break;
            }
            other = (GameContext) other.getPrev();
        }

        // route is the dead unit's own Route, the same object as in routes, so its state is set
        // directly and routeStates is found through the matching start tag.
        if (routeCleared) {
            route.state = 3;

            for (int i = 0; i < this.routes.length; i++) {
                if (route.start.tag == this.routes[i].start.tag) {
                    this.routeStates[i] = 3;
                    boolean noneFighting = true;
                    // The gates open again once no route is left in routeStates state 2.
                    for (int j = 0; j < this.routeStates.length; j++) {
                        if (this.routeStates[j] == 2) {
                            noneFighting = false;
                            break;
                        }
                    }
                    if (noneFighting) {
                        this.openGates();
                    }
                    break;
                }
            }

            if (this.battleEndPending) {
                this.battleEndPending = false;
                this.game.startEvent(this.battleEndEventId);
                this.battleEndEventId = 0;

                this.busy = true;
            }

        }
    }

    /**
     * Spawns one unit for the route from a node chosen at random, only if that node is under its
     * maxSpawn. The node's patternPos picks both the unit id and its code and then moves on with
     * wrap, so a node with unitIds {301, 302, 303} spawns them in turn.
     */
    private void spawnWaveUnit(GameContext unit) {
        RouteNode[] nodes = unit.route.nodes;
        int index = DrawUtil.randomInt(1, nodes.length) - 1;
        if (nodes[index].spawned < nodes[index].maxSpawn) {
            int defIndex = indexOf(nodes[index].unitIds[nodes[index].patternPos],unitDefIds);
            // The spawn point is inset by spawnInsetX horizontally and spawnInsetY vertically
            // from the lane edges.
            int aimMinX = nodes[index].left + this.spawnInsetX;
            int aimMaxX = nodes[index].left + nodes[index].width
                    - this.spawnInsetX;
            int aimMinY = nodes[index].top + this.spawnInsetY;
            int aimMaxY = nodes[index].top + nodes[index].height
                    - this.spawnInsetY;

            int code = nodes[index].codes[nodes[index].patternPos];
            // The code's last digit is the level plus 1: 10112 gives base 10111 at level 1, 10111
            // gives level 0.
            int baseCode = code - (code % 10) + 1;
            int spawnedLevel = (code % 10) - 1;

            GameContext obj = acquireUnit();

            obj.level = spawnedLevel;
            obj.portraitIndex = indexOf(code, this.portraitIds);

            obj.setup(defIndex,
                    indexOf(baseCode, unitPackIds[game.levelIndex]),
                    DrawUtil.randomInt(aimMinX, aimMaxX),
                    DrawUtil.randomInt(aimMinY, aimMaxY));
            obj.route = unit.route;
            addUnit(obj);
            sortUnitsByDepth();

            nodes[index].patternPos++;
            if (nodes[index].patternPos > nodes[index].unitIds.length - 1) {
                nodes[index].patternPos = 0;
            }

            int tX = obj.posX;
            int tY = obj.posY;
            // Kinds 1 and 2 set horizontalMove and move the target by dirStep in x. Kinds 3 and 4 do the
            // same with verticalMove in y.
            switch (nodes[index].dirKind) {
            case 1:
                obj.horizontalMove = nodes[index].dirKind;
                tX += nodes[index].dirStep;
                break;
            case 2:
                obj.horizontalMove = nodes[index].dirKind;
                tX -= nodes[index].dirStep;
                break;
            case 3:
                obj.verticalMove = nodes[index].dirKind;
                tY += nodes[index].dirStep;
                break;
            case 4:
                obj.verticalMove = nodes[index].dirKind;
                tY -= nodes[index].dirStep;
                break;
            }
            obj.targetX = tX;
            obj.targetY = tY;
            // moveDirection takes horizontalMove even for vertical lanes.
            obj.moveDirection = obj.horizontalMove;
            // State 8 sends the unit to its target, and isBlocked lets units in state 8 through.
            obj.state = 8;
            obj.stateStarted = false;
            // Every node's spawned count rises, not just the chosen one's, so each maxSpawn caps
            // the total spawned on the whole route.
            for (int i = 0; i < nodes.length; i++) {
                nodes[i].spawned++;
            }
        }
    }

    /**
     * The same spawn as spawnWaveUnit, taking the route directly; isBlocked calls it when the hero
     * first enters a route's start area.
     */
    public final void spawnFromLane(Route route) {
        RouteNode[] nodes = route.nodes;
        int index = DrawUtil.randomInt(1, nodes.length) - 1;
        if (nodes[index].spawned < nodes[index].maxSpawn) {
            int defIndex = indexOf(nodes[index].unitIds[nodes[index].patternPos], this.unitDefIds);
            int aimMinX = nodes[index].left + this.spawnInsetX;
            int aimMaxX = nodes[index].left + nodes[index].width
                    - this.spawnInsetX;
            int aimMinY = nodes[index].top + this.spawnInsetY;
            int aimMaxY = nodes[index].top + nodes[index].height
                    - this.spawnInsetY;

            int code = nodes[index].codes[nodes[index].patternPos];
            int baseCode = code - (code % 10) + 1;
            int spawnedLevel = (code % 10) - 1;

            GameContext obj = acquireUnit();

            obj.level = spawnedLevel;
            obj.portraitIndex = indexOf(code, this.portraitIds);

            obj.setup(defIndex,
                    indexOf(baseCode, unitPackIds[game.levelIndex]),
                    DrawUtil.randomInt(aimMinX, aimMaxX),
                    DrawUtil.randomInt(aimMinY, aimMaxY));
            obj.route = route;
            addUnit(obj);
            sortUnitsByDepth();

            nodes[index].patternPos++;
            if (nodes[index].patternPos > nodes[index].unitIds.length - 1) {
                nodes[index].patternPos = 0;
            }

            int tX = obj.posX;
            int tY = obj.posY;
            switch (nodes[index].dirKind) {
            case 1:
                obj.horizontalMove = nodes[index].dirKind;
                tX += nodes[index].dirStep;
                break;
            case 2:
                obj.horizontalMove = nodes[index].dirKind;
                tX -= nodes[index].dirStep;
                break;
            case 3:
                obj.verticalMove = nodes[index].dirKind;
                tY += nodes[index].dirStep;
                break;
            case 4:
                obj.verticalMove = nodes[index].dirKind;
                tY -= nodes[index].dirStep;
                break;
            }
            obj.targetX = tX;
            obj.targetY = tY;
            obj.moveDirection = obj.horizontalMove;
            obj.state = 8;
            obj.stateStarted = false;
            for (int i = 0; i < nodes.length; i++) {
                nodes[i].spawned++;
            }

        }
    }

    /**
     * Places a unit with the given definition and code at an exact position and links it to the
     * route whose start tag is routeId. The code's last digit gives the level: 10012 is base 10011
     * at level 1.
     */
    public final GameContext createUnit(int unitId, int code, int routeId,
            int spawnX, int spawnY, int facing) {

        int baseCode = code - (code % 10) + 1;
        int spawnedLevel = (code % 10) - 1;

        GameContext obj = acquireUnit();


        obj.level = spawnedLevel;
        obj.portraitIndex = indexOf(code, this.portraitIds);

        obj.setup(indexOf(unitId, this.unitDefIds),
                indexOf(baseCode, unitPackIds[game.levelIndex]), spawnX, spawnY);

        // If no door has routeId, obj.route keeps whatever acquireUnit gave it.
        for (int i = 0; i < this.routes.length; i++) {
            if (this.routes[i].start.tag == routeId) {
                obj.route = this.routes[i];
                break;
            }
        }
        // Only 1 and 2 change facing. Other values still go into moveDirection.
        if (facing == 1) {
            obj.facing = 1;
        } else if (facing == 2) {
            obj.facing = 2;
        }
        obj.moveDirection = facing;

        addUnit(obj);
        sortUnitsByDepth();

        return obj;
    }

    /**
     * Sets a target relative to the unit's position and puts it in state 8. A zero offset on an
     * axis leaves that axis' facing and movement unchanged, and moveDirection always takes the
     * horizontal facing.
     */
    public static void moveUnit(GameContext unit, int aimX, int aimY) {
        unit.targetX = unit.posX + aimX;
        unit.targetY = unit.posY + aimY;
        if (aimX > 0) {
            unit.facing = 1;
            unit.horizontalMove = 1;
        }
        if (aimX < 0) {
            unit.facing = 2;
            unit.horizontalMove = 2;
        }
        if (aimY > 0) {
            unit.verticalDir = 3;
            unit.verticalMove = 3;
        }
        if (aimY < 0) {
            unit.verticalDir = 4;
            unit.verticalMove = 4;
        }
        unit.moveDirection = unit.facing;
        unit.state = 8;
        unit.stateStarted = false;
    }

    /**
     * 摄像机定位 Camera control
     */

    public final void centerCameraOn(GameContext unit) {
        // Places the view at once around the unit and repaints the whole buffer, used after
        // loading a stage and after a room change.
        int leftX = 0;
        int topY = 0;
        int rightX = this.boundsRight;
        int bottomY = this.boundsBottom;
        if (this.clamped) {
            leftX = this.clampMinX;
            topY = this.clampMinY;
            rightX = this.clampMaxX;
            bottomY = this.clampMaxY;
        }
        // The view is placed lookAhead pixels ahead of the unit in the direction it faces. With
        // viewWidth 240 and posX 500 facing right, scrollX is 500 + 160 - 240 = 420; facing left
        // it is 340.
        if (unit.facing == 1) {
            if (unit.posX + lookAhead > rightX) {
                this.scrollX = rightX - this.viewWidth;
            } else {
                this.scrollX = unit.posX + lookAhead - this.viewWidth;
            }
        }
        if (unit.facing == 2) {
            if (unit.posX - lookAhead < leftX) {
                this.scrollX = leftX;
            } else {
                this.scrollX = unit.posX - lookAhead;
            }
        }
        if (unit.verticalDir == 3) {
            if (unit.posY + lookAheadY > bottomY) {
                this.scrollY = bottomY - this.viewHeight;
            } else {
                this.scrollY = unit.posY + lookAheadY - this.viewHeight;
            }
        }
        if (unit.verticalDir == 4) {
            if (unit.posY - lookAheadY < topY) {
                this.scrollY = topY;
            } else {
                this.scrollY = unit.posY - lookAheadY;
            }
        }

        // These final clamps keep the view inside the limits even when facing or verticalDir matched none
        // of the cases above.
        if (this.scrollX < leftX) {
            this.scrollX = leftX;
        }
        if (this.scrollX + this.viewWidth > rightX) {
            this.scrollX = rightX - this.viewWidth;
        }
        if (this.scrollY < topY) {
            this.scrollY = topY;
        }
        if (this.scrollY + this.viewHeight > bottomY) {
            this.scrollY = bottomY - this.viewHeight;
        }
        
        // A room shorter than the screen is always shown from its top.
        if(this.boundsBottom<GameMain.screenHeight){
            this.scrollY = 0;
        }

        // The directions are stored so the next followTarget or trackPosition can tell when the
        // unit turns.
        this.cameraDirX = unit.facing;
        this.cameraDirY = unit.verticalDir;
        paint();
    }

    /**
     * Moves the camera only when the unit passes the look-ahead margin in its facing direction, so
     * small moves inside the view keep it still. A turn that would jump the view by more than
     * snapDistance eases instead: from 100 toward 140 it goes 110, 120, 130, 140 over four calls.
     * drawTiles then draws the newly visible tiles.
     */
    public final void followTarget(Actor target) {
        prevScrollX = scrollX;
        prevScrollY = scrollY;
        final GameContext unit = (GameContext) target;
        int leftX = 0, topY = 0;
        int rightX = this.boundsRight, bottomY = this.boundsBottom;
        if (this.clamped) {
            leftX = this.clampMinX;
            topY = this.clampMinY;
            rightX = this.clampMaxX;
            bottomY = this.clampMaxY;
        }
        // Facings other than 1 and 2 leave scrollX unchanged.
        switch (unit.facing) {
            case 1:
                this.easeFromX = this.scrollX;
                // Once the view already touches the right limit, scrollX is held at rightX -
                // viewWidth.
                if (this.scrollX + this.viewWidth < rightX) {
                    if (unit.posX > this.scrollX + this.viewWidth - this.lookAhead) {
                        this.scrollX = unit.posX + this.lookAhead - this.viewWidth;
                    }
                    if (this.scrollX + this.viewWidth > rightX) {
                        this.scrollX = rightX - this.viewWidth;
                    }
                } else {
                    this.scrollX = rightX - this.viewWidth;
                }
                this.easeToX = this.scrollX;
                if (this.cameraDirX == 2 && this.easeToX - this.easeFromX > this.snapDistance) {
                    this.easingX = true;
                }
                if (this.easingX) {
                    this.scrollX = this.easeFromX + this.snapDistance;
                    if (this.scrollX > this.easeToX) {
                        this.scrollX = this.easeToX;
                        this.easingX = false;
                    }
                }
                this.cameraDirX = unit.facing;
                break;
            case 2:
                this.easeFromX = this.scrollX;
                if (this.scrollX > leftX) {
                    if (unit.posX < this.scrollX + this.lookAhead) {
                        this.scrollX = unit.posX - this.lookAhead;
                    }
                    if (this.scrollX < leftX) {
                        this.scrollX = leftX;
                    }
                } else {
                    this.scrollX = leftX;
                }
                this.easeToX = this.scrollX;
                if (this.cameraDirX == 1 && this.easeFromX - this.easeToX > this.snapDistance) {
                    this.easingX = true;
                }
                if (this.easingX) {
                    this.scrollX = this.easeFromX - this.snapDistance;
                    if (this.scrollX < this.easeToX) {
                        this.scrollX = this.easeToX;
                        this.easingX = false;
                    }
                }
                this.cameraDirX = unit.facing;
                break;
            default:
                break;
        }
        // A map shorter than the screen never scrolls vertically. The early return also skips the
        // newScrollX/newScrollY snapshot and drawTiles, so those keep the values from an earlier call.
        if (this.boundsBottom < GameMain.screenHeight) {
            this.scrollY = 0;
            this.easingY = false;
            return;
        }
        switch (unit.verticalDir) {
            case 3:
                this.easeFromY = this.scrollY;
                if (this.scrollY + this.viewHeight < bottomY) {
                    if (unit.posY > this.scrollY + this.viewHeight - this.lookAheadY) {
                        this.scrollY = unit.posY + this.lookAheadY - this.viewHeight;
                    }
                    if (this.scrollY + this.viewHeight > bottomY) {
                        this.scrollY = bottomY - this.viewHeight;
                    }
                } else {
                    this.scrollY = bottomY - this.viewHeight;
                }
                this.easeToY = this.scrollY;
                if (this.cameraDirY == 4 && this.easeToY - this.easeFromY > this.snapDistance) {
                    this.easingY = true;
                }
                if (this.easingY) {
                    this.scrollY = this.easeFromY + this.snapDistance;
                    if (this.scrollY > this.easeToY) {
                        this.scrollY = this.easeToY;
                        this.easingY = false;
                    }
                }
                this.cameraDirY = unit.verticalDir;
                break;
            case 4:
                this.easeFromY = this.scrollY;
                if (this.scrollY > topY) {
                    if (unit.posY < this.scrollY + this.lookAheadY) {
                        this.scrollY = unit.posY - this.lookAheadY;
                    }
                    if (this.scrollY < topY) {
                        this.scrollY = topY;
                    }
                } else {
                    this.scrollY = topY;
                }
                this.easeToY = this.scrollY;
                if (this.cameraDirY == 3 && this.easeFromY - this.easeToY > this.snapDistance) {
                    this.easingY = true;
                }
                if (this.easingY) {
                    this.scrollY = this.easeFromY - this.snapDistance;
                    if (this.scrollY < this.easeToY) {
                        this.scrollY = this.easeToY;
                        this.easingY = false;
                    }
                }
                this.cameraDirY = unit.verticalDir;
                break;
        }
        // This is taken after all clamping and easing, so prevScrollX/prevScrollY and
        // newScrollX/newScrollY hold the scroll position before and after this update when
        // drawTiles runs.
        this.newScrollX = this.scrollX;
        this.newScrollY = this.scrollY;
        this.drawTiles();
    }

    /**
     * Same rules as followTarget, for a given point and explicit directions instead of a unit's
     * position and facing.
     */
    public final void trackPosition(final int targetX, final int targetY, final int dirX, final int dirY) {
        prevScrollX = scrollX;
        prevScrollY = scrollY;
        int leftX = 0, topY = 0;
        int rightX = this.boundsRight, bottomY = this.boundsBottom;
        if (this.clamped) {
            leftX = this.clampMinX;
            topY = this.clampMinY;
            rightX = this.clampMaxX;
            bottomY = this.clampMaxY;
        }
        switch (dirX) {
            case 1:
                this.easeFromX = this.scrollX;
                if (this.scrollX + this.viewWidth < rightX) {
                    if (targetX > this.scrollX + this.viewWidth - this.lookAhead) {
                        this.scrollX = targetX + this.lookAhead - this.viewWidth;
                    }
                    if (this.scrollX + this.viewWidth > rightX) {
                        this.scrollX = rightX - this.viewWidth;
                    }
                } else {
                    this.scrollX = rightX - this.viewWidth;
                }
                this.easeToX = this.scrollX;
                if (this.cameraDirX == 2 && this.easeToX - this.easeFromX > this.snapDistance) {
                    this.easingX = true;
                }
                if (this.easingX) {
                    this.scrollX = this.easeFromX + this.snapDistance;
                    if (this.scrollX > this.easeToX) {
                        this.scrollX = this.easeToX;
                        this.easingX = false;
                    }
                }
                this.cameraDirX = dirX;
                break;
            case 2:
                this.easeFromX = this.scrollX;
                if (this.scrollX > leftX) {
                    if (targetX < this.scrollX + this.lookAhead) {
                        this.scrollX = targetX - this.lookAhead;
                    }
                    if (this.scrollX < leftX) {
                        this.scrollX = leftX;
                    }
                } else {
                    this.scrollX = leftX;
                }
                this.easeToX = this.scrollX;
                if (this.cameraDirX == 1 && this.easeFromX - this.easeToX > this.snapDistance) {
                    this.easingX = true;
                }
                if (this.easingX) {
                    this.scrollX = this.easeFromX - this.snapDistance;
                    if (this.scrollX < this.easeToX) {
                        this.scrollX = this.easeToX;
                        this.easingX = false;
                    }
                }
                this.cameraDirX = dirX;
                break;
            default:
                break;
        }
        if (this.boundsBottom < GameMain.screenHeight) {
            this.scrollY = 0;
            this.easingY = false;
            return;
        }
        switch (dirY) {
            case 3:
                this.easeFromY = this.scrollY;
                if (this.scrollY + this.viewHeight < bottomY) {
                    if (targetY > this.scrollY + this.viewHeight - this.lookAheadY) {
                        this.scrollY = targetY + this.lookAheadY - this.viewHeight;
                    }
                    if (this.scrollY + this.viewHeight > bottomY) {
                        this.scrollY = bottomY - this.viewHeight;
                    }
                } else {
                    this.scrollY = bottomY - this.viewHeight;
                }
                this.easeToY = this.scrollY;
                if (this.cameraDirY == 4 && this.easeToY - this.easeFromY > this.snapDistance) {
                    this.easingY = true;
                }
                if (this.easingY) {
                    this.scrollY = this.easeFromY + this.snapDistance;
                    if (this.scrollY > this.easeToY) {
                        this.scrollY = this.easeToY;
                        this.easingY = false;
                    }
                }
                this.cameraDirY = dirY;
                break;
            case 4:
                this.easeFromY = this.scrollY;
                if (this.scrollY > topY) {
                    if (targetY < this.scrollY + this.lookAheadY) {
                        this.scrollY = targetY - this.lookAheadY;
                    }
                    if (this.scrollY < topY) {
                        this.scrollY = topY;
                    }
                } else {
                    this.scrollY = topY;
                }
                this.easeToY = this.scrollY;
                if (this.cameraDirY == 3 && this.easeFromY - this.easeToY > this.snapDistance) {
                    this.easingY = true;
                }
                if (this.easingY) {
                    this.scrollY = this.easeFromY - this.snapDistance;
                    if (this.scrollY < this.easeToY) {
                        this.scrollY = this.easeToY;
                        this.easingY = false;
                    }
                }
                this.cameraDirY = dirY;
                break;
        }
        this.newScrollX = this.scrollX;
        this.newScrollY = this.scrollY;
        this.drawTiles();
    }

    // counts hits landed within the combo interval and starts the matching combo effects
    private void countComboHit() {
        // A hit within comboTimeout of the previous one extends the streak. Otherwise the
        // finished streak is compared with maxCombo and a new streak starts at 1. The running
        // streak only reaches maxCombo once a later hit breaks it.
        if (System.currentTimeMillis() - this.game.comboTime < this.game.comboTimeout) {
            this.game.comboCount++;
            this.game.comboTime = System.currentTimeMillis();
        } else {
            if (this.game.maxCombo < this.game.comboCount) {
                this.game.maxCombo = this.game.comboCount;
            }
            this.game.comboCount = 1;
            this.game.comboTime = System.currentTimeMillis();
        }
        // Effect A restarts on every hit. At 50 hits and at every multiple of 100, effects B and C
        // start too, with C's action 12 + count / 100, so 50 hits give action 12 and 200 hits
        // action 14.
        this.game.comboAOn = true;
        this.game.comboA.setAction(10, true, true);
        if (this.game.comboCount == 50) {
            this.game.comboBOn = true;
            this.game.comboB.setAction(11, true, true);
            this.game.comboCOn = true;
            this.game.comboC.setAction(12, true, true);
        }
        if (this.game.comboCount % 100 == 0) {
            this.game.comboBOn = true;
            this.game.comboB.setAction(11, true, true);
            this.game.comboCOn = true;
            this.game.comboC.setAction(12 + this.game.comboCount / 100, true, true);
        }
    }

    /**
     * Walks the pickups list from its last entry backwards. Every entry must be a Pickup or the
     * cast throws, and inactive entries and those that are not gates are skipped.
     */
    public final void openGates() {
        // Walks the pickups list the same way as openGates and touches only active gates.
        Pickup pickup;
        for (Actor actor = this.pickups.first(); actor != null; actor = actor.getPrev()) {
            // Only active gates are switched.
            if ((pickup = (Pickup) actor).active && pickup.isGate()) {
                // Each gate owns the frame pair baseFrame * 2 and baseFrame * 2 + 1, e.g. 6 and
                // 7 for baseFrame 3. A gate not on the even frame is left as it is.
                if (pickup.currentFrame != pickup.baseFrame * 2) {
                    continue;
                } else {
                    pickup.setAnimFrame(pickup.baseFrame * 2 + 1, true);
                }
            }
        }
    }

    /**
     * The inverse of openGates: switches active gates from the odd to the even frame of their
     * pair, leaving those not on the odd frame.
     */
    public final void shutGates() {
        Pickup pickup;
        for (Actor actor = this.pickups.first(); actor != null; actor = actor.getPrev()) {
            if ((pickup = (Pickup) actor).active && pickup.isGate()) {
                if (pickup.currentFrame != pickup.baseFrame * 2 + 1) {
                    continue;
                } else {
                    pickup.setAnimFrame(pickup.baseFrame * 2, true);
                }
            }
        }
    }

    /**
     * Turns a rectangle given as left, top, width and height, the last four parameters, into
     * {left, top, right, bottom} kept within 0 and right or bottom. Left -10 with width 50 and a
     * right limit of 1000 gives left 0 and right 40.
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
        // Max life and mana by level and gems. For example, lifeBase 10, playerLevel 2,
        // lifePerLevel 400 and redGems 3 give 10 + 800 + 300 = 1110.
        hero.stats.maxLife = game.lifeBase + game.playerLevel * game.lifePerLevel + game.redGems * 100;
        hero.stats.maxMana = game.manaBase + game.playerLevel * game.manaPerLevel + game.manaGems * 50;
        // The hero always gets set 0 of the shared monster and skill definition sets.
        hero.monsterDefs = null;
        hero.monsterDefs = GameContext.monsterDefSets[0];
        hero.skillDefs = null;
        hero.skillDefs = GameContext.skillDefSets[0];
    }

    // The back buffer wraps around: each tile is drawn at its column / row modulo the buffer size,
    // the drawing order depending on the direction the hero moves in.
    public final void paint() {
        Graphics back = backBuffer.getGraphics();

        int startX;
        if ((startX = scrollX / tileWidth) < 0) {
            startX = 0;
        }
        int startY;
        if ((startY = scrollY / tileHeight) < 0) {
            startY = 0;
        }
        int cols = viewWidth / tileWidth + 1;
        if (viewWidth % tileWidth > 0) {
            cols++;
        }
        int rows = viewHeight / tileHeight + 1;
        if (viewHeight % tileHeight > 0) {
            rows++;
        }
        // bufferStartCol is the buffer column for map column startX. wrapCols is the full width
        // only when startX is a nonzero multiple of cols, where the split falls at column 0.
        this.bufferStartCol = startX % cols;
        this.bufferStartRow = startY % rows;
        int wrapCols = 0;
        if (startX / cols > 0 && startX % cols == 0) {
            wrapCols = cols;
        }
        int wrapRows = 0;
        if (startY / rows > 0 && startY % rows == 0) {
            wrapRows = rows;
        }
        // Four passes fill the buffer. Map tiles from startX / startY go to buffer positions from
        // bufferStartCol / bufferStartRow to the end, and tiles after the next multiple of cols / rows
        // wrap to positions from 0. With startX 20 and 16 columns, map columns 20 to 31 land in
        // buffer columns 4 to 15, and 32 to 35 land in 0 to 3. Later passes overwrite earlier ones
        // where they overlap. If hero.moveDirection matches neither direction, nothing is drawn.
        if (hero.moveDirection == hero.facing) {
            int drawRow = this.bufferStartRow;
            for (int row = startY; row < gridRows[mapIndex] && drawRow < rows; row++, drawRow++) {
                int drawCol = 0;
                int col;
                // The wrapped run starts at the next multiple of cols after startX, or at startX
                // itself when it is one: 20 with 16 columns gives 32, and 32 gives 32.
                if (startX / cols > 0 && startX % cols == 0) {
                    col = startX;
                } else {
                    col = (startX / cols + 1) * cols;
                }
                // This pass fills buffer columns 0 up to bufferStartCol + wrapCols, for the rows
                // from startY.
                for (; col < gridCols[mapIndex] && drawCol < this.bufferStartCol + wrapCols; col++, drawCol++) {
                    int cell;
                    // A cell packs three values. cell % 100000 is the id looked up in this map's
                    // list, cell / 100000 picks the transform from tileTransforms, and cell % 1000
                    // picks the image set. For example, 201234 gives id 1234 looked up in
                    // backCells, drawn with tileTransforms[2]. Zero and negative cells draw nothing.
                    if ((cell = backGrid[mapIndex][row][col]) > 0) {
                        // Endings 1 to 500 use backImages and 501 to 800 use backTileImages.
                        // Higher endings in backGrid are not drawn from here.
                        if (cell % 1000 < 501) {
                            int imageIndex = indexOf(cell % 100000, backCells[mapIndex]);
                            DrawUtil.drawImage(back, backImages[imageIndex], drawCol * tileWidth, drawRow * tileHeight, 20, DrawUtil.tileTransforms[cell / 100000]);
                        } else if (cell % 1000 < 801) {
                            int imageIndex = indexOf(cell % 100000, backTileIndexes[mapIndex]);
                            DrawUtil.drawImage(back, backTileImages[imageIndex], drawCol * tileWidth, drawRow * tileHeight, 20, DrawUtil.tileTransforms[cell / 100000]);
                        }
                    }
                    int attr;
                    // This is drawn after the backGrid tile of the same cell, so an attrData tile
                    // with an ending above 800 overlays it. Its id is looked up in bgTileIndexes,
                    // which all maps share.
                    if ((attr = attrData[mapIndex][row][col]) % 1000 > 800) {
                        int imageIndex = indexOf(attr % 100000, bgTileIndexes);
                        DrawUtil.drawImage(back, tileImages[imageIndex], drawCol * tileWidth, drawRow * tileHeight, 20, DrawUtil.tileTransforms[attr / 100000]);
                    }
                }
            }
            // Second pass: rows past the row wrap, with the same wrapped columns.
            int wrapDrawRow = 0;
            int wrapRow;
            if (startY / rows > 0 && startY % rows == 0) {
                wrapRow = startY;
            } else {
                wrapRow = (startY / rows + 1) * rows;
            }
            for (; wrapRow < gridRows[mapIndex] && wrapDrawRow < this.bufferStartRow + wrapRows; wrapRow++, wrapDrawRow++) {
                int drawCol = 0;
                int col;
                if (startX / cols > 0 && startX % cols == 0) {
                    col = startX;
                } else {
                    col = (startX / cols + 1) * cols;
                }
                for (; col < gridCols[mapIndex] && drawCol < this.bufferStartCol + wrapCols; col++, drawCol++) {
                    int cell;
                    if ((cell = backGrid[mapIndex][wrapRow][col]) > 0) {
                        if (cell % 1000 < 501) {
                            int imageIndex = indexOf(cell % 100000, backCells[mapIndex]);
                            DrawUtil.drawImage(back, backImages[imageIndex], drawCol * tileWidth, wrapDrawRow * tileHeight, 20, DrawUtil.tileTransforms[cell / 100000]);
                        } else if (cell % 1000 < 801) {
                            int imageIndex = indexOf(cell % 100000, backTileIndexes[mapIndex]);
                            DrawUtil.drawImage(back, backTileImages[imageIndex], drawCol * tileWidth, wrapDrawRow * tileHeight, 20, DrawUtil.tileTransforms[cell / 100000]);
                        }
                    }
                    int attr;
                    if ((attr = attrData[mapIndex][wrapRow][col]) % 1000 > 800) {
                        int imageIndex = indexOf(attr % 100000, bgTileIndexes);
                        DrawUtil.drawImage(back, tileImages[imageIndex], drawCol * tileWidth, wrapDrawRow * tileHeight, 20, DrawUtil.tileTransforms[attr / 100000]);
                    }
                }
            }
            // Third and fourth passes draw the columns from startX at slots bufferStartCol up,
            // first for rows from startY and then for wrapped rows, so these columns win where
            // parts overlap.
            int drawRow1 = this.bufferStartRow;
            for (int row = startY; row < gridRows[mapIndex] && drawRow1 < rows; row++, drawRow1++) {
                int drawCol = this.bufferStartCol;
                for (int col = startX; col < gridCols[mapIndex] && drawCol < cols; col++, drawCol++) {
                    int cell;
                    if ((cell = backGrid[mapIndex][row][col]) > 0) {
                        if (cell % 1000 < 501) {
                            int imageIndex = indexOf(cell % 100000, backCells[mapIndex]);
                            DrawUtil.drawImage(back, backImages[imageIndex], drawCol * tileWidth, drawRow1 * tileHeight, 20, DrawUtil.tileTransforms[cell / 100000]);
                        } else if (cell % 1000 < 801) {
                            int imageIndex = indexOf(cell % 100000, backTileIndexes[mapIndex]);
                            DrawUtil.drawImage(back, backTileImages[imageIndex], drawCol * tileWidth, drawRow1 * tileHeight, 20, DrawUtil.tileTransforms[cell / 100000]);
                        }
                    }
                    int attr;
                    if ((attr = attrData[mapIndex][row][col]) % 1000 > 800) {
                        int imageIndex = indexOf(attr % 100000, bgTileIndexes);
                        DrawUtil.drawImage(back, tileImages[imageIndex], drawCol * tileWidth, drawRow1 * tileHeight, 20, DrawUtil.tileTransforms[attr / 100000]);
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
            for (; wrapRow1 < gridRows[mapIndex] && wrapDrawRow1 < this.bufferStartRow + wrapRows; wrapRow1++, wrapDrawRow1++) {
                int drawCol = this.bufferStartCol;
                for (int col = startX; col < gridCols[mapIndex] && drawCol < cols; col++, drawCol++) {
                    int cell;
                    if ((cell = backGrid[mapIndex][wrapRow1][col]) > 0) {
                        if (cell % 1000 < 501) {
                            int imageIndex = indexOf(cell % 100000, backCells[mapIndex]);
                            DrawUtil.drawImage(back, backImages[imageIndex], drawCol * tileWidth, wrapDrawRow1 * tileHeight, 20, DrawUtil.tileTransforms[cell / 100000]);
                        } else if (cell % 1000 < 801) {
                            int imageIndex = indexOf(cell % 100000, backTileIndexes[mapIndex]);
                            DrawUtil.drawImage(back, backTileImages[imageIndex], drawCol * tileWidth, wrapDrawRow1 * tileHeight, 20, DrawUtil.tileTransforms[cell / 100000]);
                        }
                    }
                    int attr;
                    if ((attr = attrData[mapIndex][wrapRow1][col]) % 1000 > 800) {
                        int imageIndex = indexOf(attr % 100000, bgTileIndexes);
                        DrawUtil.drawImage(back, tileImages[imageIndex], drawCol * tileWidth, wrapDrawRow1 * tileHeight, 20, DrawUtil.tileTransforms[attr / 100000]);
                    }
                }
            }
        } else if (hero.moveDirection == hero.verticalDir) {
            // Moving vertically, the same four parts are drawn with the wrapped rows first, so the
            // rows from startY are drawn last and win where parts overlap.
            int wrapDrawRow = 0;
            int wrapRow;
            if (startY / rows > 0 && startY % rows == 0) {
                wrapRow = startY;
            } else {
                wrapRow = (startY / rows + 1) * rows;
            }
            for (; wrapRow < gridRows[mapIndex] && wrapDrawRow < this.bufferStartRow + wrapRows; wrapRow++, wrapDrawRow++) {
                int drawCol = this.bufferStartCol;
                for (int col = startX; col < gridCols[mapIndex] && drawCol < cols; col++, drawCol++) {
                    int cell;
                    if ((cell = backGrid[mapIndex][wrapRow][col]) > 0) {
                        if (cell % 1000 < 501) {
                            int imageIndex = indexOf(cell % 100000, backCells[mapIndex]);
                            DrawUtil.drawImage(back, backImages[imageIndex], drawCol * tileWidth, wrapDrawRow * tileHeight, 20, DrawUtil.tileTransforms[cell / 100000]);
                        } else if (cell % 1000 < 801) {
                            int imageIndex = indexOf(cell % 100000, backTileIndexes[mapIndex]);
                            DrawUtil.drawImage(back, backTileImages[imageIndex], drawCol * tileWidth, wrapDrawRow * tileHeight, 20, DrawUtil.tileTransforms[cell / 100000]);
                        }
                    }
                    int attr;
                    if ((attr = attrData[mapIndex][wrapRow][col]) % 1000 > 800) {
                        int imageIndex = indexOf(attr % 100000, bgTileIndexes);
                        DrawUtil.drawImage(back, tileImages[imageIndex], drawCol * tileWidth, wrapDrawRow * tileHeight, 20, DrawUtil.tileTransforms[attr / 100000]);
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
            for (; wrapRow1 < gridRows[mapIndex] && wrapDrawRow1 < this.bufferStartRow + wrapRows; wrapRow1++, wrapDrawRow1++) {
                int drawCol = 0;
                int col;
                if (startX / cols > 0 && startX % cols == 0) {
                    col = startX;
                } else {
                    col = (startX / cols + 1) * cols;
                }
                for (; col < gridCols[mapIndex] && drawCol < this.bufferStartCol + wrapCols; col++, drawCol++) {
                    int cell;
                    if ((cell = backGrid[mapIndex][wrapRow1][col]) > 0) {
                        if (cell % 1000 < 501) {
                            int imageIndex = indexOf(cell % 100000, backCells[mapIndex]);
                            DrawUtil.drawImage(back, backImages[imageIndex], drawCol * tileWidth, wrapDrawRow1 * tileHeight, 20, DrawUtil.tileTransforms[cell / 100000]);
                        } else if (cell % 1000 < 801) {
                            int imageIndex = indexOf(cell % 100000, backTileIndexes[mapIndex]);
                            DrawUtil.drawImage(back, backTileImages[imageIndex], drawCol * tileWidth, wrapDrawRow1 * tileHeight, 20, DrawUtil.tileTransforms[cell / 100000]);
                        }
                    }
                    int attr;
                    if ((attr = attrData[mapIndex][wrapRow1][col]) % 1000 > 800) {
                        int imageIndex = indexOf(attr % 100000, bgTileIndexes);
                        DrawUtil.drawImage(back, tileImages[imageIndex], drawCol * tileWidth, wrapDrawRow1 * tileHeight, 20, DrawUtil.tileTransforms[attr / 100000]);
                    }
                }
            }
            int drawRow = this.bufferStartRow;
            for (int row = startY; row < gridRows[mapIndex] && drawRow < rows; row++, drawRow++) {
                int drawCol = this.bufferStartCol;
                for (int col = startX; col < gridCols[mapIndex] && drawCol < cols; col++, drawCol++) {
                    int cell;
                    if ((cell = backGrid[mapIndex][row][col]) > 0) {
                        if (cell % 1000 < 501) {
                            int imageIndex = indexOf(cell % 100000, backCells[mapIndex]);
                            DrawUtil.drawImage(back, backImages[imageIndex], drawCol * tileWidth, drawRow * tileHeight, 20, DrawUtil.tileTransforms[cell / 100000]);
                        } else if (cell % 1000 < 801) {
                            int imageIndex = indexOf(cell % 100000, backTileIndexes[mapIndex]);
                            DrawUtil.drawImage(back, backTileImages[imageIndex], drawCol * tileWidth, drawRow * tileHeight, 20, DrawUtil.tileTransforms[cell / 100000]);
                        }
                    }
                    int attr;
                    if ((attr = attrData[mapIndex][row][col]) % 1000 > 800) {
                        int imageIndex = indexOf(attr % 100000, bgTileIndexes);
                        DrawUtil.drawImage(back, tileImages[imageIndex], drawCol * tileWidth, drawRow * tileHeight, 20, DrawUtil.tileTransforms[attr / 100000]);
                    }
                }
            }
            int drawRow1 = this.bufferStartRow;
            for (int row = startY; row < gridRows[mapIndex] && drawRow1 < rows; row++, drawRow1++) {
                int drawCol = 0;
                int col;
                if (startX / cols > 0 && startX % cols == 0) {
                    col = startX;
                } else {
                    col = (startX / cols + 1) * cols;
                }
                for (; col < gridCols[mapIndex] && drawCol < this.bufferStartCol + wrapCols; col++, drawCol++) {
                    int cell;
                    if ((cell = backGrid[mapIndex][row][col]) > 0) {
                        if (cell % 1000 < 501) {
                            int imageIndex = indexOf(cell % 100000, backCells[mapIndex]);
                            DrawUtil.drawImage(back, backImages[imageIndex], drawCol * tileWidth, drawRow1 * tileHeight, 20, DrawUtil.tileTransforms[cell / 100000]);
                        } else if (cell % 1000 < 801) {
                            int imageIndex = indexOf(cell % 100000, backTileIndexes[mapIndex]);
                            DrawUtil.drawImage(back, backTileImages[imageIndex], drawCol * tileWidth, drawRow1 * tileHeight, 20, DrawUtil.tileTransforms[cell / 100000]);
                        }
                    }
                    int attr;
                    if ((attr = attrData[mapIndex][row][col]) % 1000 > 800) {
                        int imageIndex = indexOf(attr % 100000, bgTileIndexes);
                        DrawUtil.drawImage(back, tileImages[imageIndex], drawCol * tileWidth, drawRow1 * tileHeight, 20, DrawUtil.tileTransforms[attr / 100000]);
                    }
                }
            }
        }
    }

    /**
     * Draws the tiles that came into view into the back buffer. Every cell
     * draws its background image from the back grid, then its attribute
     * image from the attribute data.
     */
    private void drawTiles() {
        // Gets the graphics from the back buffer
        Graphics g2D = backBuffer.getGraphics();

        int iscrollX = scrollX / tileWidth;
        if (iscrollX < 0) {
            iscrollX = 0;
        }

        int iscrollY = scrollY / tileHeight;
        if (iscrollY < 0) {
            iscrollY = 0;
        }

        int screenCols = viewWidth / tileWidth + 1;
        if (viewWidth % tileWidth > 0) {
            screenCols++;
        }

        int screenRows = viewHeight / tileHeight + 1;
        if (viewHeight % tileHeight > 0) {
            screenRows++;
        }

        // Buffer slot of the first visible column and row, as in paint. With iscrollX 17 and 11
        // columns, bufferStartCol is 6.
        bufferStartCol = iscrollX % screenCols;
        bufferStartRow = iscrollY % screenRows;

        // When iscrollX is a nonzero multiple of screenCols, bufferStartCol is 0 and bufferStartCol +
        // colWrap - 1 would be -1. Adding screenCols points it at the last slot instead. rowWrap
        // does the same for rows.
        int colWrap = 0;
        if (iscrollX / screenCols > 0 && iscrollX % screenCols == 0) {
            colWrap = screenCols;
        }
        int rowWrap = 0;
        if (iscrollY / screenRows > 0 && iscrollY % screenRows == 0) {
            rowWrap = screenRows;
        }

        /**
         * A. Columns that came into view (right and left)
         */
        int rightWidthDiff = newScrollX / tileWidth - prevScrollX / tileWidth;
        // This is positive when newScrollX lies in a later tile column than prevScrollX, meaning a column
        // entered on the right. Negative means one entered on the left, and equal tiles draw no
        // column.
        if (rightWidthDiff > 0) {
            System.out.println("groundLineX: " + bufferStartCol + " - groundLineY: " + bufferStartRow);

            int drawY = bufferStartRow;
            // Every loop also stops at the current map's gridCols and gridRows, so buffer
            // cells past the map edge keep what they already held.
            for (int row = iscrollY; row < gridRows[mapIndex] && drawY < screenRows; row++, drawY++) {
                int wrapCol;
                if (iscrollX / screenCols > 0 && iscrollX % screenCols == 0) {
                    wrapCol = iscrollX;
                } else {
                    wrapCol = (iscrollX / screenCols + 1) * screenCols;
                }
                // Slot bufferStartCol + colWrap - 1 holds the rightmost visible column. With
                // iscrollX 17 and 11 columns this is slot 5 and wrapCol 22, so map column 22 + 5 =
                // 27 = 17 + 10 is drawn, one column wide.
                int drawX = bufferStartCol + colWrap - 1;
                // At iscrollX 0 the clamp keeps drawX at 0, but the limit bufferStartCol + colWrap is
                // also 0, so nothing is drawn.
                if (drawX < 0) {
                    drawX = 0;
                }
                for (int col = wrapCol + (bufferStartCol + colWrap - 1); col < gridCols[mapIndex] && drawX < bufferStartCol + colWrap; col++, drawX++) {
                    // Background cell
                    int iBackCell = backGrid[mapIndex][row][col];
                    if (iBackCell > 0) {
                        // The low three digits choose the layer: 1 to 500 draw from backImages,
                        // 501 to 800 from backTileImages, and over 800 is left to the attribute
                        // pass. The value mod 100000 is the lookup key, and the value / 100000
                        // picks the DrawUtil.tileTransforms entry.
                        if (iBackCell % 1000 < 501) {
                            int index = indexOf(iBackCell % 100000, backCells[mapIndex]);
                            DrawUtil.drawImage(g2D, backImages[index], drawX * tileWidth, drawY * tileHeight, 20, DrawUtil.tileTransforms[iBackCell / 100000]);
                        } else if (iBackCell % 1000 < 801) {
                            int index = indexOf(iBackCell % 100000, backTileIndexes[mapIndex]);
                            DrawUtil.drawImage(g2D, backTileImages[index], drawX * tileWidth, drawY * tileHeight, 20, DrawUtil.tileTransforms[iBackCell / 100000]);
                        }
                    }

                    // Attribute cell
                    int attr = attrData[mapIndex][row][col];
                    if (attr % 1000 > 800) {
                        int index = indexOf(attr % 100000, bgTileIndexes);
                        DrawUtil.drawImage(g2D, tileImages[index], drawX * tileWidth, drawY * tileHeight, 20, DrawUtil.tileTransforms[attr / 100000]);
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
            // bufferStartRow + rowWrap - 1.
            for (; wrapRow < gridRows[mapIndex] && wrapY < bufferStartRow + rowWrap; wrapRow++, wrapY++) {
                int wrapCol;
                if (iscrollX / screenCols > 0 && iscrollX % screenCols == 0) {
                    wrapCol = iscrollX;
                } else {
                    wrapCol = (iscrollX / screenCols + 1) * screenCols;
                }
                int drawX = bufferStartCol + colWrap - 1;
                if (drawX < 0) {
                    drawX = 0;
                }
                for (int col = wrapCol + (bufferStartCol + colWrap - 1); col < gridCols[mapIndex] && drawX < bufferStartCol + colWrap; col++, drawX++) {
                    // Background cell
                    int iBackCell = backGrid[mapIndex][wrapRow][col];
                    if (iBackCell > 0) {
                        if (iBackCell % 1000 < 501) {
                            int index = indexOf(iBackCell % 100000, backCells[mapIndex]);
                            DrawUtil.drawImage(g2D, backImages[index], drawX * tileWidth, wrapY * tileHeight, 20, DrawUtil.tileTransforms[iBackCell / 100000]);
                        } else if (iBackCell % 1000 < 801) {
                            int index = indexOf(iBackCell % 100000, backTileIndexes[mapIndex]);
                            DrawUtil.drawImage(g2D, backTileImages[index], drawX * tileWidth, wrapY * tileHeight, 20, DrawUtil.tileTransforms[iBackCell / 100000]);
                        }
                    }

                    // Attribute cell
                    int attr = attrData[mapIndex][wrapRow][col];
                    if (attr % 1000 > 800) {
                        int index = indexOf(attr % 100000, bgTileIndexes);
                        DrawUtil.drawImage(g2D, tileImages[index], drawX * tileWidth, wrapY * tileHeight, 20, DrawUtil.tileTransforms[attr / 100000]);
                    }
                }
            }

        } else if (rightWidthDiff < 0) {
            System.out.println("groundLineX: " + bufferStartCol + " - groundLineY: " + bufferStartRow);

            // A column entered on the left: map column iscrollX goes to slot bufferStartCol, one
            // column wide, again split into the rows before and after the row wrap.
            int drawY = bufferStartRow;
            for (int row = iscrollY; row < gridRows[mapIndex] && drawY < screenRows; row++, drawY++) {
                int drawX = bufferStartCol;
                // Here the column is iscrollX itself, drawn at slot bufferStartCol.
                for (int col = iscrollX; col < gridCols[mapIndex] && drawX < bufferStartCol + 1; col++, drawX++) {
                    // Background cell
                    int iBackCell = backGrid[mapIndex][row][col];
                    if (iBackCell > 0) {
                        if (iBackCell % 1000 < 501) {
                            int index = indexOf(iBackCell % 100000, backCells[mapIndex]);
                            DrawUtil.drawImage(g2D, backImages[index], drawX * tileWidth, drawY * tileHeight, 20, DrawUtil.tileTransforms[iBackCell / 100000]);
                        } else if (iBackCell % 1000 < 801) {
                            int index = indexOf(iBackCell % 100000, backTileIndexes[mapIndex]);
                            DrawUtil.drawImage(g2D, backTileImages[index], drawX * tileWidth, drawY * tileHeight, 20, DrawUtil.tileTransforms[iBackCell / 100000]);
                        }
                    }

                    // Attribute cell
                    int attr = attrData[mapIndex][row][col];
                    if (attr % 1000 > 800) {
                        int index = indexOf(attr % 100000, bgTileIndexes);
                        DrawUtil.drawImage(g2D, tileImages[index], drawX * tileWidth, drawY * tileHeight, 20, DrawUtil.tileTransforms[attr / 100000]);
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
            for (; wrapRow < gridRows[mapIndex] && wrapY < bufferStartRow + rowWrap; wrapRow++, wrapY++) {
                int drawX = bufferStartCol;
                for (int col = iscrollX; col < gridCols[mapIndex] && drawX < bufferStartCol + 1; col++, drawX++) {
                    // Background cell
                    int iBackCell = backGrid[mapIndex][wrapRow][col];
                    if (iBackCell > 0) {
                        if (iBackCell % 1000 < 501) {
                            int index = indexOf(iBackCell % 100000, backCells[mapIndex]);
                            DrawUtil.drawImage(g2D, backImages[index], drawX * tileWidth, wrapY * tileHeight, 20, DrawUtil.tileTransforms[iBackCell / 100000]);
                        } else if (iBackCell % 1000 < 801) {
                            int index = indexOf(iBackCell % 100000, backTileIndexes[mapIndex]);
                            DrawUtil.drawImage(g2D, backTileImages[index], drawX * tileWidth, wrapY * tileHeight, 20, DrawUtil.tileTransforms[iBackCell / 100000]);
                        }
                    }

                    // Attribute cell
                    int attr = attrData[mapIndex][wrapRow][col];
                    if (attr % 1000 > 800) {
                        int index = indexOf(attr % 100000, bgTileIndexes);
                        DrawUtil.drawImage(g2D, tileImages[index], drawX * tileWidth, wrapY * tileHeight, 20, DrawUtil.tileTransforms[attr / 100000]);
                    }
                }
            }
        }

        /**
         * B. Rows that came into view (top and bottom)
         */
        int bottomHeightDiff = newScrollY / tileHeight - prevScrollY / tileHeight;
        // Rows use the same split. A positive difference draws the new bottom row at slot
        // bufferStartRow + rowWrap - 1, and a negative one draws row iscrollY at slot bufferStartRow.
        if (bottomHeightDiff > 0) {
            System.out.println("groundLineX: " + bufferStartCol + " - groundLineY: " + bufferStartRow);

            int wrapRow;
            if (iscrollY / screenRows > 0 && iscrollY % screenRows == 0) {
                wrapRow = iscrollY;
            } else {
                wrapRow = (iscrollY / screenRows + 1) * screenRows;
            }
            int drawY = bufferStartRow + rowWrap - 1;
            if (drawY < 0) {
                drawY = 0;
            }
            // The new bottom row is map row wrapRow + bufferStartRow + rowWrap - 1, the last
            // visible row, found the same way as the right column.
            for (int row = wrapRow + (bufferStartRow + rowWrap - 1); row < gridRows[mapIndex] && drawY < bufferStartRow + rowWrap; row++, drawY++) {
                int drawX = bufferStartCol;
                // The first run covers columns from iscrollX at slot bufferStartCol through the last
                // buffer column.
                for (int col = iscrollX; col < gridCols[mapIndex] && drawX < screenCols; col++, drawX++) {
                    // Background cell
                    int iBackCell = backGrid[mapIndex][row][col];
                    if (iBackCell > 0) {
                        if (iBackCell % 1000 < 501) {
                            int index = indexOf(iBackCell % 100000, backCells[mapIndex]);
                            DrawUtil.drawImage(g2D, backImages[index], drawX * tileWidth, drawY * tileHeight, 20, DrawUtil.tileTransforms[iBackCell / 100000]);
                        } else if (iBackCell % 1000 < 801) {
                            int index = indexOf(iBackCell % 100000, backTileIndexes[mapIndex]);
                            DrawUtil.drawImage(g2D, backTileImages[index], drawX * tileWidth, drawY * tileHeight, 20, DrawUtil.tileTransforms[iBackCell / 100000]);
                        }
                    }

                    // Attribute cell
                    int attr = attrData[mapIndex][row][col];
                    if (attr % 1000 > 800) {
                        int index = indexOf(attr % 100000, bgTileIndexes);
                        DrawUtil.drawImage(g2D, tileImages[index], drawX * tileWidth, drawY * tileHeight, 20, DrawUtil.tileTransforms[attr / 100000]);
                    }
                }
            }

            int wrapRow2;
            if (iscrollY / screenRows > 0 && iscrollY % screenRows == 0) {
                wrapRow2 = iscrollY;
            } else {
                wrapRow2 = (iscrollY / screenRows + 1) * screenRows;
            }
            int drawY2 = bufferStartRow + rowWrap - 1;
            if (drawY2 < 0) {
                drawY2 = 0;
            }
            for (int row = wrapRow2 + (bufferStartRow + rowWrap - 1); row < gridRows[mapIndex] && drawY2 < bufferStartRow + rowWrap; row++, drawY2++) {
                int drawX = 0;
                int col;
                if (iscrollX / screenCols > 0 && iscrollX % screenCols == 0) {
                    col = iscrollX;
                } else {
                    col = (iscrollX / screenCols + 1) * screenCols;
                }
                // The second run covers the columns that wrap, from the next multiple of
                // screenCols at slot 0 up to slot bufferStartCol + colWrap - 1.
                for (; col < gridCols[mapIndex] && drawX < bufferStartCol + colWrap; col++, drawX++) {
                    // Background cell
                    int iBackCell = backGrid[mapIndex][row][col];
                    if (iBackCell > 0) {
                        if (iBackCell % 1000 < 501) {
                            int index = indexOf(iBackCell % 100000, backCells[mapIndex]);
                            DrawUtil.drawImage(g2D, backImages[index], drawX * tileWidth, drawY2 * tileHeight, 20, DrawUtil.tileTransforms[iBackCell / 100000]);
                        } else if (iBackCell % 1000 < 801) {
                            int index = indexOf(iBackCell % 100000, backTileIndexes[mapIndex]);
                            DrawUtil.drawImage(g2D, backTileImages[index], drawX * tileWidth, drawY2 * tileHeight, 20, DrawUtil.tileTransforms[iBackCell / 100000]);
                        }
                    }

                    // Attribute cell
                    int attr = attrData[mapIndex][row][col];
                    if (attr % 1000 > 800) {
                        int index = indexOf(attr % 100000, bgTileIndexes);
                        DrawUtil.drawImage(g2D, tileImages[index], drawX * tileWidth, drawY2 * tileHeight, 20, DrawUtil.tileTransforms[attr / 100000]);
                    }
                }
            }

        } else if (bottomHeightDiff < 0) {
            System.out.println("groundLineX: " + bufferStartCol + " - groundLineY: " + bufferStartRow);

            int drawY = bufferStartRow;
            // The new top row is map row iscrollY at slot bufferStartRow, drawn in the same two
            // column runs.
            for (int row = iscrollY; row < gridRows[mapIndex] && drawY < bufferStartRow + 1; row++, drawY++) {
                int drawX = bufferStartCol;
                for (int col = iscrollX; col < gridCols[mapIndex] && drawX < screenCols; col++, drawX++) {
                    // Background cell
                    int iBackCell = backGrid[mapIndex][row][col];
                    if (iBackCell > 0) {
                        if (iBackCell % 1000 < 501) {
                            int index = indexOf(iBackCell % 100000, backCells[mapIndex]);
                            DrawUtil.drawImage(g2D, backImages[index], drawX * tileWidth, drawY * tileHeight, 20, DrawUtil.tileTransforms[iBackCell / 100000]);
                        } else if (iBackCell % 1000 < 801) {
                            int index = indexOf(iBackCell % 100000, backTileIndexes[mapIndex]);
                            DrawUtil.drawImage(g2D, backTileImages[index], drawX * tileWidth, drawY * tileHeight, 20, DrawUtil.tileTransforms[iBackCell / 100000]);
                        }
                    }

                    // Attribute cell
                    int attr = attrData[mapIndex][row][col];
                    if (attr % 1000 > 800) {
                        int index = indexOf(attr % 100000, bgTileIndexes);
                        DrawUtil.drawImage(g2D, tileImages[index], drawX * tileWidth, drawY * tileHeight, 20, DrawUtil.tileTransforms[attr / 100000]);
                    }
                }
            }

            int drawY2 = bufferStartRow;
            for (int row = iscrollY; row < gridRows[mapIndex] && drawY2 < bufferStartRow + 1; row++, drawY2++) {
                int drawX = 0;
                int col;
                if (iscrollX / screenCols > 0 && iscrollX % screenCols == 0) {
                    col = iscrollX;
                } else {
                    col = (iscrollX / screenCols + 1) * screenCols;
                }
                for (; col < gridCols[mapIndex] && drawX < bufferStartCol + colWrap; col++, drawX++) {
                    // Background cell
                    int iBackCell = backGrid[mapIndex][row][col];
                    if (iBackCell > 0) {
                        if (iBackCell % 1000 < 501) {
                            int index = indexOf(iBackCell % 100000, backCells[mapIndex]);
                            DrawUtil.drawImage(g2D, backImages[index], drawX * tileWidth, drawY2 * tileHeight, 20, DrawUtil.tileTransforms[iBackCell / 100000]);
                        } else if (iBackCell % 1000 < 801) {
                            int index = indexOf(iBackCell % 100000, backTileIndexes[mapIndex]);
                            DrawUtil.drawImage(g2D, backTileImages[index], drawX * tileWidth, drawY2 * tileHeight, 20, DrawUtil.tileTransforms[iBackCell / 100000]);
                        }
                    }

                    // Attribute cell
                    int attr = attrData[mapIndex][row][col];
                    if (attr % 1000 > 800) {
                        int index = indexOf(attr % 100000, bgTileIndexes);
                        DrawUtil.drawImage(g2D, tileImages[index], drawX * tileWidth, drawY2 * tileHeight, 20, DrawUtil.tileTransforms[attr / 100000]);
                    }
                }
            }
        }
    }

    // Checks if a given id is between 1 and 10000
    private static boolean isTileId(int id) {
        // Ids from 12101 to 12200 and above 12400 pass none of the five kind tests, so records
        // carrying them are neither spawned nor drawn.
        if (id <= 0 || id >= 10001) {
            return false;
        }
        return true;
    }

    // Checks if a given id is between 10001 and 12000
    public static boolean isUnitId(int id) {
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
