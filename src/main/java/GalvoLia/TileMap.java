package GalvoLia;
import javax.microedition.lcdui.Image;
import app.graphics.GameCanvas;

/**
 * Holds the view state and the fixed data tables for units, monsters and skills. Several tables
 * are matched by position or by id, so an edit to one usually needs the same edit in another.
 */
public final class TileMap {
    public int scrollX;
    public int scrollY;
    private int viewWidth;
    private int viewHeight;
    public int scrollY2;
    public int viewWidth2;
    public int viewHeight2;
    public int focusY;
    public GameContext hero;
    private GameContext[] frameSprites;
    private Pickup[] effectPool;
    public Renderer background;
    private Renderer buildings;
    private GameMain game;
    public Actor[] items;
    public int[] priceTable;
    private int[] freeSlots;
    private int[] bgTileIndexes;
    /**
     * Six rows of ids, with 4, 8, 9, 5, 6 and 6 entries. Each row begins with 10001.
     */
    public int[][] waveUnitIds = {{10001, 10011, 10021, 10801}, {10001, 10021, 10101, 10111, 10121, 10511, 10521, 10821},
            {10001, 10011, 10101, 10111, 10121, 10501, 10511, 10521, 10811}, {10001, 10021, 10511, 10521, 10821},
            {10001, 10101, 10111, 10121, 10511, 10521}, {10001, 10011, 10501, 10511, 10521, 10831}};
    /**
     * Also six rows, but their lengths are 11, 10, 10, 5, 9 and 6. All values start at zero.
     */
    public int[][] waveCounts = {{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}};
    /**
     * These 55 ids repeat the first argument of each unitDefs entry, position for position.
     * Inserting or reordering in one array without the other breaks that match.
     */
    private int[] spawnOrder = {1, 999, 101, 102, 103, 105, 151, 153, 181, 182, 111, 112, 113, 114, 115, 116, 117, 118, 161,
            201, 202, 203, 204, 205, 252, 253, 283, 211, 301, 302, 303, 304, 305, 351, 352, 353, 382, 381, 452, 453,
            483, 411, 501, 502, 503, 504, 505, 552, 553, 581, 651, 652, 653, 684, 611};
    /**
     * The trailing array on each entry lists ids that all appear in allUnitIds and monsterDefs.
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
     * Holds 45 ids, the same ids in the same order as the first arguments of monsterDefs. An index
     * found here therefore selects the matching monsterDefs entry. This field is static, so every
     * TileMap shares it, and a write through one instance is seen by all.
     */
    public static int[] allUnitIds = {1011, 1021, 1031, 1051, 1511, 1531, 1811, 1812, 1821, 2011, 2021, 2031, 2041, 2051, 2521,
            2531, 2831, 2832, 3011, 3021, 3031, 3041, 3051, 3511, 3521, 3531, 3821, 4521, 4531, 4831, 4832, 5011, 5021,
            5031, 5041, 5051, 5521, 5531, 5811, 6511, 6521, 6531, 6841, 6842, 9991};
    /**
     * Static and shared like allUnitIds, and must keep the same order and length as that array.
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
     * Six rows of a single zero each, the same row count as waveUnitIds and waveCounts.
     */
    private int[][] dropCounts = {{0}, {0}, {0}, {0}, {0}, {0}};
    private Image[] tileImages;
    private GameCanvas[] mapPacks;
    public GameCanvas[] itemSprites;
    /**
     * 12201 is the only id here, and it is the one every skillDefs entry refers to.
     */
    public int[] idTable = {12201};
    /**
     * Java runs field initializers in textual order, so idTable must stay above this line. Moving
     * it below would size this array from a null field and throw when the object is built. The
     * array has one slot per idTable entry.
     */
    public GameCanvas[] iconSprites = new GameCanvas[idTable.length];
    /**
     * Lists the same 49 ids as the first arguments of skillDefs, in the same order. Add or remove
     * ids in both places together.
     */
    private int[] skillIds = {22001, 22002, 22003, 22004, 22005, 22006, 22007, 22008, 22009, 22010, 22011, 22012, 22013,
            22014, 22101, 22102, 22103, 22104, 22105, 22106, 22107, 22108, 22109, 22110, 22201, 22202, 22203, 22204,
            22205, 22206, 22207, 22301, 22302, 22303, 22304, 22305, 22306, 22307, 22401, 22402, 22403, 22404, 22405,
            22406, 22501, 22502, 22503, 22504, 22505};
    /**
     * The second argument equals the length of each of the four arrays that follow. It also equals
     * the hundreds digit of the id plus one, so 22305 has 4 entries and 22501 has 6. In every
     * entry, each third-array value is the matching second-array value minus 2, for example 14
     * gives 12. The fourth-array value is 5 where the second is 14, 25 where it is 15, and 0
     * otherwise. Every referenced id is 12201, the only idTable entry.
     */
    public Item[] skillDefs = {new Item(22001, 1, new int[]{12201}, new int[]{3}, new int[]{1}, new int[]{0}),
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
}
