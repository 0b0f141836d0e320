/*
 * Runs the whole game on one full-screen canvas. start launches run on its own thread, and each 50
 * ms frame either calls updateScreen for the splash, menu, cutscene and result screens
 * (MODE_SCREEN) or, in MODE_PLAY, turns the keys bit mask into hero actions, steps scripted events
 * and calls world.update. keyPressed and keyReleased only set and clear bits in keys, and the loop
 * consumes those bits as it handles them. render, reached through paint after repaint, draws
 * whatever mode, screen and gameState select, and makes a few transitions itself. saveData and
 * loadData keep progress in one record with a fixed field order.
 */
package GalvoLia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import app.graphics.GameCanvas;
import lib.fixed.math.util.FixedMath;

/**
 * Serves two roles: it is the MIDP Canvas that the platform paints and sends key events to, and it
 * is the Runnable whose run method is the game loop on the thread that start creates.
 */
public final class GameMain extends Canvas implements Runnable {
    /**
     * Set by the constructor to the newest GameMain. loadResources hands it to the TileMap,
     * GameContext and ScriptRunner it builds, so those objects can reach back into this class.
     */
    public static GameMain instance;
    private GalvoLiaMidlet midlet;
    public TileMap world;
    public GameContext hero;
    private boolean running;
    private Image bufferImage;
    private Graphics bufferGraphics;
    private Image promoImage;
    public SoundPlayer music;
    /**
     * Counter used only by the static block. Each SCREEN_ id and then each GAME_ id takes its
     * current value and bumps it, giving SCREEN_SPLASH 0 up to SCREEN_ENDING 27, and GAME_STOPPED
     * 28 up to GAME_EVENT 31.
     */
    private static int stateCounter;
    /**
     * Holds MODE_SCREEN (1) or MODE_PLAY (2), and run and render each pick their branch from it.
     * setScreen sets MODE_SCREEN, while enterPlay and the resume choices of the pause and
     * character menus set MODE_PLAY.
     */
    private int mode;
    private static int MODE_SCREEN;
    private static int MODE_PLAY;
    /**
     * Current SCREEN_ id. updateScreen and render read it only while mode is MODE_SCREEN, so
     * during play it keeps its last value until setScreen changes it.
     */
    private int screen;
    private static int SCREEN_SPLASH;
    private static int SCREEN_LOGO_BLACK;
    private static int SCREEN_LOGO_WHITE;
    private static int SCREEN_SOUND_PROMPT;
    private static int SCREEN_INTRO;
    private static int SCREEN_LOADING;
    private static int SCREEN_INTRO_ANIM;
    private static int SCREEN_INTRO_ANIM2;
    private static int SCREEN_TITLE;
    private static int SCREEN_MAIN_MENU;
    private static int SCREEN_NEW_GAME;
    private static int SCREEN_CUTSCENE;
    private static int SCREEN_UNUSED;
    public static final int SCREEN_STAGE_SELECT;
    private static int SCREEN_PREPARE;
    private static int SCREEN_RECORDS;
    private static int SCREEN_HELP;
    private static int SCREEN_ABOUT;
    private static int SCREEN_EXIT_CONFIRM;
    private static int SCREEN_EXIT_PROMO;
    private static int SCREEN_PAUSE;
    private static int SCREEN_QUIT_CONFIRM;
    private static int SCREEN_CHARACTER;
    private static int SCREEN_STATS;
    private static int SCREEN_SKILLS;
    private static int SCREEN_ITEMS;
    private static int SCREEN_RESULT;
    private static int SCREEN_ENDING;
    /**
     * Each menu pairs a cursor index with an item count, and updateScreen wraps the index past
     * either end. menuIconIds holds mainMenuCount frames plus two more, which item 4 uses for the
     * music-on and music-off states.
     */
    private int mainMenuIndex;
    private int mainMenuCount = 8;
    public int levelIndex;
    public int stageId;
    private int prepIndex;
    private int prepCount = 4;
    private int pauseIndex;
    private int pauseCount = 4;
    private int charMenuIndex;
    private int charMenuCount = 3;
    private int skillIndex;
    private int skillCount = 2;
    private int itemIndex;
    private int itemCount = 4;
    private int recordIndex;
    private int recordCount = 3;
    private int helpPage;
    private int helpPageCount = 5;
    public GameCanvas sceneImage;
    public FrameSprite sceneSprite;
    private GameCanvas introImage;
    private FrameSprite introSprite;
    private GameCanvas animImage;
    private FrameSprite animSprite;
    public GameCanvas logoImage;
    public FrameSprite logoSprite;
    public FrameSprite titlePromptSprite;
    public FrameSprite titlePressSprite;
    public FrameSprite mainMenuSprite;
    /**
     * Set by the first key press on the title. While it is set, titlePressSprite plays and further
     * presses are cleared without effect until the animation finishes and the main menu opens.
     */
    private boolean titleKeyPressed;
    public FrameSprite titleIntroSprite;
    private FrameSprite titleOutroSprite;
    /**
     * titlePlaying runs the intro animation once after the title appears, and titleOutroPlaying
     * then runs the outro once. render shows the still logo with its prompts only when neither
     * flag is set.
     */
    private boolean titlePlaying;
    private boolean titleOutroPlaying;
    private GameCanvas menuImage;
    public FrameSprite menuSprite;
    private FrameSprite cursorSprite;
    private FrameSprite panelA;
    private FrameSprite panelB;
    private FrameSprite panelC;
    public GameCanvas questImage;
    public FrameSprite questSprite;
    public FrameSprite difficultyEasySprite;
    public FrameSprite difficultyHardSprite;
    public FrameSprite difficultyExtremeSprite;
    public FrameSprite stageOverlaySprite;
    public FrameSprite difficultyCursor;
    private int scrollOffsetA;
    private int scrollOffsetB;
    private GameCanvas hudImage;
    private FrameSprite hudSprite;
    private FrameSprite clashIcon;
    private FrameSprite shockIcon;
    private FrameSprite tornadoIcon;
    private FrameSprite stormIcon;
    /**
     * Lit by updateSkillIcons when hero.mana covers the skill's cost. While an icon is lit, run
     * steps its animation each frame and the bottom HUD draws it.
     */
    public boolean clashIconOn;
    public boolean shockIconOn;
    public boolean tornadoIconOn;
    public boolean stormIconOn;
    public GameCanvas addImage;
    public GameCanvas pickImage;
    /**
     * Start time of the current timed screen. The splash, logo and intro screens compare it with
     * 2000 ms before moving on, and entering a screen from loading restarts it.
     */
    private long screenStart;
    /**
     * 1 when music should play and 0 when it should not. The main menu, stage select, pause menu
     * and play HUD call music.play or music.stop on every frame from this value, so changing the
     * field is enough to switch the sound.
     */
    public int musicOn;
    /**
     * loadResources raises loadTarget in steps and sets loadProgress to the step it leaves. On the
     * loading screen updateScreen adds 1 to loadProgress per frame until it reaches loadTarget, so
     * the bar creeps rather than jumps.
     */
    public int loadProgress;
    public int loadTarget;
    /**
     * Where the loading screen goes at 100. An intro-animation or main-menu id is entered
     * directly; any other value, such as MODE_PLAY, makes render call enterPlay instead.
     */
    private int afterLoad;
    private int[] menuIconIds;
    private int[] pauseIconIds;
    private int[] charMenuIconIds;
    /**
     * One of the GAME_ ids. In run only GAME_PLAY and GAME_EVENT get a world update; GAME_PAUSED
     * still gets a repaint, and GAME_STOPPED sleeps without drawing.
     */
    public int gameState;
    public static final int GAME_STOPPED;
    public static final int GAME_PLAY;
    private static int GAME_PAUSED;
    public static final int GAME_EVENT;
    /** 0=normal, 1=camera moving, 2=dialog */
    public int eventPhase;
    /**
     * The state pause replaced, put back by resume.
     */
    private int prevGameState;
    /**
     * Soft-key labels chosen by render on each frame. They are compared by content with the label
     * strings to pick the corner frame, and popups set them back to null to hide the soft keys.
     */
    private String leftLabel;
    private String rightLabel;
    private String moreGamesUrl;
    public int[] slotCounts;
    /**
     * Bread count. The star key eats one, adding breadHeal to hero.life up to the maximum; a new
     * game starts with 2.
     */
    public int hpPotions;
    /**
     * Wine count. The pound key drinks one, adding wineRestore to hero.mana up to the maximum; a
     * new game starts with 2.
     */
    public int mpPotions;
    public int redGems;
    public int manaGems;
    public int greenGems;
    /**
     * Whole seconds of rage left and in total. They are taken from the millisecond fields
     * rageRemaining and rageDuration, divided by 1000, when a stage ends or is quit, and they are
     * stored in the save.
     */
    public int savedRageRemaining;
    public int savedRageDuration;
    /** Bit mask of the keys currently held, see mapKey */
    public int keys;
    /**
     * 1 at normal speed and 3 during the slow period after a hit stop. During the slow, hero and
     * unit speeds and timings are the world base values divided by this value.
     */
    public int speedDivisor = 1;
    /**
     * Inputs and result of the last life, mana, rage and enemy bar calculation. render reuses the
     * stored fill while value and maximum match, so the FixedMath divisions run only when a bar
     * changes.
     */
    private int cachedLife;
    private int cachedLifeMax;
    private int cachedLifeBar;
    private int cachedMana;
    private int cachedManaMax;
    private int cachedManaBar;
    private int cachedRageLeft;
    private int cachedRageTotal;
    private int cachedRageBar;
    private int cachedBarValue;
    private int cachedBarMax;
    private int cachedBarWidth;
    /**
     * Enemy bar state written elsewhere. barValue out of barMax sets the fill, barLevel (1 to 3)
     * the width and frame, barName the caption, and barIconOffset the icon, drawn as HUD frame
     * barIconOffset + 5.
     */
    public boolean showCoins;
    public boolean showLives;
    public boolean showNotice;
    public boolean showBar;
    public int barIconOffset;
    public int barValue;
    public int barMax;
    public int barLevel;
    public String barName;
    public boolean barClosing;
    public long barCloseStart;
    private long barCloseDelay = 2000L;
    private int[] barFrames;
    private String upgradeHint;
    private String[] skillUpgradeHints;
    private String[] skillUpgradedMessages;
    private String[] itemHints;
    public String[] pickupMessages;
    /**
     * Ring buffer of ten notice lines with a time for each. messageHead is the oldest line shown
     * and messageTail the slot after the newest, so head equal to tail means empty; render
     * advances the head once its line is older than msgDuration.
     */
    public String[] messageQueue;
    public long[] messageTimes;
    public int messageHead;
    public int messageTail;
    private int msgX;
    private int msgY;
    private int msgLineHeight;
    private int msgMaxLines;
    private long msgDuration;
    /**
     * A hit stop lasts hitStopDuration ms from hitStopStart. When run sees it expire it clears
     * both hit-stop flags, resumes, and starts a 2000 ms slow period if slowAfterHitStop was set.
     */
    public boolean hitStopActive;
    public long hitStopStart;
    public int hitStopDuration;
    public boolean hitStopUpdateHero;
    public int slowCount;
    public boolean slowAfterHitStop;
    public boolean slowActive;
    public long slowStart;
    public int slowDuration;
    public boolean slowFlag;
    public boolean blackout;
    public int flashColor;
    /**
     * While set during uninterrupted play, each frame's play time is subtracted from countdownMs.
     * When it falls below 0 the flag clears and finishStage ends the stage. countdownMs starts at
     * 10000 and stage select switches the countdown off.
     */
    public boolean countdownActive;
    public int countdownMs;
    /**
     * Modal message flags. While one is open, its handler drops every key except fire (key 5 or
     * the FIRE action), which closes it; render then hides the soft-key labels.
     */
    public boolean guideMessageOpen;
    public boolean infoMessageOpen;
    public boolean tutorialPromptOpen;
    public String messageText;
    /**
     * Difficulty picker drawn over stage select. While it is open, updateScreen handles its keys
     * and then clears the whole mask, so the screen below sees nothing from that frame.
     */
    private boolean difficultyMenuOpen;
    public int[] difficultyMultipliers;
    public int difficulty;
    /** [stage][difficulty][grade, clear count]; a grade of -1 means locked */
    private int[][][] stageRecords;
    /**
     * One less than the first stage whose easy grade is 0, i.e. the last stage cleared in order,
     * or -1 before any. Stage select lets levelIndex reach clearedStage + 1 at most, and
     * finishStage raises it on a first clear.
     */
    private int clearedStage;
    /**
     * Same rule for the difficulties of levelIndex: one less than the first difficulty with grade
     * 0. Stage select recomputes it for the stage shown, and the picker allows difficulty up to
     * clearedDifficulty + 1.
     */
    private int clearedDifficulty;
    /**
     * Rage timings in milliseconds. run subtracts play time from rageRemaining, and the HUD bar
     * compares whole seconds of the two.
     */
    public long rageDuration;
    public long rageRemaining;
    private int breadHeal;
    private int wineRestore;
    public boolean savedFlag;
    /**
     * Index of the loading tip. Starting at -1 makes the first stage load show tip 0.
     */
    private int tipIndex;
    private String[] loadingTips;
    public GameCanvas alertImage;
    private GameCanvas shareImage;
    public static FrameSprite shareSprite;
    /**
     * True when no save record could be read or a save failed partway. The title, stage select
     * back key and quit flow then open the main menu on item 0 instead of item 1.
     */
    public boolean noSaveData;
    public GameCanvas portraitImage;
    public FrameSprite portraitSprite;
    public static int[][] idTableA;
    public static int[][] idTableB;
    /**
     * Combo state. comboCount starts at 1 and the HUD shows it from 3 up; comboTimeout is 5000 ms.
     */
    public long comboTime;
    public long comboTimeout;
    public int comboCount;
    public GameCanvas comboImage;
    private FrameSprite comboSprite;
    public boolean comboAOn;
    public FrameSprite comboA;
    public boolean comboBOn;
    public FrameSprite comboB;
    public boolean comboCOn;
    public FrameSprite comboC;
    private GameCanvas numImage;
    private FrameSprite numSprite;
    private GameCanvas levImage;
    private FrameSprite levSprite;
    private GameCanvas expImage;
    private FrameSprite expSprite;
    /**
     * Runs world.events[eventIndex] one action at a time. eventStep is the next action, and run
     * executes it only when dialogDone, eventDone and delayDone are all true, so an action that
     * clears one of them holds the event until that dialog, camera move, fade or delay ends.
     */
    private ScriptRunner eventRunner;
    private int eventIndex;
    private int eventStep;
    /**
     * Wait flags for the event runner. dialogDone is set when the last dialog page is dismissed,
     * eventDone when the camera arrives or a fade ends, and delayDone once delayMs has passed
     * since delayStart.
     */
    public boolean dialogDone;
    public boolean eventDone;
    public boolean delayDone;
    public int unitCount;
    /**
     * Camera target for eventPhase 1; cameraStep (8) is how far the view moves per frame on each
     * axis.
     */
    public int targetX;
    public int targetY;
    private int cameraStep;
    /**
     * world.lines[dialogIndex] is the line in the dialog box, and dialogLine is the first wrapped
     * row of the page shown.
     */
    public int dialogIndex;
    /**
     * Taken from the return value of DrawUtil.drawShadowedText when render draws the dialog, and
     * used by run as the row count, so it reflects the line drawn in the latest paint.
     */
    private int dialogLineCount;
    public int dialogLine;
    private int dialogPageLines;
    /**
     * Milliseconds to wait after delayStart before run sets delayDone.
     */
    public int delayMs;
    public long delayStart;
    public static int[][][] effectTable;
    public GameCanvas effectImage;
    public static FrameSprite effectSprite;
    public static int hitGridOffsetY;
    public static int fieldB;
    public static int[][] hitGridBounds;
    public static int hitSlotCount;
    public static int[][][] hitCellPositions;
    public int[] bossKinds;
    /**
     * Indexed [stage][difficulty]. It is written first in the save, and a new game resets it to
     * 10, 10, 15, 15, 25 and 25 for every difficulty of the six stages.
     */
    public int[][] bossGemsLeft;
    /**
     * Result screen state: phase 0 reveals a row every resultRevealDelay, counted in
     * resultRevealCount, and phase 1 waits for OK to save.
     */
    private int resultPhase;
    private int resultRevealCount;
    private long resultRevealDelay;
    private long resultRevealStart;
    private int[] resultRowFrames;
    private int[] rankFrames;
    private int[] gradeFrames;
    private int[] difficultyFrames;
    /**
     * playTime sums each frame's play time; playStart is the mark taken each frame while play is
     * actually running, and 0 otherwise.
     */
    private long playTime;
    private long playStart;
    /**
     * Result counters filled during play and by finishStage, which turns them into ratings.
     */
    public int areasExplored;
    public int areaTotal;
    public int enemiesKilled;
    public int enemyTotal;
    public int tornadoUses;
    public int stormUses;
    public int maxCombo;
    public int resultExtra;
    public long score;
    /**
     * Five ratings, one per result row, each from 1 to 5 as finishStage computes them; render
     * draws rankFrames[rating - 1] beside each row.
     */
    public int[] ratings;
    /**
     * Overall grade from 1 to 5, taken from the sum of the ratings. It is stored in stageRecords
     * when higher than the old grade and drawn as gradeFrames[grade - 1].
     */
    public int grade;
    public int resultStage;
    private int resultDifficulty;
    private String saveMessage;
    private String saveFailedMessage;
    /**
     * Cutscene state. Phase 0 shrinks two black bars from the edges, 1 rolls text, 2 plays scene
     * action 2, and 3 slides two scene parts apart. cutsceneTime and cutsceneDelay pace each tick,
     * and cutsceneStep is the pixels moved per tick.
     */
    private int cutscenePhase;
    private long cutsceneTime;
    private long cutsceneDelay;
    private int cutsceneStep;
    private boolean cutsceneTextVisible;
    private int cutsceneTextY;
    /**
     * Width of each black bar in cutscene phase 0. It starts at centerX (120), so the two bars
     * first cover the whole screen.
     */
    private int curtainWidth;
    private int sceneOffsetDown;
    private int sceneOffsetUp;
    private String[] cutsceneTexts;
    public GameCanvas guideImage;
    public FrameSprite guideSprite;
    /**
     * Tutorial state. tutorialStep counts from 1 and picks tutorialTexts[tutorialStep - 1];
     * guideWaiting limits input to guideKeys, guideActive runs the guide sprite, and
     * guideTimerStart with guideTimeout end a step after its first accepted press.
     */
    public boolean tutorialActive;
    private boolean guideWaiting;
    /**
     * Exact key masks the current tutorial step accepts. Any other mask is cleared before the
     * input code sees it.
     */
    private int[] guideKeys;
    private boolean guideActive;
    private long guideTimerStart;
    private long guideTimeout;
    public int tutorialStep;
    public String[] tutorialTexts;
    /**
     * Toggled by key 1 during play; render draws the world's minimap while it is set.
     */
    private boolean showMinimap;
    /**
     * Typewriter state for dialog. dialogCharCount characters of the current page are shown, one
     * more every dialogCharDelay (50 ms), at 12 characters per row; dialogPageShown is set once
     * the page is out.
     */
    public boolean dialogPageShown;
    public int dialogCharCount;
    public long dialogCharTime;
    private long dialogCharDelay;
    /**
     * Directory put in front of every resource file name this class loads.
     */
    public String assetDir;
    /**
     * Static layout size, set in the constructor to a fixed 240 by 320 rather than read from the
     * canvas. The hard-coded coordinates below assume this size.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    private static int charsPerLine;
    private static int charWidth;
    public static int lineHeight;
    private int viewWidth;
    private int viewHeight;
    /**
     * Scroll box geometry set by setupScrollText and read by the help screen's key handling and by
     * render.
     */
    private int textBoxX;
    private int textBoxY;
    private int textScrollY;
    private int textBoxLines;
    private int textBoxHeight;
    private int textLineCount;
    private int textScrollStep;
    private int scrollTrackHeight;
    private int scrollThumbHeight;
    /**
     * Scroll throttle: scrollReady turns true once scrollDelay ms have passed since the last step
     * at scrollTime, so a held up or down key scrolls one line per delay.
     */
    private boolean scrollReady;
    private long scrollTime;
    private long scrollDelay;
    private int helpBoxX;
    private int helpBoxY;
    private int helpBoxLines;
    private int aboutBoxX;
    private int aboutBoxY;
    private int aboutBoxLines;
    private int scrollDelayDefault;
    private int recordBoxX;
    private int recordBoxY;
    private int recordBoxLines;
    /**
     * Roll text state set by setupRollText. The text moves up rollStep pixels every rollDelay ms
     * inside a rollWidth by rollHeight window at rollX, rollY, until rollTextY passes rollEndY.
     */
    private boolean rollStarted;
    private int rollCharsPerLine;
    private int rollWidth;
    private int rollHeight;
    private int rollX;
    private int rollY;
    private int rollEndY;
    private int rollTextY;
    private int rollStep;
    private long rollDelay;
    private long rollTime;
    private int breadCountX;
    private int breadCountY;
    private int wineCountX;
    private int wineCountY;
    /**
     * HUD bar positions and sizes in pixels, laid out for the fixed 240 by 320 screen.
     */
    private int lifeBarX;
    private int lifeBarY;
    private int lifeBarWidth;
    private int lifeBarHeight;
    /**
     * Fill width after which the life bar's right end is drawn as a slope, one pixel shorter per
     * column.
     */
    private int lifeBarSlant;
    private int manaBarX;
    private int manaBarY;
    private int manaBarWidth;
    private int manaBarHeight;
    private int manaBarSlant;
    private int rageBarX;
    private int rageBarY;
    private int rageBarWidth;
    private int rageBarHeight;
    private int rageBarEdge;
    private int bossBarRight;
    private int bossBarY;
    private int bossBarWidth;
    private int bossBarHeight;
    private int bossNameX;
    private int bossNameY;
    private int dialogTextY;
    /**
     * Route index whose first node is released when the running event ends, or a negative value
     * for none; it is set back to -1 once used.
     */
    public int pendingTrigger;
    private String[] helpTexts;
    private String[] aboutTexts;
    private String[] stageIntros;
    /**
     * Full-screen colour fill that render draws over either mode. On the first paint after
     * fadeDuration it clears itself and sets eventDone, letting a waiting event continue;
     * fadeTextVisible adds centred text from fadeTexts.
     */
    public boolean fadeActive;
    public int fadeColor;
    public long fadeStart;
    public long fadeDuration;
    public boolean fadeTextVisible;
    public int fadeTextColor;
    public int fadeTextIndex;
    private String[] fadeTexts;
    /**
     * Two-way choice during play: left soft picks ending 0 and right soft ending 1, each starting
     * its own event.
     */
    public boolean endingChoiceOpen;
    private int endingBgColor;
    private int endingTextColor;
    private int endingChoice;
    private String[] endingTexts;
    private static String labelYes;
    private static String labelNo;
    private static String labelOk;
    private static String labelBack;
    private static String labelSkip;
    private static String labelSystem;
    private static String labelMenu;
    private static String labelNext;
    private static String labelSend;
    private static String labelInfo;
    private static String labelExit;
    /**
     * Menu rows are drawn at centerY - menuTop + menuSpacing * row. render sets menuTop to 57, 60
     * or 50 depending on the menu, so row 0 of the prepare menu sits at 160 - 57 = 103.
     */
    private int menuTop;
    private int menuSpacing;
    /**
     * Level index starting at 0 and shown as playerLevel + 1. Stats follow base + playerLevel *
     * perLevel, so at index 2 the stats screen shows 1000 + 2 * 100 = 1200 mana and a requirement
     * of 100 + 2 * 10 = 120 experience.
     */
    public int playerLevel;
    public int playerExp;
    public int expBase;
    public int expPerLevel;
    public int attackBase;
    public int attackPerLevel;
    public int critBase;
    /**
     * Unspent skill points; the skills screen spends one per upgrade and saves at once.
     */
    public int upgradePoints;
    int clashLevel;
    public int clashDamageBase;
    public int clashDamagePerLevel;
    public int clashBonus;
    /**
     * Flat mana threshold for lighting the clash icon; updateSkillIcons compares hero.mana with
     * clashCost alone.
     */
    private int clashCost;
    private int clashCostStep;
    int shockLevel;
    public int shockDamageBase;
    public int shockDamagePerLevel;
    public int shockBonus;
    private int shockCost;
    private int shockCostStep;
    private int tornadoLevel;
    public int tornadoDamageBase;
    public int tornadoDamagePerLevel;
    public int tornadoBonus;
    private int tornadoRangeBase;
    private int tornadoRangePerLevel;
    /**
     * The tornado cast cost is tornadoCost + playerLevel * tornadoCostPerLevel: 250 at level index
     * 0 and 280 at index 3.
     */
    private int tornadoCost;
    private int tornadoCostPerLevel;
    private int stormLevel;
    public int stormDamageBase;
    public int stormDamagePerLevel;
    public int stormBonus;
    private int stormRangeBase;
    private int stormRangePerLevel;
    /**
     * The storm cast cost is stormCost + playerLevel * stormCostPerLevel: 500 at level index 0 and
     * 540 at index 2.
     */
    private int stormCost;
    private int stormCostPerLevel;
    /**
     * Base maximum life and mana and their gain per level; the stats screen also adds 100 life per
     * red gem.
     */
    public int lifeBase;
    public int lifePerLevel;
    public int manaBase;
    public int manaPerLevel;
    private int levelX;
    private int levelY;
    private int expX;
    private int expMaxX;
    private int expY;
    private int difficultyMarkX;
    private int difficultyMarkY;
    private int difficultyMarkSpacing;
    private int statsLevelX;
    private int statsLevelY;
    private int statsPortraitX;
    private int statsPortraitY;
    private int statsValueX;
    private int statsNextValueX;
    private int statsValueY;
    private int statsRowSpacing;
    private int statsExpX;
    private int statsExpMaxX;
    private int statsExpY;
    private int expBarX;
    private int expBarY;
    private int expBarWidth;
    private int expBarHeight;
    private int skillPointsX;
    private int skillPointsY;
    private int clashLevelX;
    private int clashLevelY;
    private int shockLevelX;
    private int shockLevelY;
    private int skillCursorX;
    private int skillCursorY;
    private int skillCursorSpacing;
    private int skillMaxLevelX;
    private int skillDetailX;
    private int skillDetailNextX;
    private int skillDetailY;
    private int skillDetailSpacing;
    private int itemCursorX;
    private int itemCursorY;
    private int itemCursorSpacing;
    private int itemCountX;
    private int itemCountY;
    private int itemCountSpacing;
    /**
     * Two-choice popup on the skills screen: choice 0 shows the skill's hint, and choice 1 spends
     * an upgrade point on the selected skill.
     */
    private boolean skillConfirmOpen;
    private int skillConfirmIndex;
    private int skillConfirmCount;
    private int itemPreviewStart;
    private int itemPreviewEnd;
    /**
     * Target frame length and stopped-state sleep, both 50 ms, which allows about 20 frames a
     * second at most.
     */
    private static int frameMs;
    private static int sleepMs;
    private long frameStart;
    private long frameTime;
    private long lastFrameEnd;
    private long elapsed;
    /**
     * Passes counted in the current one-second window, reset when the window ends.
     */
    private long fpsWindowStart;
    private int fpsCount;
    private long lastSortTime;

    static {
        // Mode ids are fixed first. The SCREEN_ and GAME_ ids below are numbered in statement
        // order, so adding one in the middle shifts every later id; the ids are only compared with
        // each other and are not written to the save.
        stateCounter = 0;
        MODE_SCREEN = 1;
        MODE_PLAY = 2;
        SCREEN_SPLASH = stateCounter++;
        SCREEN_LOGO_BLACK = stateCounter++;
        SCREEN_LOGO_WHITE = stateCounter++;
        SCREEN_SOUND_PROMPT = stateCounter++;
        SCREEN_INTRO = stateCounter++;
        SCREEN_LOADING = stateCounter++;
        SCREEN_INTRO_ANIM = stateCounter++;
        SCREEN_INTRO_ANIM2 = stateCounter++;
        SCREEN_TITLE = stateCounter++;
        SCREEN_MAIN_MENU = stateCounter++;
        SCREEN_NEW_GAME = stateCounter++;
        SCREEN_CUTSCENE = stateCounter++;
        SCREEN_UNUSED = stateCounter++;
        SCREEN_STAGE_SELECT = stateCounter++;
        SCREEN_PREPARE = stateCounter++;
        SCREEN_RECORDS = stateCounter++;
        SCREEN_HELP = stateCounter++;
        SCREEN_ABOUT = stateCounter++;
        SCREEN_EXIT_CONFIRM = stateCounter++;
        SCREEN_EXIT_PROMO = stateCounter++;
        SCREEN_PAUSE = stateCounter++;
        SCREEN_QUIT_CONFIRM = stateCounter++;
        SCREEN_CHARACTER = stateCounter++;
        SCREEN_STATS = stateCounter++;
        SCREEN_SKILLS = stateCounter++;
        SCREEN_ITEMS = stateCounter++;
        SCREEN_RESULT = stateCounter++;
        SCREEN_ENDING = stateCounter++;
        // Game states continue the same counter after the screens, so no gameState value equals a
        // SCREEN_ id.
        GAME_STOPPED = stateCounter++;
        GAME_PLAY = stateCounter++;
        GAME_PAUSED = stateCounter++;
        GAME_EVENT = stateCounter++;
        idTableA = new int[][]{{0, 1, 2, 3, 4, 5, 6, 7}, {8, 9, 10, 11, 12, 13, 14, 15}};
        idTableB = new int[][]{{0, 1, 2, 3, 4, 5, 6, 7}, {8, 9, 10, 11, 12, 13, 14, 15}};
        effectTable = new int[][][]{{{17}, {14, 28}, {10, 19, 30}, {22}, {1, 6, 31, 36}},
                {{8, 23}, {10, 26}, {3, 16, 19, 30}, {12, 33}, {1, 6, 9, 17, 20, 28, 31, 36}}};
        hitGridOffsetY = 0;
        fieldB = 160;
        hitGridBounds = new int[][]{{0, 40, 80, 120, 160, 200, 240}, {0, 40, 80, 120, 160, 200, 240}};
        hitSlotCount = 10;
        // hitCellPositions holds, for each of the hitSlotCount (10) slots, an x and y for each of
        // the 36 grid cells.
        hitCellPositions = new int[hitSlotCount][36][2];
        // Fifty-millisecond frames: run sleeps out the rest of each frame, and world.update is
        // given frameMs instead of the measured time.
        frameMs = 50;
        sleepMs = 50;
    }

    /**
     * Fills in tuning numbers, texts and the fixed HUD layout, then starts on the splash screen
     * with the loop flag set. It loads the splash pack, reads any save over the defaults with
     * loadData, derives stage and difficulty positions with initProgress, and loads the menu pack.
     * Image load failures are caught and leave those sprites null.
     */
    public GameMain(GalvoLiaMidlet midlet) {
        int[] iconIds = {1, 2, 3, 4, 5, 6};
        int[] iconIdsAlt = {7, 8, 9, 10, 11, 12};
        // HUD frame of the enemy bar for levels 1, 2 and 3, indexed by barLevel - 1.
        barFrames = new int[]{2, 3, 4};
        upgradeHint = "\u6218\u6597\u4e2d\u6536\u96c6\u80fd\u91cf,\u89d2\u8272\u7b49\u7ea7\u968f\u4e4b\u63d0\u5347!\u89d2\u8272\u5347\u7ea7\u63d0\u9ad8\u4f53\u529b,\u6012\u6c14\u4e0a\u9650\u548c\u666e\u901a\u653b\u51fb!";
        skillUpgradeHints = new String[]{"\u5347\u7ea7\u5929\u9b54\u65a9,\u5929\u9b54\u65a9\u4f24\u5bb3\u503c\u63d0\u9ad8!",
                "\u5347\u7ea7\u51b0\u5203\u98ce\u971c,\u51b0\u5203\u98ce\u971c\u4f24\u5bb3\u503c\u63d0\u9ad8!"};
        skillUpgradedMessages = new String[]{"\u60a8\u7684\u5929\u9b54\u65a9\u63d0\u5347\u4e86\u4e00\u4e2a\u7b49\u7ea7,\u5929\u9b54\u65a9\u4f24\u5bb3\u503c\u63d0\u9ad8!",
                "\u60a8\u7684\u51b0\u5203\u98ce\u971c\u63d0\u5347\u4e86\u4e00\u4e2a\u7b49\u7ea7,\u51b0\u5203\u98ce\u971c\u4f24\u5bb3\u503c\u63d0\u9ad8!"};
        itemHints = new String[]{"\u9762\u5305\u53ef\u968f\u8eab\u643a\u5e26,\u6bcf\u4e2a\u6062\u590d\u4f53\u529b100\u70b9.",
                "\u9152\u53ef\u968f\u8eab\u643a\u5e26,\u6bcf\u676f\u6062\u590d\u6012\u6c14100\u70b9.",
                "\u6bcf\u6536\u96c61\u9897\u53ef\u4f7f\u4f53\u529b\u6700\u5927\u503c\u63d0\u5347100\u70b9!",
                "\u6bcf\u6536\u96c61\u9897\u53ef\u4f7f\u91cd\u51fb\u7387\u63d0\u5347\u767e\u5206\u4e4b\u4e00!"};
        String[] gemMessages = {"\u60a8\u6536\u96c6\u7684\u7ea2\u5b9d\u77f3\u589e\u52a0\u4e861\u9897,\u4f53\u529b\u6700\u5927\u503c\u63d0\u5347\u4e86100\u70b9!",
                "\u60a8\u6536\u96c6\u7684\u7eff\u5b9d\u77f3\u589e\u52a0\u4e861\u9897,\u91cd\u51fb\u7387\u63d0\u5347\u4e86\u767e\u5206\u4e4b\u4e00!"};
        pickupMessages = new String[]{"\u83b7\u5f97\u9762\u53051\u4e2a", "\u4f53\u529b\u6062\u590d\u4e00\u534a",
                "\u4f53\u529b\u5168\u90e8\u6062\u590d", "\u83b7\u5f97\u91521\u676f",
                "\u6012\u6c14\u6062\u590d\u4e00\u534a", "\u6012\u6c14\u5168\u90e8\u6062\u590d",
                "\u83b7\u5f97\u66b4\u70c8\u72b6\u600130\u79d2", "\u83b7\u5f97\u7ea2\u5b9d\u77f31\u9897", "",
                "\u83b7\u5f97\u7eff\u5b9d\u77f31\u9897", "\u83b7\u5f97\u7ecf\u9a8c\u503c",
                "\u4f53\u529b\u6062\u590d100\u70b9", "\u6012\u6c14\u6062\u590d100\u70b9",
                "\u606d\u559c\u5347\u81f3\u7b49\u7ea7"};
        // Ten slots for on-screen notices and their times; render walks them as a ring.
        messageQueue = new String[10];
        messageTimes = new long[10];
        slowCount = 0;
        flashColor = 12255232;
        int[][] levelOffsets = {{-38, -108}, {-45, -82}, {-46, -28}, {-46, 0}, {-98, 2}, {-112, -6}, {-112, -20},
                {-84, -30}, {-84, -110}};
        int[][] slotPositions = {{34, 15}, {84, 15}, {134, 15}};
        difficultyMultipliers = new int[]{1, 2, 4};
        // New-game progress: stage 0 at easy is open with grade 0, every other entry is locked at
        // -1, and all clear counts are 0. The new-game confirm rebuilds this same table.
        stageRecords = new int[][][]{{{0, 0}, {-1, 0}, {-1, 0}}, {{-1, 0}, {-1, 0}, {-1, 0}},
                {{-1, 0}, {-1, 0}, {-1, 0}}, {{-1, 0}, {-1, 0}, {-1, 0}}, {{-1, 0}, {-1, 0}, {-1, 0}},
                {{-1, 0}, {-1, 0}, {-1, 0}}};
        clearedStage = -1;
        clearedDifficulty = -1;
        breadHeal = 100;
        wineRestore = 100;
        // -1 so the increment before the first stage load picks tip 0.
        tipIndex = -1;
        loadingTips = new String[]{"\u6bcf\u6b21\u8fdb\u5165\u5173\u5361\u65f6\u6e38\u620f\u4f1a\u968f\u673a\u751f\u6210\u4e0d\u540c\u7684\u5730\u56fe,\u589e\u6dfb\u66f4\u591a\u63a2\u7d22\u4e50\u8da3!",
                "\u5c4f\u5e55\u53f3\u4e0a\u89d2\u7684\u5c0f\u5730\u56fe\u663e\u793a\u8299\u857e\u76ee\u524d\u6240\u5728\u4f4d\u7f6e\u548c\u5468\u56f4\u7684\u533a\u57df.",
                "\u6bcf\u5173\u7684\u7b80\u5355\u96be\u5ea6\u5b8c\u6210\u540e\u53ef\u6311\u6218\u56f0\u96be\u96be\u5ea6,\u56f0\u96be\u96be\u5ea6\u5b8c\u6210\u540e\u53ef\u6311\u6218\u6781\u9650\u96be\u5ea6.\u96be\u5ea6\u8d8a\u9ad8,\u7ea2\u5b9d\u77f3,\u7eff\u5b9d\u77f3\u6389\u843d\u8d8a\u591a!",
                "\u7ea2\u5b9d\u77f3\u589e\u52a0\u4f53\u529b\u4e0a\u9650,\u7eff\u5b9d\u77f3\u589e\u52a0\u91cd\u51fb\u7387,\u6bcf\u79cd\u5b9d\u77f3100\u9897,\u6536\u96c6\u5168\u90e8\u53ef\u8fbe\u5230\u9876\u7ea7!",
                "1\u952e\u98df\u7528\u9762\u5305\u8865\u5145\u4f53\u529b,3\u952e\u996e\u7528\u9152\u8865\u5145\u6012\u6c14,7\u952e\u53d1\u52a8\u51b0\u5203\u98ce\u971c,9\u952e\u53d1\u52a8\u5929\u9b54\u65a9.",
                "\u66b4\u70c8\u72b6\u6001\u4e0b\u653b\u51fb\u4f24\u5bb3\u52a0\u500d,\u91cd\u51fb\u7387\u52a0\u500d,\u6012\u6c14\u4e0b\u964d\u901f\u5ea6\u51cf\u534a,\u653b\u51fb\u654c\u4eba\u548c\u88ab\u654c\u4eba\u653b\u51fb\u65f6\u6012\u6c14\u56de\u590d\u901f\u5ea6\u52a0\u500d!"};
        noSaveData = false;
        int[] dropWeights = {4, 5, 2, 4, 5, 3, 4, 3, 7};
        // comboTimeout is 5000 ms, and comboCount starts at 1 so the HUD counter stays hidden
        // until it passes 2.
        comboTimeout = 5000L;
        comboCount = 1;
        cameraStep = 8;
        dialogPageLines = 2;
        bossKinds = new int[]{181, 283, 381, 483, 581, 684};
        bossGemsLeft = new int[][]{{10, 10, 10}, {10, 10, 10}, {15, 15, 15}, {15, 15, 15}, {25, 25, 25},
                {25, 25, 25}};
        resultRowFrames = new int[]{35, 36, 37, 38, 39};
        rankFrames = new int[]{40, 41, 42, 43, 44};
        gradeFrames = new int[]{45, 46, 47, 48, 49};
        int[] resultFrames = {23, 24, 25, 26, 27, 28, 29, 30, 31};
        difficultyFrames = new int[]{32, 33, 34};
        saveMessage = "\u5f53\u524d\u8fdb\u5ea6\u5df2\u7ecf\u4fdd\u5b58";
        saveFailedMessage = "\u5f53\u524d\u8fdb\u5ea6\u4fdd\u5b58\u5931\u8d25";
        cutsceneTexts = new String[]{"", "", "", ""};
        tutorialTexts = new String[]{"\u6309\u4f4f2\u952e\u5411\u4e0a\u79fb\u52a8", "\u6309\u4f4f8\u952e\u5411\u4e0b\u79fb\u52a8",
                "\u6309\u4f4f4\u952e\u5411\u5de6\u79fb\u52a8", "\u6309\u4f4f6\u952e\u5411\u53f3\u79fb\u52a8",
                "\u6309\u4f4f\u6216\u8fde\u63095\u952e\u8fdb\u884c\u653b\u51fb",
                "\u9b54\u6cd5\u9635\u8fde\u63a5\u4e0d\u540c\u7684\u533a\u57df",
                "\u63099\u952e\u53d1\u52a8\u5929\u9b54\u65a9\u8fdb\u884c\u653b\u51fb",
                "\u5c4f\u5e55\u53f3\u4e0a\u89d2\u662f\u672c\u5173\u5730\u56fe",
                "\u6bcf\u6b21\u5730\u56fe\u90fd\u662f\u968f\u673a\u751f\u6210",
                "\u7ea2\u8272\u5c0f\u4eba\u4ee3\u8868\u8299\u857e\u6240\u5728\u4f4d\u7f6e",
                "\u95ee\u53f7\u4ee3\u8868\u672a\u63a2\u7d22\u7684\u533a\u57df",
                "\u9ab7\u9ac5\u5934\u4ee3\u8868\u5173\u5e95\u6240\u5728\u7684\u533a\u57df",
                "\u9700\u901a\u8fc7\u63a2\u7d22\u624d\u80fd\u627e\u5230",
                "\u63091\u952e\u98df\u7528\u9762\u5305\u8865\u5145\u4f53\u529b",
                "\u63097\u952e\u53d1\u52a8\u51b0\u5203\u98ce\u971c\u8fdb\u884c\u653b\u51fb",
                "\u63093\u952e\u996e\u7528\u9152\u8865\u5145\u6012\u6c14",
                "\u6309\u53f3\u8f6f\u952e\u53ef\u8fdb\u884c\u89d2\u8272\u5347\u7ea7",
                "\u8fd8\u53ef\u67e5\u770b\u7269\u54c1\u6536\u96c6",
                "\u4f7f\u7528\u6280\u80fd\u70b9\u6570\u5347\u7ea7\u5404\u9879\u6280\u80fd",
                "\u4e3a\u6311\u6218\u5f3a\u5927\u654c\u4eba\u4f5c\u597d\u51c6\u5907",
                "\u8c22\u8c22\u8010\u5fc3\u5b8c\u6210\u672c\u6559\u5b66"};
        dialogCharDelay = 50L;
        String[] rankLabels = {"\u5173\u5361", "\u8bc4\u4ef7"};
        String[] stageNames = {"\u5e93\u786b\u7279", "\u5df4\u7c73\u514b", "\u5df4\u5f7b\u5fb7\u5c14\u514b", "\u514b\u78c1",
                "\u5fb7\u6cbd\u91d1", "\u5343\u5e74\u5c01\u5370"};
        String[] gradeNames = {"\u672a\u5b8c\u6210", "D", "C", "B", "A", "S"};
        helpTexts = new String[]{"\u6e38\u620f\u7b80\u4ecb\n\n\u4e3a\u4e86\u4fdd\u536b\u4e07\u7269\u751f\u7075\u514d\u906d\u6d82\u70ad\uff0c\u4e3a\u4e86\u4fdd\u536b\u5bb6\u56ed\u3001\u60e9\u6cbb\u90aa\u6076\uff0c\u8299\u857e\u53d7\u5230\u4e86\u957f\u8001\u4f1a\u7684\u59d4\u6258\u5c06\u8981\u4e0e\u90aa\u6076\u4e4b\u6e90\u7684\u9b54\u738b\u5f17\u9c81\u8d5b\u5c55\u5f00\u4e00\u573a\u751f\u6b7b\u7684\u8f83\u91cf.",
                "\u6e38\u620f\u64cd\u4f5c\n\n\u5de6\u8f6f\u952e:\u8fdb\u5165\u6e38\u620f\u83dc\u5355\n\u53f3\u8f6f\u952e:\u8fdb\u5165\u5347\u7ea7\u83dc\u5355\n\u65b9\u5411\u952e 2846\u952e:\u4e0a\u4e0b\u5de6\u53f3\u79fb\u52a8\n*\u952e:\u98df\u7528\u9762\u5305\n#\u952e:\u996e\u7528\u9152\n1\u952e\uff1a\u5f00\u5173\u5c0f\u5730\u56fe\n5\u952e:\u8df3\u8fc7\u5267\u60c5\u5bf9\u8bdd\n\n5\u952e:\u666e\u901a\u8fde\u51fb\n\u6309\u4f4f\u6216\u8fde\u63095\u952e,\u8fde\u7eed\u653b\u51fb\u654c\u4eba.\n\n7\u952e:\u51b0\u5203\u98ce\u971c\n\u84c4\u529b\u540e\u53d1.\n\n9\u952e:\u5929\u9b54\u65a9\n\u4f7f\u7528\u5929\u9b54\u65a9\u653b\u51fb\u524d\u65b9\u654c\u4eba\uff0c\u8fde\u51fb\u8fc7\u7a0b\u4e2d\u53ef\u6309\u5de6\u53f3\u65b9\u5411\u952e\u6539\u53d8\u65b9\u5411.",
                "\u5c5e\u6027\u4ecb\u7ecd\n\n\u4f53\u529b:\u89d2\u8272\u7684\u4f53\u529b\u4e0a\u9650\n\u6012\u6c14:\u89d2\u8272\u7684\u6012\u6c14\u4e0a\u9650\n\u4f24\u5bb3:\u89d2\u8272\u653b\u51fb\u9020\u6210\u7684\u4f24\u5bb3\u503c\n\u91cd\u51fb:\u89d2\u8272\u653b\u51fb\u6709\u4e00\u5b9a\u7684\u91cd\u51fb\u7387,\u91cd\u51fb\u65f6\u9020\u6210\u66f4\u591a\u4f24\u5bb3\n\u66b4\u70c8\u72b6\u6001: \u66b4\u70c8\u72b6\u6001\u4e0b\u653b\u51fb\u529b\u52a0\u500d,\u91cd\u51fb\u7387\u52a0\u500d,\u6012\u6c14\u4e0b\u964d\u901f\u5ea6\u51cf\u534a,\u653b\u51fb\u654c\u4eba\u548c\u88ab\u654c\u4eba\u653b\u51fb\u65f6\u6012\u6c14\u56de\u590d\u901f\u5ea6\u52a0\u500d\n\n\u9053\u5177\u4ecb\u7ecd\n\n\u9762\u5305:\u8865\u5145100\u70b9\u4f53\u529b,\u53ef\u968f\u8eab\u643a\u5e26,\u6309*\u952e\u98df\u7528\n\u9e21\u817f:\u8865\u5145\u5f53\u524d\u4f53\u529b\u4e0a\u9650\u768450%\u4f53\u529b\n\u706b\u817f:\u8865\u5145\u5f53\u524d\u4f53\u529b\u4e0a\u9650\u7684100%\u4f53\u529b\n\u9152:\u8865\u5145100\u70b9\u6012\u6c14,\u53ef\u968f\u8eab\u643a\u5e26,\u6309#\u952e\u996e\u7528\n\u7ea2\u9152:\u8865\u5145\u5f53\u524d\u6012\u6c14\u4e0a\u9650\u768450%\u6012\u6c14\n\u70c8\u9152:\u8865\u5145\u5f53\u524d\u6012\u6c14\u4e0a\u9650\u7684100%\u6012\u6c14\n\n\u66b4\u70c8\u9b54\u836f:\u83b7\u5f97\u66b4\u70c8\u72b6\u600130\u79d2\n\n\u864e\u773c\u77f3:\u5171\u6709100\u9897,\u6bcf\u6536\u96c61\u9897\u53ef\u4f7f\u4f53\u529b\u6700\u5927\u503c\u63d0\u5347100\u70b9.\n\u7eff\u677e\u77f3:\u5171\u6709100\u9897,\u6bcf\u6536\u96c61\u9897\u53ef\u4f7f\u6240\u6709\u653b\u51fb\u7684\u91cd\u51fb\u7387\u63d0\u5347\u767e\u5206\u4e4b\u4e00.",
                "\u7ae0\u8282\u8bc4\u4ef7\n\n\u6bcf\u5b8c\u6210\u4e00\u7ae0\u540e\u90fd\u4f1a\u6839\u636e\u4f60\u5728\u6e38\u620f\u4e2d\u7684\u8868\u73b0\u5f97\u5230\u76f8\u5e94\u7684\u8bc4\u4ef7,\u53ef\u4ee5\u901a\u8fc7\u63a2\u7d22\u5168\u90e8\u533a\u57df,\u6740\u6b7b\u66f4\u591a\u654c\u4eba,\u591a\u4f7f\u7528\u5229\u5203\u9f99\u5377\u548c\u795e\u5723\u98ce\u66b4,\u4ee5\u53ca\u8fbe\u6210\u66f4\u9ad8\u7684\u8fde\u51fb\u6570\u6765\u83b7\u5f97\u66f4\u597d\u7684\u8bc4\u4ef7.\n\n\u96be\u5ea6\u6311\u6218\n\n\u6bcf\u5b8c\u6210\u4e00\u7ae0\u7684\u7b80\u5355\u96be\u5ea6\u5373\u53ef\u6311\u6218\u56f0\u96be\u96be\u5ea6,\u5b8c\u6210\u56f0\u96be\u96be\u5ea6\u5373\u53ef\u6311\u6218\u6781\u9650\u96be\u5ea6,\u96be\u5ea6\u8d8a\u9ad8,\u864e\u773c\u77f3,\u7eff\u677e\u77f3\u6389\u843d\u8d8a\u591a.",
                "\u968f\u673a\u5730\u56fe\n\n\u6bcf\u8fdb\u5165\u4e00\u5173\u65f6\u6e38\u620f\u90fd\u4f1a\u968f\u673a\u751f\u6210\u4e0d\u540c\u7684\u5730\u56fe,\u4f17\u591a\u5206\u652f\u8def\u5f84\u548c\u9690\u85cf\u533a\u57df\u7b49\u5f85\u4f60\u53bb\u63a2\u7d22,\u63a2\u7d22\u66f4\u591a\u533a\u57df\u4f1a\u5f97\u5230\u66f4\u597d\u7684\u5173\u5361\u8bc4\u4ef7."};
        aboutTexts = new String[]{"\u8fd0\u8425\u5546\uff1a\u793a\u4f8b\u4e92\u52a8",
                "\u6e38\u620f\u5de5\u4f5c\u5ba4", "\u7b80\u79f0\uff1a\u793a\u4f8b\u4e92\u52a8",
                "\u5ba2\u670d\u90ae\u7bb1\uff1aservice@publisher.example", "\u5ba2\u670d\u7535\u8bdd\uff1a000-00000000"};
        stageIntros = new String[]{"\u5bbf\u654c\u7684\u9996\u6b21\u4ea4\u950b.",
                "\u4e3a\u4e86\u62ef\u6551\u4e07\u7269\u751f\u7075\uff0c\u6211\u4eec\u7684\u82f1\u96c4\u8299\u857e\u8e0f\u5165\u4e86\u5371\u673a\u56db\u4f0f\u7684\u5df4\u514b\u7c73\u5730\u533a.",
                "\u5df4\u5f7b\u5fb7\u5c14\u514b\u8fd9\u662f\u4e00\u7247\u98ce\u666f\u5982\u753b\u7684\u5730\u533a\uff0c\u53ef\u73b0\u5728\u7b49\u5f85\u8299\u857e\u7684\u5374\u662f\u4e00\u573a\u52ab\u96be",
                "\u8fd9\u771f\u7684\u662f\u547d\u8fd0\u5417\uff0c\u8299\u857e\u6ca1\u6709\u65f6\u95f4\u601d\u7d22\u3002\u65f6\u95f4\u4e0d\u7b49\u4eba.",
                "\u79bb\u5343\u5e74\u5c01\u5370\u8d8a\u6765\u8d8a\u8fd1\u4e86\uff0c\u90aa\u6076\u4e4b\u6c14\u7684\u5473\u9053\u6251\u9f3b\u800c\u6765.\u5fb7\u6cbd\u91d1\u5c06\u662f\u9b54\u7269\u7684\u6700\u540e\u4e00\u9053\u9632\u7ebf\uff0c\u8299\u857e\u4f60\u505a\u597d\u51c6\u5907\u4e86\u5417\uff1f",
                "\u5343\u5e74\u5c01\u5370\uff0c\u8fd9\u662f\u5343\u5e74\u6d69\u52ab\u7684\u5f00\u7aef\u4e5f\u53ef\u80fd\u662f\u5343\u5e74\u6d69\u52ab\u7684\u7ec8\u7aef\uff0c\u662f\u65f6\u5019\u8bc1\u660e\u81ea\u5df1\u4e86.\u4e3a\u4e86\u4e07\u7269\u751f\u7075\uff0c\u4e3a\u4e86\u60e9\u6cbb\u90aa\u6076\u8299\u857e\u4e49\u4e0d\u5bb9\u8f9e."};
        fadeTexts = new String[0];
        endingTexts = new String[]{"\u9b54\u738b\u771f\u7684\u6d88\u5931\u5728\u4e86\u8299\u857e\u7684\u773c\u524d\uff0c\u8fd9\u4e00\u5207\u7ec8\u4e8e\u7ed3\u675f\u4e86.\u7528\u55dc\u9b54\u5203\u7684\u529b\u91cf\u91cd\u65b0\u5c01\u5370\u4f4f\u9b54\u738b\u5f17\u9c81\u8d5b.\u4e16\u754c\u53c8\u6062\u590d\u4e86\u548c\u5e73.\u4f46\u8fd9\u4e0d\u662f\u6c38\u4e45\u7684,\u53ea\u8981\u8fd8\u6709\u4e00\u4e1d\u673a\u4f1a\u90aa\u6076\u529b\u91cf\u8fd8\u662f\u4f1a\u91cd\u8fd4\u4eba\u95f4\u5e76\u4f3a\u673a\u6bc1\u706d\u4eba\u7c7b\u7684.\u6b32\u77e5\u540e\u4e8b\u8bf7\u671f\u5f85\u7eed\u96c6\uff01",
                ""};
        expBase = 100;
        expPerLevel = 10;
        attackBase = 100;
        attackPerLevel = 10;
        critBase = 5;
        clashDamageBase = 100;
        clashDamagePerLevel = 5;
        clashBonus = 5;
        clashCost = 200;
        clashCostStep = 0;
        shockDamageBase = 100;
        shockDamagePerLevel = 5;
        shockBonus = 5;
        shockCost = 200;
        shockCostStep = 0;
        tornadoDamageBase = 100;
        tornadoDamagePerLevel = 5;
        tornadoBonus = 5;
        tornadoRangeBase = 160;
        tornadoRangePerLevel = 2;
        tornadoCost = 250;
        tornadoCostPerLevel = 10;
        stormDamageBase = 120;
        stormDamagePerLevel = 12;
        stormBonus = 5;
        stormRangeBase = 160;
        stormRangePerLevel = 2;
        stormCost = 500;
        stormCostPerLevel = 20;
        lifeBase = 1000;
        lifePerLevel = 100;
        manaBase = 1000;
        manaPerLevel = 100;
        String[] statLabels = {"\u7ecf\u9a8c:", "\u4f53\u529b:", "\u6012\u6c14", "\u653b\u51fb:", "\u9f99\u5377:",
                "\u98ce\u66b4:", "\u91cd\u51fb:"};
        // Every pack, image and music file is read from this directory.
        assetDir = "/201_240x320_N73/";
        // The layout is fixed to 240 by 320 here, which puts the centre at 120, 160.
        screenWidth = 240;
        screenHeight = 320;
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        charsPerLine = 10;
        charWidth = 18;
        lineHeight = 20;
        viewWidth = screenWidth;
        viewHeight = screenHeight;
        helpBoxX = 23;
        helpBoxY = 95;
        helpBoxLines = 8;
        aboutBoxX = 23;
        aboutBoxY = 95;
        aboutBoxLines = 8;
        recordBoxX = 23;
        recordBoxY = 80;
        recordBoxLines = 8;
        scrollDelayDefault = 200;
        // Help text scrolls by one full text line per step.
        textScrollStep = lineHeight;
        menuTop = 57;
        menuSpacing = 37;
        breadCountX = 35;
        breadCountY = 294;
        wineCountX = 82;
        wineCountY = 294;
        lifeBarX = 30;
        lifeBarY = 16;
        lifeBarWidth = 98;
        lifeBarHeight = 6;
        lifeBarSlant = 93;
        manaBarX = 30;
        manaBarY = 25;
        manaBarWidth = 88;
        manaBarHeight = 6;
        manaBarSlant = 83;
        rageBarX = 35;
        rageBarY = 34;
        rageBarWidth = 74;
        rageBarHeight = 2;
        rageBarEdge = 73;
        bossBarRight = 222;
        bossBarY = 272;
        bossBarWidth = 50;
        bossBarHeight = 6;
        // The enemy name sits 10 px left of the bar's right end and one text line plus 1 px above
        // it: x 212, y 272 - 20 - 1 = 251.
        bossNameX = bossBarRight - 10;
        bossNameY = bossBarY - lineHeight - 1;
        // Dialog text starts two text lines plus 5 px above the bottom: 320 - 40 - 5 = 275.
        dialogTextY = screenHeight - (lineHeight << 1) - 5;
        msgX = 2;
        msgY = 80;
        msgLineHeight = lineHeight;
        msgMaxLines = 3;
        msgDuration = 2000L;
        levelX = 19;
        levelY = 42;
        expX = 46;
        expMaxX = 91;
        expY = 42;
        difficultyMarkX = 105;
        difficultyMarkY = 294;
        difficultyMarkSpacing = 41;
        statsLevelX = 113;
        statsLevelY = 131;
        statsPortraitX = centerX;
        statsPortraitY = 127;
        statsValueX = 80;
        statsNextValueX = 158;
        statsValueY = 168;
        statsRowSpacing = 20;
        statsExpX = 80;
        statsExpMaxX = 153;
        statsExpY = 248;
        expBarX = 48;
        expBarY = 272;
        expBarWidth = 145;
        expBarHeight = 7;
        skillPointsX = 176;
        skillPointsY = 68;
        clashLevelX = 176;
        clashLevelY = 102;
        shockLevelX = 176;
        shockLevelY = 152;
        skillCursorX = centerX - 3;
        skillCursorY = 95;
        skillCursorSpacing = 48;
        skillMaxLevelX = 193;
        skillDetailX = 81;
        skillDetailNextX = 148;
        skillDetailY = 230;
        skillDetailSpacing = 22;
        itemCursorX = centerX - 4;
        itemCursorY = 95;
        itemCursorSpacing = 49;
        itemCountX = 184;
        itemCountY = 103;
        itemCountSpacing = 49;
        this.midlet = midlet;
        instance = this;
        // Full-screen mode lets the canvas use the whole 240 by 320 area, including the soft-key
        // rows.
        setFullScreenMode(true);
        mode = MODE_SCREEN;
        screen = SCREEN_SPLASH;
        // No game runs yet: gameState only matters in MODE_PLAY, and until enterPlay the loop runs
        // the screen branch.
        setGameState(GAME_STOPPED);
        running = true;
        // Seeds the frame clock so the first frame's elapsed time is measured from construction.
        lastFrameEnd = System.currentTimeMillis();
        try {
            // Only the splash pack is loaded here; the rest waits for loadResources. A failure is
            // caught and leaves introSprite null.
            introImage = GameCanvas.load(assetDir + "g1.anu", false, ImageLoader.getInstance());
            introSprite = new FrameSprite(introImage, 0, 0);
        } catch (Exception e) {}
        // Starts the 2000 ms splash timer.
        screenStart = System.currentTimeMillis();
        menuIconIds = new int[]{4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
        int[] hudFrameIds = {11, 12, 13, 14};
        pauseIconIds = new int[]{16, 17, 18, 19, 20, 21};
        charMenuIconIds = new int[]{23, 24, 25};
        int[][] expRequirements = {{200, 250, 400, 500, 600, 750, 1000, 1250, 4000, 4000},
                {100, 150, 200, 250, 300, 400, 450, 500, 2000, 2000},
                {100, 150, 200, 250, 300, 400, 450, 500, 2000, 2000}};
        int[] slotValues = {0, 0, 0};
        slotCounts = new int[]{1, 1, 1};
        // Address opened by the main menu's item 3 and by the exit promo before the app exits.
        moreGamesUrl = "http://games.publisher.example/go";
        // Reads the saved record over the defaults just set. When there is none, loadData sets
        // noSaveData and the defaults stay.
        loadData(0);
        // Has to follow loadData, since it derives clearedStage, levelIndex and difficulty from
        // the loaded stageRecords.
        initProgress();
        // Default hit stop and slow lengths are 5000 ms each, though the slow that run starts
        // after a hit stop sets 2000. The countdown starts at 10000 ms, results reveal one row per
        // 1000 ms, and the minimap starts shown.
        hitStopDuration = 5000;
        slowDuration = 5000;
        countdownMs = 10000;
        resultRevealDelay = 1000L;
        showMinimap = true;
        labelYes = "\u662f";
        labelNo = "\u5426";
        labelOk = "\u786e\u5b9a";
        labelBack = "\u8fd4\u56de";
        labelSkip = "\u8df3\u8fc7";
        labelSystem = "\u7cfb\u7edf";
        labelMenu = "\u83dc\u5355";
        labelNext = "\u4e0b\u4e00\u9875";
        labelSend = "\u53d1\u9001";
        labelInfo = "\u4fe1\u606f";
        labelExit = "\u9000\u51fa";
        String[] promoLines = {"\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", "\u5c3d\u5728\u6e38\u620f\u9891\u9053", "wap.publisher.example"};
        // Five sprites over the one menu pack, so each can hold its own animation state; panelB
        // and panelC pass 102 and 104 as the second constructor argument.
        try {
            menuImage = GameCanvas.load(assetDir + "menu.anu", false, ImageLoader.getInstance());
            menuSprite = new FrameSprite(menuImage, 0, 0);
            cursorSprite = new FrameSprite(menuImage, 0, 0);
            panelA = new FrameSprite(menuImage, 0, 0);
            panelB = new FrameSprite(menuImage, 102, 0);
            panelC = new FrameSprite(menuImage, 104, 0);
        } catch (Exception e) {
        }
    }

    /**
     * Starts the game loop on a new thread; run keeps going until running is false.
     */
    public final void start() {
        new Thread(this).start();
    }

    /**
     * Loads every remaining pack, builds the world, hero and event runner, and adds an off-screen
     * buffer when the platform does not double-buffer. Its only link to the loading screen is
     * loadProgress and loadTarget, whose final target of 100 the screen then counts up to.
     */
    public final void loadResources() {
        // The previous target becomes the progress and 10 becomes the next target; after the reset
        // on the loading screen both start at 0.
        loadProgress = loadTarget;
        loadTarget = 10;
        try {
            introImage = GameCanvas.load(assetDir + "anime.anu", false, ImageLoader.getInstance());
            introSprite = new FrameSprite(introImage, 0, 0);
            animImage = GameCanvas.load(assetDir + "anime1.anu", false, ImageLoader.getInstance());
            animSprite = new FrameSprite(animImage, 0, 0);
            logoImage = GameCanvas.load(assetDir + "logo.anu", false, ImageLoader.getInstance());
            logoSprite = new FrameSprite(logoImage, 0, 0);
            titlePromptSprite = new FrameSprite(logoImage, 1, 0);
            titlePressSprite = new FrameSprite(logoImage, 2, 0);
            mainMenuSprite = new FrameSprite(logoImage, 3, 0);
            titleIntroSprite = new FrameSprite(logoImage, 15, 0);
            titleOutroSprite = new FrameSprite(logoImage, 16, 0);
            questImage = GameCanvas.load(assetDir + "quest.anu", false, ImageLoader.getInstance());
            questSprite = new FrameSprite(questImage, 0, 0);
            difficultyEasySprite = new FrameSprite(questImage, 19, 0);
            difficultyHardSprite = new FrameSprite(questImage, 20, 0);
            difficultyExtremeSprite = new FrameSprite(questImage, 21, 0);
            stageOverlaySprite = new FrameSprite(questImage, 0, 0);
            difficultyCursor = new FrameSprite(questImage, 38, 0);
            hudImage = GameCanvas.load(assetDir + "main.anu", false, ImageLoader.getInstance());
            hudSprite = new FrameSprite(hudImage, 0, 0);
            numImage = GameCanvas.load(assetDir + "num.anu", false, ImageLoader.getInstance());
            numSprite = new FrameSprite(numImage, 0, 0);
            levImage = GameCanvas.load(assetDir + "lev.anu", false, ImageLoader.getInstance());
            levSprite = new FrameSprite(levImage, 0, 0);
            clashIcon = new FrameSprite(levImage, 12, 0);
            shockIcon = new FrameSprite(levImage, 13, 0);
            tornadoIcon = new FrameSprite(levImage, 14, 0);
            stormIcon = new FrameSprite(levImage, 15, 0);
            expImage = GameCanvas.load(assetDir + "exp.anu", false, ImageLoader.getInstance());
            expSprite = new FrameSprite(expImage, 0, 0);
            comboImage = GameCanvas.load(assetDir + "combo.anu", false, ImageLoader.getInstance());
            comboSprite = new FrameSprite(comboImage, 0, 0);
            comboA = new FrameSprite(comboImage, 10, 0);
            comboB = new FrameSprite(comboImage, 11, 0);
            comboC = new FrameSprite(comboImage, 12, 0);
            shareImage = GameCanvas.load(assetDir + "share.anu", false, ImageLoader.getInstance());
            shareSprite = new FrameSprite(shareImage, 0, 0);
            alertImage = GameCanvas.load(assetDir + "alert.anu", false, ImageLoader.getInstance());
            pickImage = GameCanvas.load(assetDir + "pick.anu", false, ImageLoader.getInstance());
            addImage = GameCanvas.load(assetDir + "add.anu", false, ImageLoader.getInstance());
        } catch (Exception e) {
            // All packs share one try, so the first failing load skips every later pack in the
            // list and leaves those sprites null.
            e.printStackTrace();
        }
        // These steps do no work between them; they leave loadProgress at 68 and loadTarget at 80
        // when the world is built.
        loadProgress = loadTarget;
        loadTarget = 20;
        loadProgress = loadTarget;
        loadTarget = 30;
        loadProgress = loadTarget;
        loadTarget = 40;
        loadProgress = loadTarget;
        loadTarget = 50;
        loadProgress = loadTarget;
        loadTarget = 60;
        loadProgress = loadTarget;
        loadTarget = 68;
        loadProgress = loadTarget;
        loadTarget = 80;
        // TileMap, hero and ScriptRunner are created together. world.hero must be set before
        // anything calls world.update.
        world = new TileMap(instance, viewWidth, viewHeight);
        hero = new GameContext(instance, world);
        world.hero = hero;
        eventRunner = new ScriptRunner(instance, world);
        // With the world objects built, progress is 80 and the target 90; the buffer step then
        // moves them to 90 and 100.
        loadProgress = loadTarget;
        loadTarget = 90;
        try {
            // When the platform double-buffers, bufferImage stays null and paint draws straight to
            // the screen.
            if (!isDoubleBuffered()) {
                bufferImage = Image.createImage(screenWidth, screenHeight);
                bufferGraphics = bufferImage.getGraphics();
                bufferGraphics.setFont(DrawUtil.font);
            }
        } catch (Exception e) {
            System.out.println("Exception: " + e);
            e.printStackTrace();
        }
        // Last step: the loading screen counts loadProgress from 90 to 100, one per frame, and
        // render then leaves the screen.
        loadProgress = loadTarget;
        loadTarget = 100;
    }

    /**
     * The game loop. Each pass handles one frame of the current mode, then updates the FPS window
     * and the throttled depth sort, and it repeats while running is true. Any exception thrown
     * during a pass ends the loop after it is printed.
     */
    public final void run() {
        try {
            while (running) {
                if (mode == MODE_PLAY) {
                    // elapsed is the time since the previous frame ended, including that frame's
                    // sleep; hero.update uses it during hit stops.
                    frameStart = System.currentTimeMillis();
                    elapsed = System.currentTimeMillis() - lastFrameEnd;
                    // Tutorial offer: left soft starts the tutorial at step 1 and loads the guide
                    // pack, right soft declines, and any other key is discarded while the prompt
                    // is up.
                    if (tutorialPromptOpen) {
                        if ((keys & 0x20000) != 0) {
                            keys &= ~0x20000;
                            tutorialPromptOpen = false;
                            tutorialActive = true;
                            tutorialStep = 1;
                            // tutorialTexts is indexed from 0 while steps count from 1, so step 1
                            // shows entry 0.
                            messageText = tutorialTexts[tutorialStep - 1];
                            guideMessageOpen = true;
                            try {
                                guideImage = GameCanvas.load(assetDir + "guide.anu", false, ImageLoader.getInstance());
                                guideSprite = new FrameSprite(guideImage, 0, 0);
                            } catch (Exception e) {}
                        } else if ((keys & 0x40000) != 0) {
                            keys &= ~0x40000;
                            tutorialPromptOpen = false;
                            tutorialActive = false;
                        } else {
                            keys = 0;
                        }
                    }
                    // Ending choice: left soft chooses 0 and starts event 90513, right soft
                    // chooses 1 and starts event 90514; endingChoice later picks the ending text
                    // and colours.
                    if (endingChoiceOpen) {
                        if ((keys & 0x20000) != 0) {
                            keys &= ~0x20000;
                            endingChoiceOpen = false;
                            endingChoice = 0;
                            startEvent(90513);
                        } else if ((keys & 0x40000) != 0) {
                            keys &= ~0x40000;
                            endingChoiceOpen = false;
                            endingChoice = 1;
                            startEvent(90514);
                        } else {
                            keys = 0;
                        }
                    }
                    // Closing a tutorial message with fire arms the next step. Action steps (1 to
                    // 5, 8, 15 and 20 to 22) set the keys they accept and a timeout, while
                    // text-only steps (7, 9 to 14 and 16 to 19) just open the next message.
                    if (guideMessageOpen) {
                        if ((keys & 0x400) == 0 && (keys & 0x10) == 0) {
                            keys = 0;
                        } else {
                            keys &= ~0x400;
                            keys &= ~0x10;
                            guideMessageOpen = false;
                            // each tutorial step lists the keys it accepts and how long it waits after one
                            switch (tutorialStep) {
                                case 1:
                                    guideWaiting = true;
                                    // Step 1 accepts only up, as key 2 (128) or the UP action (1),
                                    // and ends 250 ms after the first press.
                                    guideKeys = new int[]{128, 1};
                                    guideActive = true;
                                    guideTimerStart = 0L;
                                    guideTimeout = 250L;
                                    break;
                                case 2:
                                    guideWaiting = true;
                                    guideKeys = new int[]{8192, 2};
                                    guideActive = true;
                                    guideTimerStart = 0L;
                                    guideTimeout = 250L;
                                    break;
                                case 3:
                                    guideWaiting = true;
                                    guideKeys = new int[]{512, 4};
                                    guideActive = true;
                                    guideTimerStart = 0L;
                                    guideTimeout = 250L;
                                    break;
                                case 4:
                                    guideWaiting = true;
                                    guideKeys = new int[]{2048, 8};
                                    guideActive = true;
                                    guideTimerStart = 0L;
                                    guideTimeout = 250L;
                                    break;
                                case 5:
                                    guideWaiting = true;
                                    // Step 5 accepts fire and the four directions and ends 5000 ms
                                    // after the first of them.
                                    guideKeys = new int[]{1024, 16, 128, 1, 8192, 2, 512, 4, 2048, 8};
                                    guideActive = true;
                                    guideTimerStart = 0L;
                                    guideTimeout = 5000L;
                                    break;
                                case 7:
                                    tutorialStep++;
                                    messageText = tutorialTexts[tutorialStep - 1];
                                    guideMessageOpen = true;
                                    break;
                                case 8:
                                    guideWaiting = true;
                                    // Step 8 adds key 9 (16384) to the movement keys and ends 5000
                                    // ms after the first press.
                                    guideKeys = new int[]{16384, 128, 1, 8192, 2, 512, 4, 2048, 8};
                                    guideActive = true;
                                    guideTimerStart = 0L;
                                    guideTimeout = 5000L;
                                    break;
                                case 9:
                                case 10:
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                    tutorialStep++;
                                    messageText = tutorialTexts[tutorialStep - 1];
                                    guideMessageOpen = true;
                                    break;
                                case 15:
                                    guideWaiting = true;
                                    // Step 15 accepts key 1 (64), fire and movement, and ends 1000
                                    // ms after the first press.
                                    guideKeys = new int[]{64, 1024, 16, 128, 1, 8192, 2, 512, 4, 2048, 8};
                                    guideActive = true;
                                    guideTimerStart = 0L;
                                    guideTimeout = 1000L;
                                    break;
                                case 16:
                                case 17:
                                case 18:
                                case 19:
                                    tutorialStep++;
                                    messageText = tutorialTexts[tutorialStep - 1];
                                    guideMessageOpen = true;
                                    break;
                                case 20:
                                    guideWaiting = true;
                                    // Step 20 accepts key 7 (4096), fire and movement, and ends
                                    // 5000 ms after the first press.
                                    guideKeys = new int[]{4096, 1024, 16, 128, 1, 8192, 2, 512, 4, 2048, 8};
                                    guideActive = true;
                                    guideTimerStart = 0L;
                                    guideTimeout = 5000L;
                                    break;
                                case 21:
                                    guideWaiting = true;
                                    // Steps 21 and 22 accept only the star key (32768) and then
                                    // only the pound key (65536), each ending 500 ms after the
                                    // press.
                                    guideKeys = new int[]{32768};
                                    guideActive = true;
                                    guideTimerStart = 0L;
                                    guideTimeout = 500L;
                                    break;
                                case 22:
                                    guideWaiting = true;
                                    guideKeys = new int[]{65536};
                                    guideActive = true;
                                    guideTimerStart = 0L;
                                    guideTimeout = 500L;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    // An info message closes on fire; every other key is dropped while it is open.
                    if (infoMessageOpen) {
                        if ((keys & 0x400) == 0 && (keys & 0x10) == 0) {
                            keys = 0;
                        } else {
                            keys &= ~0x400;
                            keys &= ~0x10;
                            infoMessageOpen = false;
                        }
                    }
                    // Only an exact match of the whole mask passes. Holding up with fire gives
                    // 0x480, which matches no entry, so the mask is cleared for this frame.
                    if (guideWaiting) {
                        int allowed = 0;
                        for (int n = 0; n < guideKeys.length; n++) {
                            if (keys == guideKeys[n]) {
                                allowed = 1;
                                break;
                            }
                        }
                        if (allowed == 0) {
                            keys = 0;
                        }
                        // guideTimerStart stays 0 until an accepted press reaches the input code
                        // below, which stamps it; the step then ends guideTimeout ms after that
                        // press.
                        if (guideActive) {
                            guideSprite.loadState();
                            if (guideTimerStart > 0L && System.currentTimeMillis() - guideTimerStart > guideTimeout) {
                                guideWaiting = false;
                                guideActive = false;
                                // Of the timed steps only 1 to 4, 21 and 22 advance here; for 5,
                                // 8, 15 and 20 the timer just ends the wait without moving
                                // tutorialStep.
                                switch (tutorialStep) {
                                    case 1:
                                    case 2:
                                    case 3:
                                    case 4:
                                    case 21:
                                    case 22:
                                        tutorialStep++;
                                        messageText = tutorialTexts[tutorialStep - 1];
                                        guideMessageOpen = true;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                    // With the hero in state 8, every key is discarded for this frame.
                    if (hero.state == 8) {
                        keys = 0;
                    }
                    // During an event only the dialog page handling reads keys, and the whole mask
                    // is cleared afterwards, so the player can neither move nor open menus.
                    if (gameState == GAME_EVENT) {
                        if (eventPhase == 2) {
                            int pageLines;
                            // The last row of the text is shown as a one-row page; other pages
                            // hold dialogPageLines (2) rows. With 3 rows the pages start at rows 0
                            // and 2, and the second reveals only 12 characters.
                            if (dialogLine == dialogLineCount - 1) {
                                pageLines = 1;
                            } else {
                                pageLines = dialogPageLines;
                            }
                            if (!dialogPageShown) {
                                // Characters appear one per dialogCharDelay until the page's 24 or
                                // 12 characters are out.
                                if (dialogCharCount < pageLines * 12) {
                                    if (System.currentTimeMillis() - dialogCharTime > dialogCharDelay) {
                                        dialogCharTime = System.currentTimeMillis();
                                        dialogCharCount++;
                                    }
                                } else {
                                    dialogPageShown = true;
                                }
                            }
                            // Fire first completes a page still being typed. On a complete page it
                            // moves to the next page if rows remain, or ends the dialog, dropping
                            // the portrait and setting dialogDone. With 5 rows the pages start at
                            // 0, 2 and 4, and fire on the third ends it.
                            if ((keys & 0x400) != 0 || (keys & 0x10) != 0) {
                                keys &= ~0x400;
                                keys &= ~0x10;
                                if (!dialogPageShown) {
                                    dialogPageShown = true;
                                    dialogCharCount = pageLines * 12;
                                } else if (dialogLine + dialogPageLines < dialogLineCount) {
                                    dialogLine += dialogPageLines;
                                    dialogPageShown = false;
                                    dialogCharCount = 0;
                                    dialogCharTime = System.currentTimeMillis();
                                } else {
                                    dialogLine = 0;
                                    eventPhase = 0;
                                    dialogDone = true;
                                    portraitImage = null;
                                    portraitSprite = null;
                                    System.gc();
                                }
                            }
                        }
                        keys = 0;
                    }
                    // key bits: 0x20000 left soft, 0x40000 right soft, 0x400/0x10 fire,
                    // 0x80/1 up, 0x2000/2 down, 0x200/4 left, 0x800/8 right
                    if ((keys & 0x20000) != 0) {
                        // pause saves the current gameState before the pause menu opens, and the
                        // menu's resume restores it.
                        keys &= ~0x20000;
                        pause();
                        setScreen(SCREEN_PAUSE, 0);
                    } else if ((keys & 0x40000) != 0) {
                        keys &= ~0x40000;
                        pause();
                        setScreen(SCREEN_CHARACTER, 0);
                    } else if ((keys & 0x400) == 0 && (keys & 0x10) == 0) {
                        if ((keys & 0x80) == 0 && (keys & 1) == 0) {
                            if ((keys & 0x2000) == 0 && (keys & 2) == 0) {
                                if ((keys & 0x200) == 0 && (keys & 4) == 0) {
                                    if ((keys & 0x800) == 0 && (keys & 8) == 0) {
                                        // Number keys act only when no soft key, fire or direction
                                        // is held. Key 1 toggles the minimap, and key 3 (0x100) is
                                        // consumed with no effect.
                                        if ((keys & 0x40) != 0) {
                                            keys &= ~0x40;
                                            showMinimap = !showMinimap;
                                            if (tutorialActive && guideWaiting && guideActive && guideTimerStart == 0L) {
                                                guideTimerStart = System.currentTimeMillis();
                                            }
                                        } else if ((keys & 0x100) != 0) {
                                            keys &= ~0x100;
                                        } else if ((keys & 0x1000) != 0) {
                                            keys &= ~0x1000;
                                            if ((hero.state == 1 || hero.state == 2 || hero.state == 3 || hero.state == 11
                                                    || hero.state == 17)
                                                    && hero.mana >= tornadoCost + playerLevel * tornadoCostPerLevel) {
                                                hero.mana = hero.mana - tornadoCost - playerLevel * tornadoCostPerLevel;
                                                updateSkillIcons();
                                                hero.state = 15;
                                                hero.stateStarted = false;
                                                hero.setAction(0, 0);
                                                tornadoUses++;
                                            }
                                            if (tutorialActive && guideWaiting && guideActive && guideTimerStart == 0L) {
                                                guideTimerStart = System.currentTimeMillis();
                                            }
                                        } else if ((keys & 0x4000) != 0) {
                                            keys &= ~0x4000;
                                            if ((hero.state == 1 || hero.state == 2 || hero.state == 3 || hero.state == 11
                                                    || hero.state == 12 || hero.state == 14 || hero.state == 15)
                                                    && hero.mana >= stormCost + playerLevel * stormCostPerLevel) {
                                                hero.mana = hero.mana - stormCost - playerLevel * stormCostPerLevel;
                                                updateSkillIcons();
                                                hero.state = 16;
                                                hero.stateStarted = false;
                                                hero.setAction(0, 0);
                                                stormUses++;
                                            }
                                            if (tutorialActive && guideWaiting && guideActive && guideTimerStart == 0L) {
                                                guideTimerStart = System.currentTimeMillis();
                                            }
                                        } else if ((keys & 0x8000) != 0) {
                                            keys &= ~0x8000;
                                            if (hpPotions > 0 && hero.life < hero.stats.maxLife) {
                                                hero.life += breadHeal;
                                                if (hero.life > hero.stats.maxLife) {
                                                    hero.life = hero.stats.maxLife;
                                                }
                                                hpPotions--;
                                                updateSkillIcons();
                                                hero.effectVisible = true;
                                                hero.effectSprite.setAction(1, true, true);
                                            }
                                            if (tutorialActive && guideWaiting && guideActive && guideTimerStart == 0L) {
                                                guideTimerStart = System.currentTimeMillis();
                                            }
                                        } else if ((keys & 0x10000) != 0) {
                                            keys &= ~0x10000;
                                            if (mpPotions > 0 && hero.mana < hero.stats.maxMana) {
                                                hero.mana += wineRestore;
                                                if (hero.mana > hero.stats.maxMana) {
                                                    hero.mana = hero.stats.maxMana;
                                                }
                                                mpPotions--;
                                                updateSkillIcons();
                                                hero.effectVisible = true;
                                                hero.effectSprite.setAction(2, true, true);
                                            }
                                            if (tutorialActive && guideWaiting && guideActive && guideTimerStart == 0L) {
                                                guideTimerStart = System.currentTimeMillis();
                                            }
                                        } else if (keys == 0) {
                                            if (hero.state == 2) {
                                                hero.state = 1;
                                            }
                                            if (hero.state == 11) {
                                                hero.fireReleased = true;
                                            }
                                        }
                                    } else {
                                        // Right from standing sets facing 1 and starts walking in
                                        // state 2. During state 17 it only turns the hero, and not
                                        // when comboStep is the last index of comboSteps.
                                        if (hero.state == 1) {
                                            hero.facing = 1;
                                            hero.horizontalMove = 1;
                                            hero.verticalMove = 6;
                                            hero.moveDirection = hero.facing;
                                            hero.state = 2;
                                            hero.stateStarted = false;
                                        } else if (hero.state == 17 && hero.comboStep != hero.comboSteps.length - 1) {
                                            hero.facing = 1;
                                            hero.horizontalMove = 1;
                                            hero.verticalMove = 6;
                                            hero.comboTurn = 1;
                                        }
                                        if (tutorialActive && guideWaiting && guideActive && guideTimerStart == 0L) {
                                            guideTimerStart = System.currentTimeMillis();
                                        }
                                    }
                                } else {
                                    // Left mirrors right with facing 2.
                                    if (hero.state == 1) {
                                        hero.facing = 2;
                                        hero.horizontalMove = 2;
                                        hero.verticalMove = 6;
                                        hero.moveDirection = hero.facing;
                                        hero.state = 2;
                                        hero.stateStarted = false;
                                    } else if (hero.state == 17 && hero.comboStep != hero.comboSteps.length - 1) {
                                        hero.facing = 2;
                                        hero.horizontalMove = 2;
                                        hero.verticalMove = 6;
                                        hero.comboTurn = 2;
                                    }
                                    if (tutorialActive && guideWaiting && guideActive && guideTimerStart == 0L) {
                                        guideTimerStart = System.currentTimeMillis();
                                    }
                                }
                            } else {
                                // Down from standing sets verticalDir 3 and starts walking;
                                // vertical keys do nothing outside state 1.
                                if (hero.state == 1) {
                                    hero.verticalDir = 3;
                                    hero.verticalMove = 3;
                                    hero.horizontalMove = 5;
                                    hero.moveDirection = hero.verticalDir;
                                    hero.state = 2;
                                    hero.stateStarted = false;
                                }
                                if (tutorialActive && guideWaiting && guideActive && guideTimerStart == 0L) {
                                    guideTimerStart = System.currentTimeMillis();
                                }
                            }
                        } else {
                            // Up from standing sets verticalDir 4 and starts walking.
                            if (hero.state == 1) {
                                hero.verticalDir = 4;
                                hero.verticalMove = 4;
                                hero.horizontalMove = 5;
                                hero.moveDirection = hero.verticalDir;
                                hero.state = 2;
                                hero.stateStarted = false;
                            }
                            if (tutorialActive && guideWaiting && guideActive && guideTimerStart == 0L) {
                                guideTimerStart = System.currentTimeMillis();
                            }
                        }
                    } else {
                        // Fire from standing or walking starts the attack, state 11, with
                        // fireReleased and comboLocked cleared.
                        if (hero.state == 1 || hero.state == 2) {
                            hero.state = 11;
                            hero.stateStarted = false;
                            hero.setAction(0, 0);
                            hero.fireReleased = false;
                            hero.comboLocked = false;
                        }
                        // A fire press while attacking queues the next combo hit only after fire
                        // has been released since the attack began, and not while comboLocked is
                        // set.
                        if (hero.state == 11 && hero.fireReleased && !hero.comboLocked) {
                            hero.queuedCombo = hero.currentCombo + 1;
                        }
                        if (tutorialActive && guideWaiting && guideActive && guideTimerStart == 0L) {
                            guideTimerStart = System.currentTimeMillis();
                        }
                    }
                    // playStart is taken only while play runs with no message open. The accounting
                    // at the end of the frame measures from it, so menus, events and messages add
                    // nothing to playTime, the countdown or rage.
                    if (gameState == GAME_PLAY && !guideMessageOpen && !infoMessageOpen) {
                        playStart = System.currentTimeMillis();
                    } else {
                        playStart = 0L;
                    }
                    // Event stepping: all three wait flags being true means the previous action
                    // has finished.
                    if (gameState == GAME_EVENT) {
                        if (dialogDone && eventDone && delayDone) {
                            // After the last action, play resumes. A pending trigger spawns its
                            // first route node's current step unless that step has a time set.
                            if (eventStep > world.events[eventIndex].actions.length - 1) {
                                gameState = GAME_PLAY;
                                if (pendingTrigger >= 0 && world.routes[pendingTrigger].nodes.length > 0) {
                                    RouteNode node = world.routes[pendingTrigger].nodes[0];
                                    if (node.times[node.step] == 0) {
                                        if (node.spawnCounts[node.step] > 0) {
                                            for (int n = 0; n < node.spawnCounts[node.step]; n++) {
                                                world.spawnFromLane(world.routes[pendingTrigger]);
                                            }
                                        }
                                        node.step++;
                                    }
                                    pendingTrigger = -1;
                                }
                            } else {
                                // At most one action runs per frame, and eventStep then points at
                                // the next.
                                eventRunner.execute(world.events[eventIndex].actions[eventStep]);
                                eventStep++;
                            }
                        }
                        // Camera move: each axis steps cameraStep toward its target and snaps once
                        // within 8 px, so x goes 8, 16, 20 when moving from 0 to 20. When both
                        // axes have arrived the phase returns to 0 and eventDone is set.
                        switch (eventPhase) {
                            case 1:
                                {
                                    int arrived = 0;
                                    if (world.scrollX < targetX - cameraStep) {
                                        world.scrollX += cameraStep;
                                    } else if (world.scrollX > targetX + cameraStep) {
                                        world.scrollX -= cameraStep;
                                    } else {
                                        world.scrollX = targetX;
                                        arrived++;
                                    }
                                    if (world.scrollY < targetY - cameraStep) {
                                        world.scrollY += cameraStep;
                                    } else if (world.scrollY > targetY + cameraStep) {
                                        world.scrollY -= cameraStep;
                                    } else {
                                        world.scrollY = targetY;
                                        arrived++;
                                    }
                                    world.paint();
                                    if (arrived == 2) {
                                        eventPhase = 0;
                                        eventDone = true;
                                    }
                                    break;
                                }
                            default:
                                break;
                        }
                        // delayMs is compared against elapsed milliseconds since delayStart.
                        if (!delayDone && System.currentTimeMillis() - delayStart > delayMs) {
                            delayDone = true;
                        }
                    }
                    // The world advances a fixed frameMs per frame, not the measured elapsed time,
                    // so a slow frame does not move things further.
                    if (gameState == GAME_PLAY || gameState == GAME_EVENT) {
                        world.update(frameMs);
                    }
                    // During a pause with hitStopUpdateHero set, only the hero keeps updating,
                    // with the measured elapsed time.
                    if (gameState == GAME_PAUSED && hitStopUpdateHero) {
                        hero.update(elapsed);
                    }
                    // In GAME_STOPPED nothing is drawn. The thread sleeps sleepMs and pushes the
                    // hero's and every unit's sprite timestamp forward by the same amount.
                    if (gameState != GAME_PLAY && gameState != GAME_EVENT && gameState != GAME_PAUSED) {
                        synchronized (this) {
                            wait(sleepMs);
                        }
                        if (hero != null && hero.sprite != null) {
                            hero.sprite.timestamp += sleepMs;
                        }
                        if (world.units != null) {
                            for (Actor node = world.units.first(); node != null; node = node.getPrev()) {
                                ((GameContext) node).sprite.timestamp += sleepMs;
                            }
                        }
                        lastFrameEnd = System.currentTimeMillis();
                        frameTime = lastFrameEnd - frameStart;
                    } else {
                        // repaint only queues a paint; the thread then sleeps out the rest of the
                        // 50 ms frame, so a 30 ms frame waits 20.
                        repaint();
                        lastFrameEnd = System.currentTimeMillis();
                        frameTime = System.currentTimeMillis() - frameStart;
                        if (frameTime < frameMs) {
                            synchronized (this) {
                                wait(frameMs - frameTime);
                            }
                        }
                    }
                    // Hit stop over: resume restores the state saved by pause. If a slow was
                    // queued, the speeds and timings of the hero and every unit become the world
                    // base values divided by 3 for 2000 ms.
                    if (hitStopActive && System.currentTimeMillis() - hitStopStart > hitStopDuration) {
                        hitStopActive = false;
                        hitStopUpdateHero = false;
                        resume();
                        if (slowAfterHitStop) {
                            slowAfterHitStop = false;
                            System.out.println("Slow Now");
                            slowActive = true;
                            slowStart = System.currentTimeMillis();
                            slowDuration = 2000;
                            speedDivisor = 3;
                            world.hero.speedX = world.heroSpeedX / speedDivisor;
                            world.hero.speedY = world.heroSpeedY / speedDivisor;
                            world.hero.timingShort = world.timingShort / speedDivisor;
                            world.hero.timingMedium = world.timingMedium / speedDivisor;
                            world.hero.timingLong = world.timingLong / speedDivisor;
                            world.hero.sprite.sprite.speedDivisor = speedDivisor;
                            slowFlag = false;
                            for (Actor node = world.units.first(); node != null; node = node.getPrev()) {
                                GameContext actor = (GameContext) node;
                                actor.speedX = world.enemySpeedX / speedDivisor;
                                actor.speedY = world.enemySpeedY / speedDivisor;
                                actor.timingShort = world.timingShort / speedDivisor;
                                actor.timingMedium = world.timingMedium / speedDivisor;
                                actor.timingLong = world.timingLong / speedDivisor;
                                actor.sprite.sprite.speedDivisor = speedDivisor;
                            }
                        }
                    }
                    // Slow over: speedDivisor goes back to 1 and speeds and timings are set again
                    // from the world base values.
                    if (slowActive && System.currentTimeMillis() - slowStart > slowDuration) {
                        slowActive = false;
                        slowFlag = false;
                        speedDivisor = 1;
                        world.hero.speedX = world.heroSpeedX;
                        world.hero.speedY = world.heroSpeedY;
                        world.hero.timingShort = world.timingShort;
                        world.hero.timingMedium = world.timingMedium;
                        world.hero.timingLong = world.timingLong;
                        world.hero.sprite.sprite.speedDivisor = speedDivisor;
                        for (Actor node = world.units.first(); node != null; node = node.getPrev()) {
                            GameContext actor = (GameContext) node;
                            actor.speedX = world.enemySpeedX;
                            actor.speedY = world.enemySpeedY;
                            actor.timingShort = world.timingShort / speedDivisor;
                            actor.timingMedium = world.timingMedium / speedDivisor;
                            actor.timingLong = world.timingLong / speedDivisor;
                            actor.sprite.sprite.speedDivisor = speedDivisor;
                        }
                    }
                    // Combo flashes A, B and C each play until, after loadState, their sprite
                    // reports a completed loop; they then reset and switch off.
                    if (comboAOn) {
                        comboA.loadState();
                        if (comboA.sprite.loops > 0) {
                            comboA.resetFrame();
                            comboAOn = false;
                        }
                    }
                    if (comboBOn) {
                        comboB.loadState();
                        if (comboB.sprite.loops > 0) {
                            comboB.resetFrame();
                            comboBOn = false;
                        }
                    }
                    if (comboCOn) {
                        comboC.loadState();
                        if (comboC.sprite.loops > 0) {
                            comboC.resetFrame();
                            comboCOn = false;
                        }
                    }
                    // Lit skill icons keep animating while unlit ones are left as they are.
                    if (clashIconOn) {
                        clashIcon.loadState();
                    }
                    if (shockIconOn) {
                        shockIcon.loadState();
                    }
                    if (tornadoIconOn) {
                        tornadoIcon.loadState();
                    }
                    if (stormIconOn) {
                        stormIcon.loadState();
                    }
                    // Play accounting: delta is the time since playStart was taken this frame, and
                    // it is added to playTime.
                    if (gameState == GAME_PLAY && playStart > 0L) {
                        long delta = System.currentTimeMillis() - playStart;
                        playTime += delta;
                        // The countdown loses the same delta; the frame that takes it below 0 ends
                        // the stage through finishStage.
                        if (countdownActive && countdownMs >= 0) {
                            countdownMs = (int) (countdownMs - delta);
                            if (countdownMs < 0) {
                                countdownActive = false;
                                finishStage();
                            }
                        }
                        // Rage ticks only while at least one whole second remains. The frame that
                        // leaves less than a second zeroes both rage fields and clears
                        // hero.raging: from 1040 ms a 50 ms frame leaves 990, which ends it.
                        if (rageRemaining / 1000L > 0L) {
                            rageRemaining -= delta;
                            if (rageRemaining / 1000L < 1L) {
                                rageRemaining = 0L;
                                rageDuration = 0L;
                                hero.raging = false;
                            }
                        }
                    }
                } else if (mode == MODE_SCREEN) {
                    // Screen frames: updateScreen runs with the time since the last frame, then a
                    // repaint and the rest of the 50 ms sleep.
                    frameStart = System.currentTimeMillis();
                    elapsed = System.currentTimeMillis() - lastFrameEnd;
                    updateScreen(elapsed);
                    repaint();
                    lastFrameEnd = System.currentTimeMillis();
                    frameTime = System.currentTimeMillis() - frameStart;
                    if (frameTime < frameMs) {
                        synchronized (this) {
                            wait(frameMs - frameTime);
                        }
                    }
                }
                // fpsCount counts passes within the current one-second window.
                if (System.currentTimeMillis() - fpsWindowStart > 1000L) {
                    fpsWindowStart = System.currentTimeMillis();
                    fpsCount = 0;
                } else {
                    fpsCount++;
                }
                // The depth sort of the units is throttled to at most once per 100 ms.
                if (System.currentTimeMillis() - lastSortTime > 100L) {
                    lastSortTime = System.currentTimeMillis();
                    if (mode == MODE_PLAY && world != null) {
                        world.sortUnitsByDepth();
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("Exception: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Advances the current screen by one frame. Popups that can sit over any screen come first
     * (guide and info messages, difficulty picker, skill confirm) and clear the keys they handle;
     * then the screen's own timer or menu logic runs, usually returning right after it acts.
     */
    private void updateScreen(long delta) {
        if (mode == MODE_SCREEN) {
            // On screens the guide box carries the result screen's save message. Closing it leaves
            // the results for the ending after the last stage, or for stage select at levelIndex,
            // which finishStage has already moved.
            if (guideMessageOpen) {
                if ((keys & 0x400) == 0 && (keys & 0x10) == 0) {
                    keys = 0;
                } else {
                    keys &= ~0x400;
                    keys &= ~0x10;
                    guideMessageOpen = false;
                    if (screen == SCREEN_RESULT) {
                        System.gc();
                        // resultStage 5, the last of the six stages, leads to the ending picked by
                        // endingChoice.
                        if (resultStage == stageRecords.length - 1) {
                            setScreen(SCREEN_ENDING, endingChoice);
                        } else {
                            setScreen(SCREEN_STAGE_SELECT, levelIndex);
                        }
                    }
                }
            }
            if (infoMessageOpen) {
                if ((keys & 0x400) == 0 && (keys & 0x10) == 0) {
                    keys = 0;
                } else {
                    keys &= ~0x400;
                    keys &= ~0x10;
                    infoMessageOpen = false;
                }
            }
            // Difficulty picker: left lowers difficulty to 0 at least, right raises it to
            // clearedDifficulty + 1 at most, confirm (left soft or fire) opens the prepare screen
            // with difficulty kept, and right soft closes the picker.
            if (difficultyMenuOpen) {
                difficultyCursor.loadState();
                if (difficulty == 0) {
                    difficultyEasySprite.loadState();
                } else if (difficulty == 1) {
                    difficultyHardSprite.loadState();
                } else if (difficulty == 2) {
                    difficultyExtremeSprite.loadState();
                }
                if ((keys & 0x200) == 0 && (keys & 4) == 0) {
                    if ((keys & 0x800) == 0 && (keys & 8) == 0) {
                        if ((keys & 0x20000) == 0 && (keys & 0x400) == 0 && (keys & 0x10) == 0) {
                            if ((keys & 0x40000) != 0) {
                                keys &= ~0x40000;
                                difficultyMenuOpen = false;
                            }
                        } else {
                            keys &= ~0x20000;
                            keys &= ~0x400;
                            keys &= ~0x10;
                            difficultyMenuOpen = false;
                            setScreen(SCREEN_PREPARE, 0);
                        }
                    } else {
                        keys &= ~0x800;
                        keys &= ~8;
                        // Reaching the number of difficulties steps back, so with all three
                        // cleared the highest choice is 2.
                        if (difficulty < clearedDifficulty + 1) {
                            difficulty++;
                            if (difficulty == stageRecords[levelIndex].length) {
                                difficulty--;
                            }
                        }
                    }
                } else {
                    keys &= ~0x200;
                    keys &= ~4;
                    if (difficulty > 0) {
                        difficulty--;
                    }
                }
                keys = 0;
            }
            // Skill confirm popup: up and down wrap between the two choices, confirm acts on the
            // choice, and right soft closes it.
            if (skillConfirmOpen) {
                cursorSprite.loadState();
                if ((keys & 0x80) == 0 && (keys & 1) == 0) {
                    if ((keys & 0x2000) == 0 && (keys & 2) == 0) {
                        if ((keys & 0x20000) == 0 && (keys & 0x400) == 0 && (keys & 0x10) == 0) {
                            if ((keys & 0x40000) != 0) {
                                keys &= ~0x40000;
                                skillConfirmOpen = false;
                            }
                        } else {
                            keys &= ~0x20000;
                            keys &= ~0x400;
                            keys &= ~0x10;
                            // Choice 0 shows the selected skill's hint. Choice 1 spends a point if
                            // there is one, raises that skill's level, saves and shows the upgrade
                            // message; with no points nothing happens.
                            switch (skillConfirmIndex) {
                                case 0:
                                    messageText = skillUpgradeHints[skillIndex];
                                    infoMessageOpen = true;
                                    break;
                                case 1:
                                    if (upgradePoints > 0) {
                                        upgradePoints--;
                                        switch (skillIndex) {
                                            case 0:
                                                clashLevel++;
                                                break;
                                            case 1:
                                                shockLevel++;
                                                break;
                                            case 2:
                                                tornadoLevel++;
                                                break;
                                            case 3:
                                                stormLevel++;
                                                break;
                                            default:
                                                break;
                                        }
                                        // The upgrade is written to the record at once.
                                        saveData(0);
                                        messageText = skillUpgradedMessages[skillIndex];
                                        infoMessageOpen = true;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        keys &= ~0x2000;
                        keys &= ~2;
                        skillConfirmIndex++;
                        if (skillConfirmIndex > skillConfirmCount - 1) {
                            skillConfirmIndex = 0;
                        }
                    }
                } else {
                    keys &= ~0x80;
                    keys &= ~1;
                    skillConfirmIndex--;
                    if (skillConfirmIndex < 0) {
                        skillConfirmIndex = skillConfirmCount - 1;
                    }
                }
                keys = 0;
            }
            // Releases the scroll throttle once scrollDelay has passed; the help screen checks it
            // before each step.
            if (System.currentTimeMillis() - scrollTime > scrollDelay) {
                scrollReady = true;
            }
            // Splash goes to the sound prompt after 2000 ms. The two logo screens below each wait
            // 2000 ms and chain to the intro, but splash does not lead to them.
            if (screen == SCREEN_SPLASH) {
                if (System.currentTimeMillis() - screenStart > 2000L) {
                    screen = SCREEN_SOUND_PROMPT;
                    screenStart = System.currentTimeMillis();
                    return;
                }
            } else if (screen == SCREEN_LOGO_BLACK) {
                if (System.currentTimeMillis() - screenStart > 2000L) {
                    screen = SCREEN_LOGO_WHITE;
                    screenStart = System.currentTimeMillis();
                    return;
                }
            } else if (screen == SCREEN_LOGO_WHITE) {
                if (System.currentTimeMillis() - screenStart > 2000L) {
                    screen = SCREEN_INTRO;
                    screenStart = System.currentTimeMillis();
                    return;
                }
            } else if (screen == SCREEN_SOUND_PROMPT) {
                // Both soft keys load the second intro pack and the music, then show the intro;
                // they differ only in musicOn, 1 for left and 0 for right. If a load throws, the
                // key is consumed and the prompt stays.
                if ((keys & 0x20000) != 0) {
                    keys &= ~0x20000;
                    musicOn = 1;
                    introImage = null;
                    introSprite = null;
                    System.gc();
                    try {
                        introImage = GameCanvas.load(assetDir + "g2.anu", false, ImageLoader.getInstance());
                        introSprite = new FrameSprite(introImage, 0, 0);
                        music = null;
                        music = new SoundPlayer(assetDir + "back.mid", "audio/midi", 100, 50);
                        screen = SCREEN_INTRO;
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
                if ((keys & 0x40000) != 0) {
                    keys &= ~0x40000;
                    musicOn = 0;
                    introImage = null;
                    introSprite = null;
                    System.gc();
                    try {
                        introImage = GameCanvas.load(assetDir + "g2.anu", false, ImageLoader.getInstance());
                        introSprite = new FrameSprite(introImage, 0, 0);
                        music = null;
                        music = new SoundPlayer(assetDir + "back.mid", "audio/midi", 100, 50);
                        screen = SCREEN_INTRO;
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
            } else if (screen == SCREEN_INTRO) {
                // After 2000 ms the intro animation runs. Once it completes a loop, the loading
                // screen starts with afterLoad SCREEN_INTRO_ANIM2 and a Loader built with argument
                // 1 is launched.
                if (System.currentTimeMillis() - screenStart > 2000L) {
                    introSprite.loadState();
                    if (introSprite.getLoops() > 0) {
                        introSprite.resetFrame();
                        // Both are zeroed so the bar starts empty; loadResources then raises the
                        // target.
                        loadProgress = 0;
                        loadTarget = 0;
                        afterLoad = SCREEN_INTRO_ANIM2;
                        screen = SCREEN_LOADING;
                        introImage = null;
                        introSprite = null;
                        System.gc();
                        new Loader(midlet, 1).launch();
                        return;
                    }
                }
            } else {
                // After loading, animSprite plays on SCREEN_INTRO_ANIM2, then introSprite plays
                // here, and the title follows with its own intro animation.
                if (screen == SCREEN_INTRO_ANIM) {
                    introSprite.loadState();
                    if (introSprite.getLoops() > 0) {
                        introSprite.resetFrame();
                        screen = SCREEN_TITLE;
                        screenStart = System.currentTimeMillis();
                        titlePlaying = true;
                        introImage = null;
                        introSprite = null;
                        System.gc();
                    }
                    // promoImage is dropped on every frame of this screen, whether or not the
                    // animation has ended.
                    promoImage = null;
                    System.gc();
                    return;
                }
                if (screen == SCREEN_INTRO_ANIM2) {
                    animSprite.loadState();
                    if (animSprite.getLoops() > 0) {
                        animSprite.resetFrame();
                        screen = SCREEN_INTRO_ANIM;
                        screenStart = System.currentTimeMillis();
                        animImage = null;
                        animSprite = null;
                        System.gc();
                        return;
                    }
                } else if (screen == SCREEN_LOADING) {
                    // Counts loadProgress up by one per frame toward loadTarget; render makes the
                    // exit at 100.
                    if (loadProgress < loadTarget) {
                        loadProgress++;
                        return;
                    }
                } else if (screen == SCREEN_TITLE) {
                    titlePromptSprite.loadState();
                    // The first key press on the title plays titlePressSprite once. Only when that finishes
                    // does the main menu open: at item 0 if there is no save, otherwise at item 1
                    // (continue).
                    if (titleKeyPressed) {
                        titlePressSprite.loadState();
                        if (titlePressSprite.getLoops() > 0) {
                            titlePressSprite.resetFrame();
                            titleKeyPressed = false;
                            if (noSaveData) {
                                setScreen(SCREEN_MAIN_MENU, 0);
                            } else {
                                setScreen(SCREEN_MAIN_MENU, 1);
                            }
                        }
                    }
                    // titleIntroSprite plays once, then titleOutroSprite once; each resets its
                    // frame when done.
                    if (titlePlaying) {
                        titleIntroSprite.loadState();
                        if (titleIntroSprite.getLoops() > 0) {
                            titleIntroSprite.resetFrame();
                            titleOutroPlaying = true;
                            titlePlaying = false;
                        }
                    } else if (titleOutroPlaying) {
                        titleOutroSprite.loadState();
                        if (titleOutroSprite.getLoops() > 0) {
                            titleOutroSprite.resetFrame();
                            titleOutroPlaying = false;
                        }
                    }
                    // Every mapped key bit except 0x20 (key 0) counts as the title press. The
                    // first press starts titlePressSprite; later presses are cleared without
                    // effect until the menu opens.
                    if ((keys & 0x20000) != 0 || (keys & 0x40000) != 0 || (keys & 0x80) != 0 || (keys & 1) != 0
                            || (keys & 0x2000) != 0 || (keys & 2) != 0 || (keys & 0x200) != 0 || (keys & 4) != 0
                            || (keys & 0x800) != 0 || (keys & 8) != 0 || (keys & 0x400) != 0 || (keys & 0x10) != 0
                            || (keys & 0x40) != 0 || (keys & 0x100) != 0 || (keys & 0x1000) != 0
                            || (keys & 0x4000) != 0 || (keys & 0x8000) != 0 || (keys & 0x10000) != 0) {
                        keys = 0;
                        if (!titleKeyPressed) {
                            titleKeyPressed = true;
                            return;
                        }
                    }
                } else if (screen == SCREEN_MAIN_MENU) {
                    // Music follows musicOn on every frame of this screen.
                    if (musicOn == 1) {
                        music.play();
                    } else {
                        music.stop();
                    }
                    mainMenuSprite.loadState();
                    if ((keys & 0x200) == 0 && (keys & 4) == 0) {
                        if ((keys & 0x800) == 0 && (keys & 8) == 0) {
                            if ((keys & 0x20000) != 0 || (keys & 0x400) != 0 || (keys & 0x10) != 0) {
                                keys &= ~0x20000;
                                keys &= ~0x400;
                                keys &= ~0x10;
                                // Items: 0 new game (straight to stage select when there is no
                                // save, else a confirm), 1 continue at levelIndex, 2 records, 3
                                // open moreGamesUrl and exit, 4 toggle music, 5 help, 6 about, 7
                                // exit confirm.
                                switch (mainMenuIndex) {
                                    case 0:
                                        if (noSaveData) {
                                            setScreen(SCREEN_STAGE_SELECT, 0);
                                            return;
                                        }
                                        setScreen(SCREEN_NEW_GAME, 0);
                                        return;
                                    case 1:
                                        setScreen(SCREEN_STAGE_SELECT, levelIndex);
                                        return;
                                    case 2:
                                        setScreen(SCREEN_RECORDS, 0);
                                        return;
                                    case 3:
                                        {
                                            // running is cleared before midlet.exit so the loop
                                            // stops after this pass.
                                            midlet.openUrl(moreGamesUrl);
                                            running = false;
                                            midlet.exit();
                                            return;
                                        }
                                    case 4:
                                        // Item 4 flips musicOn and starts or stops the music at
                                        // once.
                                        if (musicOn == 0) {
                                            musicOn = 1;
                                            music.play();
                                            return;
                                        }
                                        if (musicOn == 1) {
                                            musicOn = 0;
                                            music.stop();
                                            return;
                                        }
                                        break;
                                    case 5:
                                        setScreen(SCREEN_HELP, 0);
                                        return;
                                    case 6:
                                        setScreen(SCREEN_ABOUT, 0);
                                        return;
                                    case 7:
                                        setScreen(SCREEN_EXIT_CONFIRM, 0);
                                        break;
                                    default:
                                        break;
                                }
                                return;
                            }
                        } else {
                            keys &= ~0x800;
                            keys &= ~8;
                            mainMenuIndex++;
                            if (mainMenuIndex > mainMenuCount - 1) {
                                mainMenuIndex = 0;
                                return;
                            }
                        }
                    } else {
                        keys &= ~0x200;
                        keys &= ~4;
                        mainMenuIndex--;
                        if (mainMenuIndex < 0) {
                            mainMenuIndex = mainMenuCount - 1;
                            return;
                        }
                    }
                } else if (screen == SCREEN_NEW_GAME) {
                    // Confirming resets progress to new-game values, deletes the record store and
                    // runs loadData on the empty store, which finds no record, keeps these values
                    // and sets noSaveData; stage select then opens at stage 0.
                    if ((keys & 0x20000) != 0 || (keys & 0x400) != 0 || (keys & 0x10) != 0) {
                        keys &= ~0x20000;
                        keys &= ~0x400;
                        keys &= ~0x10;
                        bossGemsLeft = new int[][]{{10, 10, 10}, {10, 10, 10}, {15, 15, 15}, {15, 15, 15},
                                {25, 25, 25}, {25, 25, 25}};
                        slotCounts = new int[]{1, 1, 1};
                        // A new game starts with 2 bread and 2 wine and no gems, rage, levels or
                        // points.
                        hpPotions = 2;
                        mpPotions = 2;
                        redGems = 0;
                        manaGems = 0;
                        greenGems = 0;
                        savedRageRemaining = 0;
                        savedRageDuration = 0;
                        playerLevel = 0;
                        playerExp = 0;
                        upgradePoints = 0;
                        clashLevel = 0;
                        shockLevel = 0;
                        stageRecords = new int[][][]{{{0, 0}, {-1, 0}, {-1, 0}}, {{-1, 0}, {-1, 0}, {-1, 0}},
                                {{-1, 0}, {-1, 0}, {-1, 0}}, {{-1, 0}, {-1, 0}, {-1, 0}},
                                {{-1, 0}, {-1, 0}, {-1, 0}}, {{-1, 0}, {-1, 0}, {-1, 0}}};
                        clearedStage = -1;
                        clearedDifficulty = -1;
                        levelIndex = 0;
                        // deleteData removes the store and loadData's open recreates it empty, so
                        // its missing record 1 takes the no-save path.
                        deleteData(0);
                        loadData(0);
                        setScreen(SCREEN_STAGE_SELECT, 0);
                        return;
                    }
                    if ((keys & 0x40000) != 0) {
                        keys &= ~0x40000;
                        setScreen(SCREEN_MAIN_MENU, 0);
                        return;
                    }
                } else if (screen == SCREEN_CUTSCENE) {
                    // Cutscene phases, each paced by cutsceneDelay measured from cutsceneTime.
                    switch (cutscenePhase) {
                        case 0:
                            if (System.currentTimeMillis() - cutsceneTime > cutsceneDelay) {
                                cutsceneTime = System.currentTimeMillis();
                                // Phase 0: the black bars shrink 1 px every 50 ms from 120. Text
                                // appears at 100, after 20 ticks, and at 0, after 120 ticks, the
                                // delay becomes 2000 ms; the next tick sets scene action 1 and
                                // starts phase 1.
                                if (curtainWidth > 0) {
                                    curtainWidth -= cutsceneStep;
                                    if (curtainWidth == 100) {
                                        cutsceneTextVisible = true;
                                    }
                                    if (curtainWidth == 0) {
                                        cutsceneDelay = 2000L;
                                    }
                                } else {
                                    sceneSprite.setAction(1, false, true);
                                    cutscenePhase = 1;
                                }
                            }
                            break;
                        case 1:
                            sceneSprite.loadState();
                            // Phase 1: once the animation has looped, the text rolls in a
                            // 12-character window at x 120, y 100, 120 px high, 2 px per 50 ms.
                            // When it has passed the top, phase 2 starts with scene action 2 and
                            // the text hidden.
                            if (sceneSprite.getLoops() > 0 && !rollStarted) {
                                rollStarted = true;
                                setupRollText(cutsceneTexts[cutscenePhase], centerX, 100, 12, 120);
                            }
                            if (rollStarted && System.currentTimeMillis() - rollTime > rollDelay) {
                                rollTime = System.currentTimeMillis();
                                rollTextY -= rollStep;
                                if (rollTextY < rollEndY) {
                                    cutsceneTime = System.currentTimeMillis();
                                    cutsceneDelay = 2000L;
                                    cutsceneTextVisible = false;
                                    cutsceneTextY = 220;
                                    sceneSprite.setAction(2, false, true);
                                    cutscenePhase = 2;
                                }
                            }
                            break;
                        case 2:
                            // Phase 2: text appears after 2000 ms, and when action 2 has looped,
                            // phase 3 starts with 50 ms ticks.
                            if (System.currentTimeMillis() - cutsceneTime > cutsceneDelay) {
                                cutsceneTime = System.currentTimeMillis();
                                cutsceneTextVisible = true;
                            }
                            sceneSprite.loadState();
                            if (sceneSprite.getLoops() > 0) {
                                sceneSprite.resetFrame();
                                cutsceneTime = System.currentTimeMillis();
                                cutsceneDelay = 50L;
                                cutsceneTextVisible = false;
                                cutsceneTextY = 220;
                                cutscenePhase = 3;
                            }
                            break;
                        case 3:
                            if (System.currentTimeMillis() - cutsceneTime > cutsceneDelay) {
                                cutsceneTime = System.currentTimeMillis();
                                // Phase 3: sceneOffsetUp grows 1 px per tick up to 40 while
                                // sceneOffsetDown grows on even values only, reaching 20. At 40
                                // the text shows for 10000 ms, then stage select opens and the
                                // scene pack is dropped.
                                if (sceneOffsetUp < 40) {
                                    sceneOffsetUp += cutsceneStep;
                                    if (sceneOffsetUp % 2 == 0) {
                                        sceneOffsetDown += cutsceneStep;
                                    }
                                    if (sceneOffsetUp == 40) {
                                        cutsceneTextVisible = true;
                                        cutsceneDelay = 10000L;
                                    }
                                } else {
                                    setScreen(SCREEN_STAGE_SELECT, levelIndex);
                                    sceneImage = null;
                                    sceneSprite = null;
                                    System.gc();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    // Fire and left soft are swallowed here; only right soft skips straight to
                    // stage select.
                    if ((keys & 0x20000) != 0 || (keys & 0x400) != 0 || (keys & 0x10) != 0) {
                        keys &= ~0x20000;
                        keys &= ~0x400;
                        keys &= ~0x10;
                        return;
                    }
                    if ((keys & 0x40000) != 0) {
                        keys &= ~0x40000;
                        setScreen(SCREEN_STAGE_SELECT, levelIndex);
                        sceneImage = null;
                        sceneSprite = null;
                        System.gc();
                        return;
                    }
                } else if (screen != SCREEN_UNUSED) {
                    // Stage select also refreshes the unit pack ids, stops any countdown and loops
                    // the stage intro text upward on every frame.
                    if (screen == SCREEN_STAGE_SELECT) {
                        if (musicOn == 1) {
                            music.play();
                        } else {
                            music.stop();
                        }
                        // The sprite-pack ids of each stage's units are restored on every
                        // stage-select frame, one row per stage, indexed like stageRecords; maps
                        // 102, 104 and 505 change them in place.
                        world.unitPackIds = new int[][]{{10001, 10011, 10021, 10801},
                                {10001, 10021, 10101, 10111, 10121, 10511, 10521, 10821},
                                {10001, 10011, 10101, 10111, 10121, 10501, 10511, 10521, 10811},
                                {10001, 10021, 10511, 10521, 10821}, {10001, 10101, 10111, 10121, 10511, 10521},
                                {10001, 10011, 10501, 10511, 10521, 10831}};
                        countdownActive = false;
                        stageOverlaySprite.loadState();
                        // The intro text rises rollStep px every rollDelay ms and restarts below
                        // the window once it has passed rollEndY.
                        if (System.currentTimeMillis() - rollTime > rollDelay) {
                            rollTextY -= rollStep;
                            if (rollTextY < rollEndY) {
                                rollTextY = rollY + rollHeight;
                            }
                            rollTime = System.currentTimeMillis();
                        }
                        panelA.loadState();
                        // Down or right moves levelIndex back and up or left moves it forward;
                        // each move recomputes clearedDifficulty and the default difficulty for
                        // the stage now shown.
                        if ((keys & 0x800) == 0 && (keys & 8) == 0 && (keys & 0x2000) == 0 && (keys & 2) == 0) {
                            if ((keys & 0x80) == 0 && (keys & 1) == 0 && (keys & 0x200) == 0 && (keys & 4) == 0) {
                                if ((keys & 0x20000) == 0 && (keys & 0x400) == 0 && (keys & 0x10) == 0) {
                                    if ((keys & 0x40000) != 0) {
                                        keys &= ~0x40000;
                                        if (noSaveData) {
                                            setScreen(SCREEN_MAIN_MENU, 0);
                                            return;
                                        }
                                        setScreen(SCREEN_MAIN_MENU, 1);
                                        return;
                                    }
                                } else {
                                    keys &= ~0x20000;
                                    keys &= ~0x400;
                                    keys &= ~0x10;
                                    // Confirm opens the difficulty picker with clearedDifficulty
                                    // one less than the first difficulty of this stage with grade
                                    // 0, and difficulty one above that, or the last one when all
                                    // are cleared. Grades {3, 0, -1} give clearedDifficulty 0 and
                                    // difficulty 1.
                                    difficultyMenuOpen = true;
                                    clearedDifficulty = 0;
                                    while (clearedDifficulty < stageRecords[levelIndex].length
                                            && stageRecords[levelIndex][clearedDifficulty][0] != 0) {
                                        clearedDifficulty++;
                                    }
                                    clearedDifficulty--;
                                    difficulty = clearedDifficulty + 1;
                                    if (clearedDifficulty == stageRecords[levelIndex].length - 1) {
                                        difficulty = clearedDifficulty;
                                        return;
                                    }
                                }
                            } else {
                                keys &= ~0x80;
                                keys &= ~1;
                                keys &= ~0x200;
                                keys &= ~4;
                                // Forward is allowed up to clearedStage + 1, the first uncleared
                                // stage. It wraps from the last stage to 0, which can happen only
                                // when clearedStage is the last index.
                                if (levelIndex < clearedStage + 1) {
                                    levelIndex++;
                                    if (levelIndex == stageRecords.length) {
                                        levelIndex = 0;
                                    }
                                    setupRollText(stageIntros[levelIndex], 120, 120, 5, 100);
                                }
                                clearedDifficulty = 0;
                                while (clearedDifficulty < stageRecords[levelIndex].length
                                        && stageRecords[levelIndex][clearedDifficulty][0] != 0) {
                                    clearedDifficulty++;
                                }
                                clearedDifficulty--;
                                difficulty = clearedDifficulty + 1;
                                if (clearedDifficulty == stageRecords[levelIndex].length - 1) {
                                    difficulty = clearedDifficulty;
                                    return;
                                }
                            }
                        } else {
                            keys &= ~0x800;
                            keys &= ~8;
                            keys &= ~0x2000;
                            keys &= ~2;
                            // Back stops at 0 unless every stage is cleared, in which case it
                            // wraps to the last stage.
                            if (levelIndex > 0) {
                                levelIndex--;
                                setupRollText(stageIntros[levelIndex], 120, 120, 5, 100);
                            } else if (clearedStage == stageRecords.length - 1) {
                                levelIndex = clearedStage;
                                setupRollText(stageIntros[levelIndex], 120, 120, 5, 100);
                            }
                            clearedDifficulty = 0;
                            while (clearedDifficulty < stageRecords[levelIndex].length
                                    && stageRecords[levelIndex][clearedDifficulty][0] != 0) {
                                clearedDifficulty++;
                            }
                            clearedDifficulty--;
                            difficulty = clearedDifficulty + 1;
                            if (clearedDifficulty == stageRecords[levelIndex].length - 1) {
                                difficulty = clearedDifficulty;
                                return;
                            }
                        }
                    } else if (screen == SCREEN_PREPARE) {
                        // Prepare menu: 0 stats, 1 skills, 2 items, 3 start the stage; right soft
                        // returns to stage select.
                        cursorSprite.loadState();
                        if ((keys & 0x80) == 0 && (keys & 1) == 0) {
                            if ((keys & 0x2000) == 0 && (keys & 2) == 0) {
                                if ((keys & 0x20000) != 0 || (keys & 0x400) != 0 || (keys & 0x10) != 0) {
                                    keys &= ~0x20000;
                                    keys &= ~0x400;
                                    keys &= ~0x10;
                                    switch (prepIndex) {
                                        case 0:
                                            setScreen(SCREEN_STATS, 0);
                                            return;
                                        case 1:
                                            setScreen(SCREEN_SKILLS, 0);
                                            return;
                                        case 2:
                                            setScreen(SCREEN_ITEMS, 0);
                                            return;
                                        case 3:
                                            {
                                                // Each stage start shows the next loading tip,
                                                // wrapping to 0 after the last.
                                                tipIndex++;
                                                if (tipIndex > loadingTips.length - 1) {
                                                    tipIndex = 0;
                                                }
                                                loadProgress = 0;
                                                loadTarget = 0;
                                                // MODE_PLAY is not an intro or main-menu id, so
                                                // reaching 100 enters play through enterPlay; a
                                                // Loader built with argument 2 is launched.
                                                afterLoad = MODE_PLAY;
                                                new Loader(midlet, 2).launch();
                                                // Resets the scroll box with empty text before the
                                                // loading screen shows.
                                                setupScrollText("", helpBoxX, helpBoxY, helpBoxLines, scrollDelayDefault);
                                                screen = SCREEN_LOADING;
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                    return;
                                }
                                if ((keys & 0x40000) != 0) {
                                    keys &= ~0x40000;
                                    setScreen(SCREEN_STAGE_SELECT, levelIndex);
                                    return;
                                }
                            } else {
                                keys &= ~0x2000;
                                keys &= ~2;
                                prepIndex++;
                                if (prepIndex > prepCount - 1) {
                                    prepIndex = 0;
                                    return;
                                }
                            }
                        } else {
                            keys &= ~0x80;
                            keys &= ~1;
                            prepIndex--;
                            if (prepIndex < 0) {
                                prepIndex = prepCount - 1;
                                return;
                            }
                        }
                    } else if (screen == SCREEN_RECORDS) {
                        panelA.loadState();
                        // Left and right move recordIndex, the difficulty column shown, wrapping
                        // across 0 to 2; right soft returns to the main menu on item 2.
                        if ((keys & 0x200) != 0 || (keys & 4) != 0) {
                            keys &= ~0x200;
                            keys &= ~4;
                            if (recordIndex > 0) {
                                recordIndex--;
                                return;
                            }
                            recordIndex = recordCount - 1;
                            return;
                        }
                        if ((keys & 0x800) != 0 || (keys & 8) != 0) {
                            keys &= ~0x800;
                            keys &= ~8;
                            if (recordIndex < recordCount - 1) {
                                recordIndex++;
                                return;
                            }
                            recordIndex = 0;
                            return;
                        }
                        if ((keys & 0x40000) != 0) {
                            keys &= ~0x40000;
                            setScreen(SCREEN_MAIN_MENU, 2);
                            return;
                        }
                    } else if (screen == SCREEN_HELP) {
                        panelA.loadState();
                        panelB.loadState();
                        panelC.loadState();
                        // Left and right change the help page with wrap-around, and each change
                        // resets the scroll to the top of the new text.
                        if ((keys & 0x200) != 0 || (keys & 4) != 0) {
                            keys &= ~0x200;
                            keys &= ~4;
                            if (helpPage > 0) {
                                helpPage--;
                            } else {
                                helpPage = helpPageCount - 1;
                            }
                            setupScrollText(helpTexts[helpPage], helpBoxX, helpBoxY, helpBoxLines, scrollDelayDefault);
                            return;
                        }
                        if ((keys & 0x800) != 0 || (keys & 8) != 0) {
                            keys &= ~0x800;
                            keys &= ~8;
                            if (helpPage < helpPageCount - 1) {
                                helpPage++;
                            } else {
                                helpPage = 0;
                            }
                            setupScrollText(helpTexts[helpPage], helpBoxX, helpBoxY, helpBoxLines, scrollDelayDefault);
                            return;
                        }
                        // The up and down bits are left set here, so a held key keeps scrolling at
                        // one step per scrollDelay. Right soft goes back to the pause menu on item
                        // 2 when paused, or else to the main menu on item 5.
                        if ((keys & 0x80) == 0 && (keys & 1) == 0) {
                            if ((keys & 0x2000) == 0 && (keys & 2) == 0) {
                                if ((keys & 0x40000) != 0) {
                                    keys &= ~0x40000;
                                    if (gameState == GAME_PAUSED) {
                                        setScreen(SCREEN_PAUSE, 2);
                                        return;
                                    }
                                    setScreen(SCREEN_MAIN_MENU, 5);
                                    return;
                                }
                            } else {
                                if (!scrollReady) {
                                    return;
                                }
                                scrollReady = false;
                                scrollTime = System.currentTimeMillis();
                                // Down scrolls the text up one line, clamped at textBoxY + 4 -
                                // (rows - boxLines) * lineHeight. With 12 rows in the 8-row help
                                // box that floor is 99 - 80 = 19, reached in four steps from 99.
                                if (textLineCount > textBoxLines
                                        && textScrollY > textBoxY + 4 - (textLineCount - textBoxLines) * lineHeight) {
                                    textScrollY -= textScrollStep;
                                    if (textScrollY < textBoxY + 4 - (textLineCount - textBoxLines) * lineHeight) {
                                        textScrollY = textBoxY + 4 - (textLineCount - textBoxLines) * lineHeight;
                                    }
                                    if (textScrollY == textBoxY + 4 - (textLineCount - textBoxLines) * lineHeight) {
                                        return;
                                    }
                                }
                            }
                        } else {
                            if (!scrollReady) {
                                return;
                            }
                            scrollReady = false;
                            scrollTime = System.currentTimeMillis();
                            // Up scrolls the text back down one line, clamped at the top position
                            // textBoxY + 4.
                            if (textLineCount > textBoxLines && textScrollY < textBoxY + 4) {
                                textScrollY += textScrollStep;
                                if (textScrollY > textBoxY + 4) {
                                    textScrollY = textBoxY + 4;
                                }
                                return;
                            }
                        }
                    } else if (screen == SCREEN_ABOUT) {
                        // Right soft returns to the pause menu with item 2 selected when paused,
                        // or else to the main menu on item 6.
                        if ((keys & 0x40000) != 0) {
                            keys &= ~0x40000;
                            if (gameState == GAME_PAUSED) {
                                setScreen(SCREEN_PAUSE, 2);
                                return;
                            }
                            setScreen(SCREEN_MAIN_MENU, 6);
                            return;
                        }
                    } else if (screen == SCREEN_EXIT_CONFIRM) {
                        if ((keys & 0x20000) != 0 || (keys & 0x400) != 0 || (keys & 0x10) != 0) {
                            keys &= ~0x20000;
                            keys &= ~0x400;
                            keys &= ~0x10;
                            // Loads the promo image for the next screen; if it cannot be read,
                            // promoImage stays null and the promo screen is plain black.
                            try {
                                promoImage = null;
                                System.gc();
                                promoImage = Image.createImage(assetDir + "g_last.png");
                            } catch (IOException e) {}
                            setScreen(SCREEN_EXIT_PROMO, 0);
                            return;
                        }
                        if ((keys & 0x40000) != 0) {
                            keys &= ~0x40000;
                            setScreen(SCREEN_MAIN_MENU, 7);
                            return;
                        }
                    } else if (screen == SCREEN_EXIT_PROMO) {
                        // OK opens moreGamesUrl and exits; back exits without opening it.
                        if ((keys & 0x20000) != 0 || (keys & 0x400) != 0 || (keys & 0x10) != 0) {
                            keys &= ~0x20000;
                            keys &= ~0x400;
                            keys &= ~0x10;
                            midlet.openUrl(moreGamesUrl);
                            running = false;
                            midlet.exit();
                            return;
                        }
                        if ((keys & 0x40000) != 0) {
                            keys &= ~0x40000;
                            running = false;
                            midlet.exit();
                            return;
                        }
                    } else if (screen == SCREEN_PAUSE) {
                        // Pause menu: 0 resume, 1 toggle music, 2 help, 3 quit; right soft also
                        // resumes.
                        if (musicOn == 1) {
                            music.play();
                        } else {
                            music.stop();
                        }
                        cursorSprite.loadState();
                        if ((keys & 0x80) == 0 && (keys & 1) == 0) {
                            if ((keys & 0x2000) == 0 && (keys & 2) == 0) {
                                if ((keys & 0x20000) != 0 || (keys & 0x400) != 0 || (keys & 0x10) != 0) {
                                    keys &= ~0x20000;
                                    keys &= ~0x400;
                                    keys &= ~0x10;
                                    switch (pauseIndex) {
                                        case 0:
                                            // mode is set to MODE_PLAY directly here, since
                                            // setScreen only ever selects MODE_SCREEN.
                                            resume();
                                            mode = MODE_PLAY;
                                            return;
                                        case 1:
                                            if (musicOn == 0) {
                                                musicOn = 1;
                                                music.play();
                                                return;
                                            }
                                            if (musicOn == 1) {
                                                musicOn = 0;
                                                music.stop();
                                                return;
                                            }
                                            break;
                                        case 2:
                                            setScreen(SCREEN_HELP, 0);
                                            return;
                                        case 3:
                                            setScreen(SCREEN_QUIT_CONFIRM, 0);
                                            break;
                                        default:
                                            break;
                                    }
                                    return;
                                }
                                if ((keys & 0x40000) != 0) {
                                    keys &= ~0x40000;
                                    resume();
                                    mode = MODE_PLAY;
                                    return;
                                }
                            } else {
                                keys &= ~0x2000;
                                keys &= ~2;
                                pauseIndex++;
                                if (pauseIndex > pauseCount - 1) {
                                    pauseIndex = 0;
                                    return;
                                }
                            }
                        } else {
                            keys &= ~0x80;
                            keys &= ~1;
                            pauseIndex--;
                            if (pauseIndex < 0) {
                                pauseIndex = pauseCount - 1;
                                return;
                            }
                        }
                    } else if (screen == SCREEN_QUIT_CONFIRM) {
                        if ((keys & 0x20000) != 0 || (keys & 0x400) != 0 || (keys & 0x10) != 0) {
                            keys &= ~0x20000;
                            keys &= ~0x400;
                            keys &= ~0x10;
                            // Quitting tears the stage down as finishStage does but without
                            // ratings: units and item 0 are cleared, the hero is released, rage is
                            // kept in whole seconds and the stage is unloaded. Nothing is saved
                            // here.
                            gameState = GAME_STOPPED;
                            world.removeAllUnits();
                            world.items[0] = null;
                            world.sortUnitsByDepth();
                            hero.sprite = null;
                            hero.release();
                            savedRageRemaining = (int) (rageRemaining / 1000L);
                            savedRageDuration = (int) (rageDuration / 1000L);
                            world.unloadStage();
                            if (noSaveData) {
                                setScreen(SCREEN_MAIN_MENU, 0);
                                return;
                            }
                            setScreen(SCREEN_MAIN_MENU, 1);
                            return;
                        }
                        if ((keys & 0x40000) != 0) {
                            keys &= ~0x40000;
                            setScreen(SCREEN_PAUSE, 3);
                            return;
                        }
                    } else if (screen == SCREEN_CHARACTER) {
                        // Character menu, opened by right soft during play: 0 stats, 1 skills, 2
                        // items; right soft resumes play.
                        cursorSprite.loadState();
                        if ((keys & 0x80) == 0 && (keys & 1) == 0) {
                            if ((keys & 0x2000) == 0 && (keys & 2) == 0) {
                                if ((keys & 0x20000) != 0 || (keys & 0x400) != 0 || (keys & 0x10) != 0) {
                                    keys &= ~0x20000;
                                    keys &= ~0x400;
                                    keys &= ~0x10;
                                    switch (charMenuIndex) {
                                        case 0:
                                            setScreen(SCREEN_STATS, 0);
                                            return;
                                        case 1:
                                            setScreen(SCREEN_SKILLS, 0);
                                            return;
                                        case 2:
                                            setScreen(SCREEN_ITEMS, 0);
                                            break;
                                        default:
                                            break;
                                    }
                                    return;
                                }
                                if ((keys & 0x40000) != 0) {
                                    keys &= ~0x40000;
                                    resume();
                                    mode = MODE_PLAY;
                                    return;
                                }
                            } else {
                                keys &= ~0x2000;
                                keys &= ~2;
                                charMenuIndex++;
                                if (charMenuIndex > charMenuCount - 1) {
                                    charMenuIndex = 0;
                                    return;
                                }
                            }
                        } else {
                            keys &= ~0x80;
                            keys &= ~1;
                            charMenuIndex--;
                            if (charMenuIndex < 0) {
                                charMenuIndex = charMenuCount - 1;
                                return;
                            }
                        }
                    } else if (screen == SCREEN_STATS) {
                        panelA.loadState();
                        cursorSprite.loadState();
                        // Stats screen: confirm shows the upgrade hint, and back goes to the
                        // character menu during a pause or to the prepare menu otherwise.
                        if ((keys & 0x20000) != 0 || (keys & 0x400) != 0 || (keys & 0x10) != 0) {
                            keys &= ~0x20000;
                            keys &= ~0x400;
                            keys &= ~0x10;
                            messageText = upgradeHint;
                            infoMessageOpen = true;
                            return;
                        }
                        if ((keys & 0x40000) != 0) {
                            keys &= ~0x40000;
                            if (gameState == GAME_PAUSED) {
                                setScreen(SCREEN_CHARACTER, 0);
                                return;
                            }
                            setScreen(SCREEN_PREPARE, 0);
                            return;
                        }
                    } else if (screen == SCREEN_SKILLS) {
                        panelA.loadState();
                        if (!skillConfirmOpen) {
                            cursorSprite.loadState();
                        }
                        if ((keys & 0x80) == 0 && (keys & 1) == 0) {
                            if ((keys & 0x2000) == 0 && (keys & 2) == 0) {
                                // Confirm opens the two-choice skill popup on choice 0; up and
                                // down pick among the skillCount skills.
                                if ((keys & 0x20000) != 0 || (keys & 0x400) != 0 || (keys & 0x10) != 0) {
                                    keys &= ~0x20000;
                                    keys &= ~0x400;
                                    keys &= ~0x10;
                                    skillConfirmOpen = true;
                                    skillConfirmIndex = 0;
                                    skillConfirmCount = 2;
                                    return;
                                }
                                if ((keys & 0x40000) != 0) {
                                    keys &= ~0x40000;
                                    if (gameState == GAME_PAUSED) {
                                        setScreen(SCREEN_CHARACTER, 1);
                                        return;
                                    }
                                    setScreen(SCREEN_PREPARE, 1);
                                    return;
                                }
                            } else {
                                keys &= ~0x2000;
                                keys &= ~2;
                                skillIndex++;
                                if (skillIndex > skillCount - 1) {
                                    skillIndex = 0;
                                    return;
                                }
                            }
                        } else {
                            keys &= ~0x80;
                            keys &= ~1;
                            skillIndex--;
                            if (skillIndex < 0) {
                                skillIndex = skillCount - 1;
                                return;
                            }
                        }
                    } else if (screen == SCREEN_ITEMS) {
                        cursorSprite.loadState();
                        if ((keys & 0x80) == 0 && (keys & 1) == 0) {
                            if ((keys & 0x2000) == 0 && (keys & 2) == 0) {
                                if ((keys & 0x20000) != 0 || (keys & 0x400) != 0 || (keys & 0x10) != 0) {
                                    keys &= ~0x20000;
                                    keys &= ~0x400;
                                    keys &= ~0x10;
                                    // Confirm shows the item's hint and sets the preview range:
                                    // items 0 and 1 use start 0 and end 2, items 2 and 3 use start
                                    // 0 and end 1.
                                    messageText = itemHints[itemIndex];
                                    infoMessageOpen = true;
                                    switch (itemIndex) {
                                        case 0:
                                        case 1:
                                            itemPreviewStart = 0;
                                            itemPreviewEnd = 2;
                                            return;
                                        case 2:
                                        case 3:
                                            itemPreviewStart = 0;
                                            itemPreviewEnd = 1;
                                            break;
                                        default:
                                            break;
                                    }
                                    return;
                                }
                                if ((keys & 0x40000) != 0) {
                                    keys &= ~0x40000;
                                    if (gameState == GAME_PAUSED) {
                                        setScreen(SCREEN_CHARACTER, 2);
                                        return;
                                    }
                                    setScreen(SCREEN_PREPARE, 2);
                                    return;
                                }
                            } else {
                                keys &= ~0x2000;
                                keys &= ~2;
                                itemIndex++;
                                if (itemIndex > itemCount - 1) {
                                    itemIndex = 0;
                                    return;
                                }
                            }
                        } else {
                            keys &= ~0x80;
                            keys &= ~1;
                            itemIndex--;
                            if (itemIndex < 0) {
                                itemIndex = itemCount - 1;
                                return;
                            }
                        }
                    } else if (screen == SCREEN_RESULT) {
                        // Result reveal: a row is added every resultRevealDelay until
                        // resultRevealCount is 6, the five rows and then the grade, and one more
                        // delay later phase 1 enables saving, about 7 s in all.
                        switch (resultPhase) {
                            case 0:
                                if (System.currentTimeMillis() - resultRevealStart > resultRevealDelay) {
                                    if (resultRevealCount < resultRowFrames.length + 1) {
                                        resultRevealCount++;
                                        resultRevealStart = System.currentTimeMillis();
                                        break;
                                    }
                                    resultPhase = 1;
                                }
                                break;
                            default:
                                break;
                        }
                        if ((keys & 0x20000) != 0 || (keys & 0x400) != 0 || (keys & 0x10) != 0) {
                            keys &= ~0x20000;
                            keys &= ~0x400;
                            keys &= ~0x10;
                            switch (resultPhase) {
                                case 1:
                                    // OK in phase 1 saves and shows the success or failure text;
                                    // closing that text leaves the screen through the guide
                                    // handling at the top.
                                    messageText = saveData(0) ? saveMessage : saveFailedMessage;
                                    guideMessageOpen = true;
                                    break;
                                default:
                                    break;
                            }
                            return;
                        }
                    } else if (screen == SCREEN_ENDING
                            && ((keys & 0x20000) != 0 || (keys & 0x400) != 0 || (keys & 0x10) != 0)) {
                        // Any confirm key on the ending returns to stage select.
                        keys &= ~0x20000;
                        keys &= ~0x400;
                        keys &= ~0x10;
                        setScreen(SCREEN_STAGE_SELECT, levelIndex);
                    }
                }
            }
        }
    }

    /**
     * Draws through the off-screen buffer only when the platform does not double-buffer itself,
     * and straight to the screen until loadResources has made that buffer.
     */
    protected final void paint(Graphics graphics) {
        if (!isDoubleBuffered() && bufferGraphics != null) {
            render(bufferGraphics);
            graphics.drawImage(bufferImage, 0, 0, 20);
            return;
        }
        render(graphics);
    }

    /**
     * Draws one frame over a black clear. In screen mode each screen sets its soft-key labels,
     * popups can null them, and the labels become corner frames last; in play mode the world,
     * guide, HUD, notices and dialog follow in layers. Some state changes here at the paint rate:
     * leaving loading, closing the enemy bar, advancing notices and ending a fade.
     */
    private void render(Graphics graphics) {
        graphics.setFont(DrawUtil.font);
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (mode == MODE_SCREEN) {
            leftLabel = null;
            rightLabel = null;
            if (screen == SCREEN_SPLASH) {
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                // The splash draws action 0 of the splash pack on white.
                introSprite.setAction(0, false, true);
                introSprite.draw(graphics, centerX, centerY);
            } else if (screen == SCREEN_LOGO_BLACK) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                if (promoImage != null) {
                    graphics.drawImage(promoImage, centerX, centerY, 3);
                }
            } else if (screen == SCREEN_LOGO_WHITE) {
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                if (promoImage != null) {
                    graphics.drawImage(promoImage, centerX, centerY, 3);
                }
            } else if (screen == SCREEN_SOUND_PROMPT) {
                introSprite.setAction(1, false, true);
                introSprite.draw(graphics, centerX, centerY);
            } else if (screen == SCREEN_INTRO) {
                introSprite.draw(graphics, centerX, centerY);
            } else if (screen == SCREEN_INTRO_ANIM) {
                introSprite.draw(graphics, centerX, centerY);
            } else if (screen == SCREEN_INTRO_ANIM2) {
                animSprite.draw(graphics, centerX, centerY);
            } else if (screen == SCREEN_LOADING) {
                int barY;
                // Background and tip are drawn only for stage loads, i.e. when afterLoad is not an
                // intro or main-menu screen.
                if (afterLoad != SCREEN_INTRO_ANIM && afterLoad != SCREEN_INTRO_ANIM2 && afterLoad != SCREEN_MAIN_MENU) {
                    barY = screenHeight - 8;
                    menuSprite.setAction(22, false, true);
                    menuSprite.draw(graphics, centerX, centerY);
                    graphics.setColor(16777215);
                    DrawUtil.drawWrappedText(graphics, loadingTips[tipIndex], centerX,
                            centerY - lineHeight * DrawUtil.countLines(loadingTips[tipIndex], charWidth, charsPerLine) / 2,
                            17, charWidth, charsPerLine);
                } else {
                    barY = screenHeight - 8;
                }
                graphics.setColor(3355443);
                graphics.fillRect(0, barY, screenWidth, 8);
                // Bar width is loadProgress divided by FixedMath.div(100, screenWidth), the
                // percent-per-pixel ratio, so it grows with progress and is centred on the screen.
                int barWidth = FixedMath.div(loadProgress, FixedMath.div(100, screenWidth));
                graphics.setColor(16759552);
                graphics.fillRect(centerX - barWidth / 2, barY, barWidth, 8);
                graphics.setColor(16768341);
                graphics.fillRect(centerX - barWidth / 2, barY, barWidth, 2);
                graphics.setColor(12290048);
                graphics.fillRect(centerX - barWidth / 2, barY + 6, barWidth, 2);
                // The loading screen is left here, during paint: a stage load enters play, and any
                // other load switches to afterLoad and restarts screenStart.
                if (loadProgress == 100) {
                    if (afterLoad != SCREEN_INTRO_ANIM2 && afterLoad != SCREEN_INTRO_ANIM && afterLoad != SCREEN_MAIN_MENU) {
                        enterPlay();
                    } else {
                        screen = afterLoad;
                        screenStart = System.currentTimeMillis();
                    }
                }
            } else if (screen == SCREEN_TITLE) {
                // Title: the intro and outro animations take over the screen while they play;
                // afterwards the logo shows with the prompt, or with the press animation once a
                // key was hit.
                if (titlePlaying) {
                    titleIntroSprite.draw(graphics, centerX, centerY);
                } else if (titleOutroPlaying) {
                    titleOutroSprite.draw(graphics, centerX, centerY);
                } else {
                    logoSprite.setAction(17, false, true);
                    logoSprite.draw(graphics, centerX, centerY);
                    if (titleKeyPressed) {
                        titlePressSprite.draw(graphics, centerX, centerY);
                    } else {
                        titlePromptSprite.draw(graphics, centerX, centerY);
                    }
                }
            } else if (screen == SCREEN_MAIN_MENU) {
                logoSprite.setAction(17, false, true);
                logoSprite.draw(graphics, centerX, centerY);
                mainMenuSprite.draw(graphics, centerX, centerY);
                int frame = menuIconIds[mainMenuIndex];
                // Item 4's frame follows musicOn: menuIconIds[8] when on and [9] when off.
                if (mainMenuIndex == 4) {
                    if (musicOn == 1) {
                        frame = menuIconIds[mainMenuCount];
                    } else if (musicOn == 0) {
                        frame = menuIconIds[mainMenuCount + 1];
                    }
                }
                logoSprite.setAction(frame, false, true);
                logoSprite.draw(graphics, centerX, centerY);
            } else if (screen == SCREEN_NEW_GAME) {
                menuSprite.setAction(7, false, true);
                menuSprite.draw(graphics, centerX, centerY);
                leftLabel = labelOk;
                rightLabel = labelBack;
            } else if (screen == SCREEN_CUTSCENE) {
                switch (cutscenePhase) {
                    case 0:
                        sceneSprite.setAction(0, false, true);
                        sceneSprite.draw(graphics, centerX, centerY);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, curtainWidth, screenHeight);
                        graphics.fillRect(screenWidth - curtainWidth, 0, curtainWidth, screenHeight);
                        if (cutsceneTextVisible) {
                            graphics.setColor(16777215);
                            DrawUtil.drawWrappedText(graphics, cutsceneTexts[cutscenePhase],
                                    centerX - charWidth * charsPerLine / 2, cutsceneTextY, 20, charWidth, charsPerLine);
                        }
                        break;
                    case 1:
                        sceneSprite.draw(graphics, centerX, centerY);
                        if (rollStarted) {
                            graphics.setClip(rollX, rollY, rollWidth, rollHeight);
                            graphics.setColor(16777215);
                            DrawUtil.drawWrappedText(graphics, cutsceneTexts[cutscenePhase], rollX, rollTextY, 20, charWidth,
                                    rollCharsPerLine);
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                        }
                        break;
                    case 2:
                        sceneSprite.draw(graphics, centerX, centerY);
                        if (cutsceneTextVisible) {
                            graphics.setColor(16777215);
                            DrawUtil.drawWrappedText(graphics, cutsceneTexts[cutscenePhase],
                                    centerX - charWidth * charsPerLine / 2, cutsceneTextY, 20, charWidth, charsPerLine);
                        }
                        break;
                    case 3:
                        sceneSprite.setAction(3, false, true);
                        sceneSprite.draw(graphics, centerX, centerY + sceneOffsetDown);
                        sceneSprite.setAction(4, false, true);
                        sceneSprite.draw(graphics, centerX, centerY - sceneOffsetUp);
                        graphics.setColor(0);
                        graphics.fillRect(0, 200, screenWidth, screenHeight - 200);
                        if (cutsceneTextVisible) {
                            graphics.setColor(16777215);
                            DrawUtil.drawWrappedText(graphics, cutsceneTexts[cutscenePhase],
                                    centerX - charWidth * charsPerLine / 2, cutsceneTextY, 20, charWidth, charsPerLine);
                        }
                        break;
                    default:
                        break;
                }
                rightLabel = labelSkip;
            } else if (screen != SCREEN_UNUSED) {
                if (screen == SCREEN_STAGE_SELECT) {
                    questSprite.setAction(0, false, true);
                    questSprite.draw(graphics, centerX, centerY);
                    // Stage frames: 2 * levelIndex + 1 and + 2, then 23 + levelIndex and 13 +
                    // levelIndex, so stage 2 uses 5, 6, 25 and 15. The cleared difficulty then
                    // picks frame 20 + clearedDifficulty.
                    questSprite.setAction((levelIndex << 1) + 1, false, true);
                    questSprite.draw(graphics, centerX, centerY);
                    stageOverlaySprite.setAction((levelIndex << 1) + 2, false, true);
                    stageOverlaySprite.draw(graphics, centerX, centerY);
                    questSprite.setAction(23 + levelIndex, false, true);
                    questSprite.draw(graphics, centerX, centerY);
                    questSprite.setAction(13 + levelIndex, false, true);
                    questSprite.draw(graphics, centerX, centerY);
                    questSprite.setAction(20 + clearedDifficulty, false, true);
                    questSprite.draw(graphics, centerX, centerY);
                    leftLabel = labelOk;
                    rightLabel = labelBack;
                } else if (screen == SCREEN_PREPARE) {
                    menuSprite.setAction(10, false, true);
                    menuSprite.draw(graphics, centerX, centerY);
                    menuSprite.setAction(11, false, true);
                    menuSprite.draw(graphics, centerX, centerY);
                    menuTop = 57;
                    for (int n = 0; n < prepCount; n++) {
                        if (n == prepIndex) {
                            cursorSprite.setAction(13, false, true);
                            // The cursor frame is drawn only on the selected row.
                            cursorSprite.draw(graphics, centerX, centerY - menuTop + menuSpacing * n);
                        }
                    }
                    menuSprite.setAction(12, false, true);
                    menuSprite.draw(graphics, centerX, centerY);
                    leftLabel = labelOk;
                    rightLabel = labelBack;
                } else if (screen == SCREEN_RECORDS) {
                    menuSprite.setAction(0, false, true);
                    menuSprite.draw(graphics, centerX, centerY);
                    menuSprite.setAction(70, false, true);
                    menuSprite.draw(graphics, centerX, centerY);
                    menuSprite.setAction(63, false, true);
                    menuSprite.draw(graphics, centerX, centerY);
                    menuSprite.setAction(65 + recordIndex, false, true);
                    menuSprite.draw(graphics, centerX, centerY - 7);
                    graphics.setColor(16777215);
                    for (int n = 0; n < stageRecords.length; n++) {
                        int stageGrade;
                        // A grade of 0 or -1 draws frame 68, and grades 1 to 5 draw
                        // rankFrames[grade - 1]; rows are 25 px apart from y 106.
                        if ((stageGrade = stageRecords[n][recordIndex][0]) <= 0) {
                            menuSprite.setAction(68, false, true);
                            menuSprite.draw(graphics, centerX - 15, 106 + n * 25);
                        } else {
                            menuSprite.setAction(rankFrames[stageGrade - 1], false, true);
                            menuSprite.draw(graphics, centerX - 15, 106 + n * 25);
                        }
                    }
                    panelA.setAction(64, false, true);
                    panelA.draw(graphics, centerX, centerY);
                    rightLabel = labelBack;
                } else if (screen == SCREEN_HELP) {
                    menuSprite.setAction(0, false, true);
                    menuSprite.draw(graphics, centerX, centerY);
                    menuSprite.setAction(70, false, true);
                    menuSprite.draw(graphics, centerX, centerY);
                    menuSprite.setAction(69, false, true);
                    menuSprite.draw(graphics, centerX, centerY);
                    // Text is clipped to the box interior: with the help box at 23, 95 that is x
                    // 25, y 99, 190 px wide and 160 px high.
                    graphics.setClip(textBoxX + 2, textBoxY + 4, screenWidth - (textBoxX << 1) - 4, textBoxHeight - 8);
                    graphics.setColor(16777215);
                    DrawUtil.drawWrappedText(graphics, helpTexts[helpPage], centerX - charWidth * charsPerLine / 2,
                            textScrollY, 20, charWidth, charsPerLine);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    // Current page number beside the page count, e.g. 3 and 5.
                    DrawUtil.drawNumber(graphics, expSprite, 2, 1, helpPage + 1, 112, 64, 24);
                    DrawUtil.drawNumber(graphics, expSprite, 2, 1, helpPageCount, 127, 64, 20);
                    panelA.setAction(71, false, true);
                    panelA.draw(graphics, centerX, centerY);
                    panelB.draw(graphics, centerX, centerY + 64);
                    panelC.draw(graphics, centerX, centerY);
                    rightLabel = labelBack;
                } else if (screen == SCREEN_ABOUT) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(16777215);
                    for (int n = 0; n < aboutTexts.length; n++) {
                        // About lines are drawn as plain strings, one per lineHeight from y 5.
                        graphics.drawString(aboutTexts[n], 5, 3 + n * lineHeight + 2, 0);
                    }
                    rightLabel = labelBack;
                } else if (screen == SCREEN_EXIT_CONFIRM) {
                    menuSprite.setAction(8, false, true);
                    menuSprite.draw(graphics, centerX, centerY);
                    leftLabel = labelOk;
                    rightLabel = labelBack;
                } else if (screen == SCREEN_EXIT_PROMO) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    if (promoImage != null) {
                        graphics.drawImage(promoImage, centerX, centerY, 3);
                    }
                    leftLabel = labelOk;
                    rightLabel = labelBack;
                } else if (screen == SCREEN_PAUSE) {
                    menuSprite.setAction(0, false, true);
                    menuSprite.draw(graphics, centerX, centerY);
                    menuSprite.setAction(15, false, true);
                    menuSprite.draw(graphics, centerX, centerY);
                    menuTop = 60;
                    for (int n = 0; n < pauseCount; n++) {
                        int frame = pauseIconIds[n];
                        // pauseIconIds holds pauseCount frames plus two; row 1 uses
                        // pauseIconIds[4] when music is on and [5] when off.
                        if (n == 1) {
                            if (musicOn == 1) {
                                frame = pauseIconIds[pauseCount];
                            } else if (musicOn == 0) {
                                frame = pauseIconIds[pauseCount + 1];
                            }
                        }
                        menuSprite.setAction(frame, false, true);
                        menuSprite.draw(graphics, centerX, centerY - menuTop + menuSpacing * n);
                        if (n == pauseIndex) {
                            cursorSprite.setAction(5, false, true);
                            cursorSprite.draw(graphics, centerX, centerY - menuTop + menuSpacing * n);
                        }
                    }
                    leftLabel = labelOk;
                    rightLabel = labelBack;
                } else if (screen == SCREEN_QUIT_CONFIRM) {
                    menuSprite.setAction(9, false, true);
                    menuSprite.draw(graphics, centerX, centerY);
                    leftLabel = labelOk;
                    rightLabel = labelBack;
                } else if (screen == SCREEN_CHARACTER) {
                    menuSprite.setAction(0, false, true);
                    menuSprite.draw(graphics, centerX, centerY);
                    menuSprite.setAction(22, false, true);
                    menuSprite.draw(graphics, centerX, centerY);
                    menuTop = 50;
                    for (int n = 0; n < charMenuCount; n++) {
                        menuSprite.setAction(charMenuIconIds[n], false, true);
                        menuSprite.draw(graphics, centerX, centerY - menuTop + menuSpacing * n);
                        if (n == charMenuIndex) {
                            cursorSprite.setAction(5, false, true);
                            cursorSprite.draw(graphics, centerX, centerY - menuTop + menuSpacing * n);
                        }
                    }
                    leftLabel = labelOk;
                    rightLabel = labelBack;
                } else if (screen == SCREEN_STATS) {
                    menuSprite.setAction(0, false, true);
                    menuSprite.draw(graphics, centerX, centerY);
                    menuSprite.setAction(26, false, true);
                    menuSprite.draw(graphics, centerX, centerY);
                    panelA.setAction(27, false, true);
                    panelA.draw(graphics, centerX, centerY);
                    cursorSprite.setAction(61, false, true);
                    cursorSprite.draw(graphics, statsPortraitX, statsPortraitY);
                    // Left column is the current level and right column the next: at level index 2
                    // with 3 red gems, life shows 1000 + 200 + 300 = 1500 beside 1000 + 300 =
                    // 1300.
                    DrawUtil.drawNumber(graphics, expSprite, 2, 2, playerLevel + 1, statsLevelX, statsLevelY, 20);
                    DrawUtil.drawNumber(graphics, expSprite, 2, 4, lifeBase + playerLevel * lifePerLevel + 100 * redGems,
                            statsValueX, statsValueY, 20);
                    DrawUtil.drawNumber(graphics, expSprite, 2, 4, lifeBase + (playerLevel + 1) * lifePerLevel,
                            statsNextValueX, statsValueY, 20);
                    DrawUtil.drawNumber(graphics, expSprite, 2, 4, manaBase + playerLevel * manaPerLevel, statsValueX,
                            statsValueY + statsRowSpacing, 20);
                    DrawUtil.drawNumber(graphics, expSprite, 2, 4, manaBase + (playerLevel + 1) * manaPerLevel,
                            statsNextValueX, statsValueY + statsRowSpacing, 20);
                    DrawUtil.drawNumber(graphics, expSprite, 2, 4, attackBase + playerLevel * attackPerLevel,
                            statsValueX, statsValueY + (statsRowSpacing << 1), 20);
                    DrawUtil.drawNumber(graphics, expSprite, 2, 4, attackBase + (playerLevel + 1) * attackPerLevel,
                            statsNextValueX, statsValueY + (statsRowSpacing << 1), 20);
                    DrawUtil.drawNumber(graphics, expSprite, 2, 3, greenGems, statsValueX,
                            statsValueY + statsRowSpacing * 3, 20);
                    DrawUtil.drawNumber(graphics, expSprite, 2, 4, playerExp, statsExpX, statsExpY, 20);
                    DrawUtil.drawNumber(graphics, expSprite, 2, 4, expBase + playerLevel * expPerLevel, statsExpMaxX,
                            statsExpY, 20);
                    graphics.setColor(0);
                    graphics.fillRect(expBarX - 2, expBarY - 2, expBarWidth + 4, expBarHeight + 4);
                    graphics.setColor(16777215);
                    graphics.drawRect(expBarX - 1, expBarY - 1, expBarWidth + 1, expBarHeight + 1);
                    // Experience fill is playerExp divided by the requirement, times expBarWidth,
                    // through FixedMath; at level index 1 the requirement is 110, so 55 experience
                    // fills about half of 145 px.
                    int expFill = FixedMath.mul(FixedMath.div(playerExp, expBase + playerLevel * expPerLevel),
                            expBarWidth);
                    graphics.setColor(16759552);
                    graphics.fillRect(expBarX, expBarY, expFill, expBarHeight);
                    graphics.setColor(16768341);
                    graphics.fillRect(expBarX, expBarY, expFill, 1);
                    graphics.setColor(12290048);
                    graphics.fillRect(expBarX, expBarY + expBarHeight - 1, expFill, 1);
                    leftLabel = labelInfo;
                    rightLabel = labelBack;
                } else if (screen == SCREEN_SKILLS) {
                    menuSprite.setAction(0, false, true);
                    menuSprite.draw(graphics, centerX, centerY);
                    menuSprite.setAction(28, false, true);
                    menuSprite.draw(graphics, centerX, centerY);
                    // The selection cursor is hidden while the confirm popup covers the list.
                    if (!skillConfirmOpen) {
                        cursorSprite.setAction(62, false, true);
                        cursorSprite.draw(graphics, skillCursorX, skillCursorY + skillIndex * skillCursorSpacing);
                    }
                    DrawUtil.drawNumber(graphics, expSprite, 2, 1, upgradePoints, skillPointsX, skillPointsY, 17);
                    DrawUtil.drawNumber(graphics, expSprite, 2, 1, clashLevel + 1, clashLevelX, clashLevelY, 17);
                    DrawUtil.drawNumber(graphics, expSprite, 2, 1, shockLevel + 1, shockLevelX, shockLevelY, 17);
                    // Detail panel of the selected skill: its level beside the fixed maximum
                    // shown, damage now and at the next level, and for tornado and storm the range
                    // now and next.
                    switch (skillIndex) {
                        case 0:
                            menuSprite.setAction(88, false, true);
                            menuSprite.draw(graphics, centerX, centerY);
                            panelA.setAction(89, false, true);
                            panelA.draw(graphics, centerX, centerY);
                            DrawUtil.drawNumber(graphics, expSprite, 2, 1, clashLevel + 1, skillDetailX, skillDetailY, 20);
                            DrawUtil.drawNumber(graphics, expSprite, 2, 1, 9, skillMaxLevelX, skillDetailY, 20);
                            DrawUtil.drawNumber(graphics, expSprite, 2, 4, clashDamageBase + clashLevel * clashDamagePerLevel,
                                    skillDetailX, skillDetailY + skillDetailSpacing, 20);
                            DrawUtil.drawNumber(graphics, expSprite, 2, 4,
                                    clashDamageBase + (clashLevel + 1) * clashDamagePerLevel, skillDetailNextX,
                                    skillDetailY + skillDetailSpacing, 20);
                            break;
                        case 1:
                            menuSprite.setAction(88, false, true);
                            menuSprite.draw(graphics, centerX, centerY);
                            panelA.setAction(89, false, true);
                            panelA.draw(graphics, centerX, centerY);
                            DrawUtil.drawNumber(graphics, expSprite, 2, 1, shockLevel + 1, skillDetailX, skillDetailY, 20);
                            DrawUtil.drawNumber(graphics, expSprite, 2, 1, 7, skillMaxLevelX, skillDetailY, 20);
                            DrawUtil.drawNumber(graphics, expSprite, 2, 4, shockDamageBase + shockLevel * shockDamagePerLevel,
                                    skillDetailX, skillDetailY + skillDetailSpacing, 20);
                            DrawUtil.drawNumber(graphics, expSprite, 2, 4,
                                    shockDamageBase + (shockLevel + 1) * shockDamagePerLevel, skillDetailNextX,
                                    skillDetailY + skillDetailSpacing, 20);
                            break;
                        case 2:
                            menuSprite.setAction(90, false, true);
                            menuSprite.draw(graphics, centerX, centerY);
                            panelA.setAction(91, false, true);
                            panelA.draw(graphics, centerX, centerY);
                            DrawUtil.drawNumber(graphics, expSprite, 2, 1, tornadoLevel + 1, skillDetailX, skillDetailY, 20);
                            DrawUtil.drawNumber(graphics, expSprite, 2, 1, 7, skillMaxLevelX, skillDetailY, 20);
                            DrawUtil.drawNumber(graphics, expSprite, 2, 4,
                                    tornadoDamageBase + tornadoLevel * tornadoDamagePerLevel, skillDetailX,
                                    skillDetailY + skillDetailSpacing, 20);
                            DrawUtil.drawNumber(graphics, expSprite, 2, 4,
                                    tornadoDamageBase + (tornadoLevel + 1) * tornadoDamagePerLevel, skillDetailNextX,
                                    skillDetailY + skillDetailSpacing, 20);
                            DrawUtil.drawNumber(graphics, expSprite, 2, 4,
                                    tornadoRangeBase + tornadoLevel * tornadoRangePerLevel, skillDetailX,
                                    skillDetailY + (skillDetailSpacing << 1), 20);
                            DrawUtil.drawNumber(graphics, expSprite, 2, 4,
                                    tornadoRangeBase + (tornadoLevel + 1) * tornadoRangePerLevel, skillDetailNextX,
                                    skillDetailY + (skillDetailSpacing << 1), 20);
                            break;
                        case 3:
                            menuSprite.setAction(90, false, true);
                            menuSprite.draw(graphics, centerX, centerY);
                            panelA.setAction(91, false, true);
                            panelA.draw(graphics, centerX, centerY);
                            DrawUtil.drawNumber(graphics, expSprite, 2, 1, stormLevel + 1, skillDetailX, skillDetailY, 20);
                            DrawUtil.drawNumber(graphics, expSprite, 2, 1, 9, skillMaxLevelX, skillDetailY, 20);
                            DrawUtil.drawNumber(graphics, expSprite, 2, 4, stormDamageBase + stormLevel * stormDamagePerLevel,
                                    skillDetailX, skillDetailY + skillDetailSpacing, 20);
                            DrawUtil.drawNumber(graphics, expSprite, 2, 4,
                                    stormDamageBase + (stormLevel + 1) * stormDamagePerLevel, skillDetailNextX,
                                    skillDetailY + skillDetailSpacing, 20);
                            DrawUtil.drawNumber(graphics, expSprite, 2, 4, stormRangeBase + stormLevel * stormRangePerLevel,
                                    skillDetailX, skillDetailY + (skillDetailSpacing << 1), 20);
                            DrawUtil.drawNumber(graphics, expSprite, 2, 4,
                                    stormRangeBase + (stormLevel + 1) * stormRangePerLevel, skillDetailNextX,
                                    skillDetailY + (skillDetailSpacing << 1), 20);
                            break;
                        default:
                            break;
                    }
                    leftLabel = labelInfo;
                    rightLabel = labelBack;
                } else if (screen == SCREEN_ITEMS) {
                    menuSprite.setAction(0, false, true);
                    menuSprite.draw(graphics, centerX, centerY);
                    menuSprite.setAction(30, false, true);
                    menuSprite.draw(graphics, centerX, centerY);
                    cursorSprite.setAction(62, false, true);
                    cursorSprite.draw(graphics, itemCursorX, itemCursorY + itemIndex * itemCursorSpacing);
                    DrawUtil.drawNumber(graphics, expSprite, 2, 1, hpPotions, itemCountX, itemCountY, 17);
                    DrawUtil.drawNumber(graphics, expSprite, 2, 1, mpPotions, itemCountX, itemCountY + itemCountSpacing, 17);
                    DrawUtil.drawNumber(graphics, expSprite, 2, 1, redGems, itemCountX,
                            itemCountY + (itemCountSpacing << 1), 17);
                    DrawUtil.drawNumber(graphics, expSprite, 2, 1, greenGems, itemCountX,
                            itemCountY + itemCountSpacing * 3, 17);
                    leftLabel = labelInfo;
                    rightLabel = labelBack;
                } else if (screen == SCREEN_RESULT) {
                    menuSprite.setAction(31, false, true);
                    menuSprite.draw(graphics, centerX, centerY);
                    menuSprite.setAction(difficultyFrames[resultDifficulty], false, true);
                    menuSprite.draw(graphics, centerX, centerY);
                    switch (resultPhase) {
                        case 0:
                        case 1:
                            // Rows appear as resultRevealCount grows, each with its stat and the
                            // rank frame for its rating, 21 px apart from y 122.
                            for (int n = 0; n < resultRevealCount && n < resultRowFrames.length; n++) {
                                menuSprite.setAction(resultRowFrames[n], false, true);
                                menuSprite.draw(graphics, centerX, centerY);
                                switch (n) {
                                    case 0:
                                        DrawUtil.drawNumber(graphics, expSprite, 2, 1, areasExplored, 138, 127, 24);
                                        DrawUtil.drawNumber(graphics, expSprite, 2, 1, areaTotal, 155, 127, 20);
                                        break;
                                    case 1:
                                        DrawUtil.drawNumber(graphics, expSprite, 2, 1, enemiesKilled, 138, 147, 24);
                                        DrawUtil.drawNumber(graphics, expSprite, 2, 1, enemyTotal, 155, 147, 20);
                                        break;
                                    case 2:
                                        DrawUtil.drawNumber(graphics, expSprite, 2, 1, tornadoUses, 146, 168, 17);
                                        break;
                                    case 3:
                                        DrawUtil.drawNumber(graphics, expSprite, 2, 1, stormUses, 146, 189, 17);
                                        break;
                                    case 4:
                                        DrawUtil.drawNumber(graphics, expSprite, 2, 1, maxCombo, 146, 210, 17);
                                        break;
                                    default:
                                        break;
                                }
                                menuSprite.setAction(rankFrames[ratings[n] - 1], false, true);
                                menuSprite.draw(graphics, centerX + 22, 122 + n * 21);
                            }
                            // The grade frame appears once the count passes the five rows.
                            if (resultRevealCount > resultRowFrames.length) {
                                menuSprite.setAction(gradeFrames[grade - 1], false, true);
                                menuSprite.draw(graphics, centerX, centerY);
                            }
                            break;
                        default:
                            break;
                    }
                    if (resultPhase == 1) {
                        leftLabel = labelOk;
                    }
                } else if (screen == SCREEN_ENDING) {
                    // endingChoice picks the background and text colour pair used for its ending
                    // text.
                    switch (endingChoice) {
                        case 0:
                            endingBgColor = 0;
                            endingTextColor = 16777215;
                            break;
                        case 1:
                            endingBgColor = 12255232;
                            endingTextColor = 16777215;
                            break;
                        default:
                            break;
                    }
                    graphics.setColor(endingBgColor);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(endingTextColor);
                    DrawUtil.drawWrappedText(graphics, endingTexts[endingChoice], centerX,
                            centerY - lineHeight * DrawUtil.countLines(endingTexts[endingChoice], charWidth, charsPerLine) / 2,
                            17, charWidth, charsPerLine);
                }
            }
            if (difficultyMenuOpen) {
                // The picker cursor sits at x 79, 120 or 161 for difficulty 0, 1 or 2:
                // difficultyMarkX - 26 + difficulty * 41.
                difficultyCursor.draw(graphics, difficultyMarkX - 26 + difficulty * difficultyMarkSpacing, difficultyMarkY);
                if (difficulty == 0) {
                    difficultyEasySprite.draw(graphics, centerX, centerY);
                } else if (difficulty == 1) {
                    difficultyHardSprite.draw(graphics, centerX, centerY);
                } else if (difficulty == 2) {
                    difficultyExtremeSprite.draw(graphics, centerX, centerY);
                }
            }
            if (skillConfirmOpen) {
                menuSprite.setAction(51, false, true);
                menuSprite.draw(graphics, centerX, centerY);
                menuSprite.setAction(100, false, true);
                menuSprite.draw(graphics, centerX, centerY);
                cursorSprite.setAction(99, false, true);
                // Popup cursor rows are 17 px apart from y 144.
                cursorSprite.draw(graphics, centerX + 40, 144 + skillConfirmIndex * 17);
            }
            if (guideMessageOpen) {
                menuSprite.setAction(51, false, true);
                menuSprite.draw(graphics, centerX, centerY);
                graphics.setColor(16777215);
                DrawUtil.drawWrappedText(graphics, messageText, centerX,
                        centerY - lineHeight * DrawUtil.countLines(messageText, charWidth, charsPerLine) / 2, 17,
                        charWidth, charsPerLine);
                // Messages hide the soft keys by clearing both labels.
                leftLabel = null;
                rightLabel = null;
            }
            if (infoMessageOpen) {
                menuSprite.setAction(52, false, true);
                menuSprite.draw(graphics, centerX, centerY);
                graphics.setColor(16777215);
                DrawUtil.drawWrappedText(graphics, messageText, centerX - charWidth * charsPerLine / 2,
                        centerY - lineHeight * DrawUtil.countLines(messageText, charWidth, charsPerLine) / 2, 20,
                        charWidth, charsPerLine);
                leftLabel = null;
                rightLabel = null;
            }
            // Labels are compared by content, so only the label strings tested here get a corner
            // frame.
            if (leftLabel != null) {
                if (leftLabel.equals(labelYes)) {
                    menuSprite.setAction(1, false, true);
                    menuSprite.draw(graphics, 0, screenHeight);
                } else if (leftLabel.equals(labelOk)) {
                    menuSprite.setAction(3, false, true);
                    menuSprite.draw(graphics, 0, screenHeight);
                } else if (leftLabel.equals(labelNext)) {
                    menuSprite.setAction(56, false, true);
                    menuSprite.draw(graphics, 0, screenHeight);
                } else if (leftLabel.equals(labelSend)) {
                    menuSprite.setAction(57, false, true);
                    menuSprite.draw(graphics, 0, screenHeight);
                } else if (leftLabel.equals(labelInfo)) {
                    menuSprite.setAction(58, false, true);
                    menuSprite.draw(graphics, 0, screenHeight);
                }
            }
            if (rightLabel != null) {
                if (rightLabel.equals(labelNo)) {
                    menuSprite.setAction(2, false, true);
                    menuSprite.draw(graphics, screenWidth, screenHeight);
                } else if (rightLabel.equals(labelBack)) {
                    menuSprite.setAction(4, false, true);
                    menuSprite.draw(graphics, screenWidth, screenHeight);
                } else if (rightLabel.equals(labelSkip)) {
                    menuSprite.setAction(55, false, true);
                    menuSprite.draw(graphics, screenWidth, screenHeight);
                } else if (rightLabel.equals(labelExit)) {
                    menuSprite.setAction(4, false, true);
                    menuSprite.draw(graphics, screenWidth, screenHeight);
                }
            }
        } else if (mode == MODE_PLAY) {
            // Play defaults to the system and menu soft keys; a tutorial prompt swaps in yes and
            // no.
            leftLabel = labelSystem;
            rightLabel = labelMenu;
            // Music follows musicOn on every paint during play.
            if (musicOn == 1) {
                music.play();
            } else {
                music.stop();
            }
            world.draw(graphics);
            if (tutorialPromptOpen) {
                menuSprite.setAction(50, false, true);
                menuSprite.draw(graphics, centerX, centerY);
                leftLabel = labelYes;
                rightLabel = labelNo;
            }
            // Guide overlays: steps 1 to 4 point at the hero's screen position, world position
            // minus scroll plus screen offset, while the later action steps draw a frame near the
            // bottom.
            if (guideWaiting && guideActive) {
                switch (tutorialStep) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        guideSprite.setAction(tutorialStep - 1, false, true);
                        guideSprite.draw(graphics, hero.posX - world.scrollX + world.screenOffsetX,
                                hero.posY - world.scrollY + world.screenOffsetY);
                        break;
                    case 5:
                        guideSprite.setAction(4, false, true);
                        guideSprite.draw(graphics, centerX, screenHeight - 20);
                        break;
                    case 8:
                        guideSprite.setAction(5, false, true);
                        guideSprite.draw(graphics, centerX, screenHeight - 20);
                        break;
                    case 15:
                        guideSprite.setAction(6, false, true);
                        guideSprite.draw(graphics, centerX, screenHeight - 20);
                        break;
                    case 20:
                        guideSprite.setAction(7, false, true);
                        guideSprite.draw(graphics, centerX, screenHeight - 20);
                        break;
                    case 21:
                        guideSprite.setAction(7, false, true);
                        guideSprite.draw(graphics, centerX, screenHeight - 20);
                        break;
                    case 22:
                        guideSprite.setAction(10, false, true);
                        guideSprite.draw(graphics, centerX, screenHeight - 20);
                        break;
                    default:
                        break;
                }
            }
            if (countdownActive) {
                menuSprite.setAction(54, false, true);
                menuSprite.draw(graphics, hero.posX - world.scrollX + world.screenOffsetX,
                        hero.posY - world.scrollY + world.screenOffsetY - 69);
                // The countdown shows the whole seconds left plus one. For example, 9500 ms and
                // 9000 ms display 10, and 400 ms displays 1.
                DrawUtil.drawNumber(graphics, expSprite, 2, 1, countdownMs / 1000 + 1,
                        hero.posX - world.scrollX + world.screenOffsetX - 36, hero.posY - world.scrollY + world.screenOffsetY - 81, 24);
            }
            if (showBar) {
                // The enemy bar is 50 px at level 1 and doubles for each level above it. Level 3
                // gives 200 px.
                bossBarWidth = 50;
                for (int n = 0; n < barLevel - 1; n++) {
                    bossBarWidth <<= 1;
                }
                hudSprite.setAction(barFrames[barLevel - 1], false, true);
                hudSprite.draw(graphics, centerX, centerY);
                int barWidth;
                // The enemy fill is recomputed only when barValue or barMax changed; otherwise the
                // cached width is drawn.
                if (cachedBarValue == barValue && cachedBarMax == barMax) {
                    barWidth = cachedBarWidth;
                } else {
                    // fill = value / (max / width). An enemy with 4000 of 8000 on a 200 px bar gives
                    // unit 40 and fill 100.
                    int unit = FixedMath.div(barMax, bossBarWidth);
                    if ((barWidth = FixedMath.div(barValue, unit)) > bossBarWidth) {
                        barWidth = bossBarWidth;
                    }
                    cachedBarValue = barValue;
                    cachedBarMax = barMax;
                    cachedBarWidth = barWidth;
                }
                // An empty bar draws nothing. Otherwise four fills draw a body, an inset and two 1
                // px lines, all right-aligned at bossBarRight.
                if (barValue > 0) {
                    graphics.setColor(10083601);
                    graphics.fillRect(bossBarRight - barWidth, bossBarY, barWidth, bossBarHeight);
                    graphics.setColor(13430272);
                    graphics.fillRect(bossBarRight - barWidth, bossBarY + 1, barWidth, bossBarHeight - 2);
                    graphics.setColor(16777215);
                    graphics.fillRect(bossBarRight - barWidth, bossBarY + 2, barWidth, 1);
                    graphics.setColor(15662882);
                    graphics.fillRect(bossBarRight - barWidth, bossBarY + 3, barWidth, 1);
                }
                // While barClosing, the bar disappears barCloseDelay (2 s) after barCloseStart. The
                // name is drawn only when no popup is active.
                if (barClosing) {
                    if (System.currentTimeMillis() - barCloseStart > barCloseDelay) {
                        showBar = false;
                        barClosing = false;
                    }
                } else {
                    graphics.setColor(16777215);
                    graphics.drawString(barName, bossNameX, bossNameY, 24);
                }
                // Icon frame for this enemy, barIconOffset + 5 in the HUD pack.
                hudSprite.setAction(barIconOffset + 5, false, true);
                hudSprite.draw(graphics, centerX, centerY);
            }
            hudSprite.setAction(1, false, true);
            hudSprite.draw(graphics, centerX, centerY);
            int barFill = 0;
            // Life fill uses the same per-pixel unit as the enemy bar, capped at lifeBarWidth, and
            // is cached while life and maximum are unchanged.
            if (cachedLife == hero.life && cachedLifeMax == hero.stats.maxLife) {
                barFill = cachedLifeBar;
            } else {
                int unit;
                // If the maximum is 0, the per-pixel unit is 0 and the fill stays at 0 instead of
                // dividing by zero.
                if ((unit = FixedMath.div(hero.stats.maxLife, lifeBarWidth)) > 0) {
                    barFill = FixedMath.div(hero.life, unit);
                }
                if (barFill > lifeBarWidth) {
                    barFill = lifeBarWidth;
                }
                cachedLife = hero.life;
                cachedLifeMax = hero.stats.maxLife;
                cachedLifeBar = barFill;
            }
            if (hero.life > 0) {
                // Below lifeBarSlant the bar is a plain rectangle with top and bottom lines. Past
                // it each extra column is one pixel shorter, starting at lifeBarHeight - 1, so a
                // full 98 px bar ends with columns 5, 4, 3, 2 and 1 px tall.
                if (barFill < lifeBarSlant) {
                    graphics.setColor(16066649);
                    graphics.fillRect(lifeBarX, lifeBarY, barFill, lifeBarHeight);
                    graphics.setColor(16750769);
                    graphics.fillRect(lifeBarX, lifeBarY, barFill, 1);
                    graphics.setColor(11217691);
                    graphics.fillRect(lifeBarX, lifeBarY + lifeBarHeight - 1, barFill, 1);
                } else {
                    graphics.setColor(16066649);
                    graphics.fillRect(lifeBarX, lifeBarY, lifeBarSlant, lifeBarHeight);
                    for (int n = 0; n < barFill - lifeBarSlant; n++) {
                        graphics.fillRect(lifeBarX + lifeBarSlant + n, lifeBarY, 1, lifeBarHeight - 1 - n);
                    }
                    graphics.setColor(16750769);
                    graphics.fillRect(lifeBarX, lifeBarY, barFill, 1);
                    graphics.setColor(11217691);
                    graphics.fillRect(lifeBarX, lifeBarY + lifeBarHeight - 1, lifeBarSlant, 1);
                }
            }
            // The mana bar uses the same scheme, with its slant at 83 of 88 px.
            if (cachedMana == hero.mana && cachedManaMax == hero.stats.maxMana) {
                barFill = cachedManaBar;
            } else {
                int unit;
                if ((unit = FixedMath.div(hero.stats.maxMana, manaBarWidth)) > 0) {
                    barFill = FixedMath.div(hero.mana, unit);
                }
                if (barFill > manaBarWidth) {
                    barFill = manaBarWidth;
                }
                cachedMana = hero.mana;
                cachedManaMax = hero.stats.maxMana;
                cachedManaBar = barFill;
            }
            if (hero.mana > 0) {
                if (barFill < manaBarSlant) {
                    graphics.setColor(16179714);
                    graphics.fillRect(manaBarX, manaBarY, barFill, manaBarHeight);
                    graphics.setColor(16378972);
                    graphics.fillRect(manaBarX, manaBarY, barFill, 1);
                    graphics.setColor(9142057);
                    graphics.fillRect(manaBarX, manaBarY + manaBarHeight - 1, barFill, 1);
                } else {
                    graphics.setColor(16179714);
                    graphics.fillRect(manaBarX, manaBarY, manaBarSlant, manaBarHeight);
                    for (int n = 0; n < barFill - manaBarSlant; n++) {
                        graphics.fillRect(manaBarX + manaBarSlant + n, manaBarY, 1, manaBarHeight - 1 - n);
                    }
                    graphics.setColor(16378972);
                    graphics.fillRect(manaBarX, manaBarY, barFill, 1);
                    graphics.setColor(9142057);
                    graphics.fillRect(manaBarX, manaBarY + manaBarHeight - 1, manaBarSlant, 1);
                }
            }
            // Rage is measured and cached in whole seconds, so the fill is recomputed only when
            // either second count changes: rageLeft / (rageTotal / rageBarWidth), capped at 74 px,
            // so 15 of 30 seconds fills about half.
            if (cachedRageLeft == rageRemaining / 1000L && cachedRageTotal == rageDuration / 1000L) {
                barFill = cachedRageBar;
            } else if (rageRemaining > 0L && rageDuration > 0L) {
                int rageLeft = (int) rageRemaining / 1000;
                int rageTotal;
                if ((barFill = FixedMath.div(rageLeft, FixedMath.div(rageTotal = (int) rageDuration / 1000,
                        rageBarWidth))) > rageBarWidth) {
                    barFill = rageBarWidth;
                }
                cachedRageLeft = rageLeft;
                cachedRageTotal = rageTotal;
                cachedRageBar = barFill;
            } else {
                cachedRageLeft = 0;
                cachedRageTotal = 0;
                cachedRageBar = 0;
            }
            // Drawn only while a whole second is left; past rageBarEdge (73) the two inner lines
            // run 1 px longer.
            if (rageRemaining / 1000L > 0L) {
                graphics.setColor(11150028);
                graphics.fillRect(rageBarX, rageBarY, barFill, rageBarHeight);
                if (barFill < rageBarEdge) {
                    graphics.setColor(15636991);
                    graphics.fillRect(rageBarX, rageBarY + 1, barFill, 1);
                    graphics.setColor(11150028);
                    graphics.fillRect(rageBarX, rageBarY + 2, barFill, 1);
                } else {
                    graphics.setColor(15636991);
                    graphics.fillRect(rageBarX, rageBarY + 1, barFill + 1, 1);
                    graphics.setColor(11150028);
                    graphics.fillRect(rageBarX, rageBarY + 2, barFill + 1, 1);
                }
            }
            menuSprite.setAction(86, false, true);
            menuSprite.draw(graphics, centerX, centerY);
            levSprite.setAction(10, false, true);
            levSprite.draw(graphics, centerX, centerY);
            // HUD level is shown 1-based, followed by current and required experience.
            DrawUtil.drawNumber(graphics, levSprite, 1, 2, playerLevel + 1, levelX, levelY, 17);
            DrawUtil.drawNumber(graphics, levSprite, 1, 4, playerExp, expX, expY, 20);
            DrawUtil.drawNumber(graphics, levSprite, 1, 4, expBase + playerLevel * expPerLevel, expMaxX, expY, 20);
            if (showMinimap) {
                // The minimap is placed one and a half cells plus padding and 1 px in from the
                // top-right corner.
                world.drawMinimap(graphics, screenWidth - (world.cellSize + world.cellPad + world.cellSize / 2 + 1),
                        world.cellSizeY + world.cellPad + world.cellSizeY / 2 + 1);
            }
            // The combo count is shown from 3 up; flashes B and C are drawn only while it is below
            // 1001.
            if (comboCount > 2) {
                DrawUtil.drawNumber(graphics, comboSprite, 3, 1, comboCount, screenWidth - 46,
                        world.cellSizeY * 3 + (world.cellPad << 1) + 2, 24);
                if (comboAOn) {
                    comboA.draw(graphics, screenWidth - 2, world.cellSizeY * 3 + (world.cellPad << 1) + 2);
                }
                if (comboCount < 1001) {
                    if (comboBOn) {
                        comboB.draw(graphics, screenWidth, world.cellSizeY * 3 + (world.cellPad << 1) + 2);
                    }
                    if (comboCOn) {
                        comboC.draw(graphics, screenWidth, world.cellSizeY * 3 + (world.cellPad << 1) + 2);
                    }
                }
            }
            // The bottom HUD with bread, wine and skill icons is hidden whenever a prompt, choice,
            // message or guide step is up.
            if (!tutorialPromptOpen && !endingChoiceOpen && !guideMessageOpen && !infoMessageOpen && !guideWaiting) {
                hudSprite.setAction(0, false, true);
                hudSprite.draw(graphics, centerX, centerY);
                levSprite.setAction(10, false, true);
                levSprite.draw(graphics, centerX, centerY);
                levSprite.setAction(11, false, true);
                levSprite.draw(graphics, centerX, centerY);
                DrawUtil.drawNumber(graphics, numSprite, 0, 2, hpPotions, breadCountX, breadCountY, 20);
                DrawUtil.drawNumber(graphics, numSprite, 0, 2, mpPotions, wineCountX, wineCountY, 20);
                if (clashIconOn) {
                    clashIcon.draw(graphics, centerX, centerY);
                }
                if (shockIconOn) {
                    shockIcon.draw(graphics, centerX, centerY);
                }
                if (tornadoIconOn) {
                    tornadoIcon.draw(graphics, centerX, centerY);
                }
                if (stormIconOn) {
                    stormIcon.draw(graphics, centerX, centerY);
                }
            }
            if (!guideMessageOpen && !infoMessageOpen && !guideWaiting) {
                if (leftLabel != null) {
                    if (leftLabel.equals(labelYes)) {
                        menuSprite.setAction(1, false, true);
                        menuSprite.draw(graphics, 0, screenHeight);
                    } else if (leftLabel.equals(labelSystem)) {
                        menuSprite.setAction(59, false, true);
                        menuSprite.draw(graphics, 0, screenHeight);
                    }
                }
                if (rightLabel != null) {
                    if (rightLabel.equals(labelNo)) {
                        menuSprite.setAction(2, false, true);
                        menuSprite.draw(graphics, screenWidth, screenHeight);
                    } else if (rightLabel.equals(labelMenu)) {
                        menuSprite.setAction(60, false, true);
                        menuSprite.draw(graphics, screenWidth, screenHeight);
                    }
                }
            }
            // Up to msgMaxLines notices from messageHead, wrapping past the last slot and stopping
            // at messageTail. With head 8, tail 1 and 10 slots the rows are slots 8, 9 and 0.
            if (messageHead != messageTail) {
                graphics.setColor(16777215);
                for (int n = 0; n < msgMaxLines; n++) {
                    int wrap = 0;
                    if (messageHead + n > messageQueue.length - 1) {
                        wrap = -messageQueue.length;
                    }
                    if (messageHead + n + wrap == messageTail) {
                        break;
                    }
                    graphics.drawString(messageQueue[messageHead + n + wrap], msgX, msgY + msgLineHeight * n, 20);
                }
                // The head line expires after msgDuration, and the head advances at most one slot
                // per paint, wrapping at 10.
                if (System.currentTimeMillis() - messageTimes[messageHead] > msgDuration) {
                    messageHead++;
                    if (messageHead == messageQueue.length) {
                        messageHead = 0;
                    }
                }
            }
            // Dialog box: an optional portrait, then two rows revealed by clipping. Row one's clip
            // is dialogCharCount characters wide and row two's covers the characters past 12, so
            // with 15 characters out the second row shows 3.
            if (gameState == GAME_EVENT && eventPhase == 2) {
                menuSprite.setAction(53, false, true);
                menuSprite.draw(graphics, centerX, centerY);
                int textY = dialogTextY;
                if (world.lines[dialogIndex].portrait > 0 && portraitSprite != null) {
                    portraitSprite.draw(graphics, centerX, centerY);
                }
                graphics.setColor(16777215);
                // Drawing the whole text shifted up by dialogLine rows places the current page's
                // rows in the box.
                graphics.setClip(centerX - charWidth * 12 / 2, textY, charWidth * dialogCharCount, lineHeight);
                dialogLineCount = DrawUtil.drawShadowedText(graphics, world.lines[dialogIndex].text,
                        centerX - charWidth * 12 / 2, textY - dialogLine * lineHeight, 20, charWidth, 12, 16777215, 5579298);
                if (dialogCharCount > 12) {
                    graphics.setClip(centerX - charWidth * 12 / 2, textY + lineHeight, charWidth * (dialogCharCount - 12),
                            lineHeight);
                    dialogLineCount = DrawUtil.drawShadowedText(graphics, world.lines[dialogIndex].text,
                            centerX - charWidth * 12 / 2, textY - dialogLine * lineHeight, 20, charWidth, 12, 16777215,
                            5579298);
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
            }
            if (guideMessageOpen) {
                menuSprite.setAction(51, false, true);
                menuSprite.draw(graphics, centerX, centerY);
                graphics.setColor(16777215);
                DrawUtil.drawWrappedText(graphics, messageText, centerX,
                        centerY - lineHeight * DrawUtil.countLines(messageText, charWidth, charsPerLine) / 2, 17,
                        charWidth, charsPerLine);
                leftLabel = null;
                rightLabel = null;
            }
            if (infoMessageOpen) {
                menuSprite.setAction(52, false, true);
                menuSprite.draw(graphics, centerX, centerY);
                graphics.setColor(16777215);
                DrawUtil.drawWrappedText(graphics, messageText, centerX - charWidth * charsPerLine / 2,
                        centerY - lineHeight * DrawUtil.countLines(messageText, charWidth, charsPerLine) / 2, 20,
                        charWidth, charsPerLine);
                leftLabel = null;
                rightLabel = null;
            }
        }
        // A fade ends on the first paint after fadeDuration, but that paint still fills the screen
        // once.
        if (fadeActive) {
            if (System.currentTimeMillis() - fadeStart > fadeDuration) {
                fadeActive = false;
                fadeTextVisible = false;
                eventDone = true;
            }
            graphics.setColor(fadeColor);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            if (fadeTextVisible) {
                graphics.setColor(fadeTextColor);
                DrawUtil.drawWrappedText(graphics, fadeTexts[fadeTextIndex], centerX,
                        centerY - lineHeight * DrawUtil.countLines(fadeTexts[fadeTextIndex], charWidth, charsPerLine) / 2,
                        17, charWidth, charsPerLine);
            }
        }
        graphics.setColor(16777215);
    }

    /**
     * Called on the platform's event thread. It only sets the key's bit; the game thread consumes
     * it and clears bits as it handles them.
     */
    protected final void keyPressed(int keyCode) {
        keys |= mapKey(keyCode);
    }

    /**
     * Clears the bit on release, so a held key stays set across frames until released or consumed.
     */
    protected final void keyReleased(int keyCode) {
        keys &= ~mapKey(keyCode);
    }

    protected final void pointerPressed(int x, int y) {}

    protected final void pointerReleased(int x, int y) {}

    private void setGameState(int state) {
        gameState = state;
    }

    /**
     * Switches the loop to the play branch with the game running; render calls it when a stage
     * load reaches 100.
     */
    private void enterPlay() {
        mode = MODE_PLAY;
        gameState = GAME_PLAY;
    }

    /**
     * Puts the view back at the world origin.
     */
    public final void resetCamera() {
        world.scrollX = 0;
        world.scrollY = 0;
    }

    /**
     * Does nothing when already paused, so prevGameState keeps the state from before the first
     * pause.
     */
    public final void pause() {
        if (gameState == GAME_PAUSED) {
            return;
        }
        prevGameState = gameState;
        setGameState(GAME_PAUSED);
    }

    /**
     * Only leaves GAME_PAUSED, going back to the state saved by pause.
     */
    private void resume() {
        if (gameState != GAME_PAUSED) {
            return;
        }
        setGameState(prevGameState);
    }

    /**
     * When the app is hidden during play, it pauses, opens the pause menu and stops music that is
     * playing.
     */
    public final void hideNotify() {
        if (mode == MODE_PLAY && (gameState == GAME_PLAY || gameState == GAME_EVENT)) {
            pause();
            setScreen(SCREEN_PAUSE, 0);
            // Music is stopped only if its player is actually started.
            if (musicOn == 1 && music.player.getState() == Player.STARTED) {
                music.stop();
            }
        }
    }

    /**
     * Restarts music when wanted and clears keys, so no bit set before hiding carries over.
     */
    public final void showNotify() {
        if (musicOn == 1) {
            music.play();
        }
        keys = 0;
    }

    /** Maps a key code to its bit in the key mask. */
    private int mapKey(int keyCode) {
        // Soft keys: -6/-21 are left and -7/-22 are right on common handsets. Anything else falls
        // back to getGameAction.
        switch (keyCode) {
            case -22:
            case -7:
                return 262144;
            case -21:
            case -6:
                return 131072;
            // Number, star and pound keys have their own bits, while direction and fire come from
            // getGameAction with separate bits, so handlers test both, e.g. key 2 (128) or UP (1).
            case KEY_POUND:
                return 65536;
            case KEY_STAR:
                return 32768;
            case KEY_NUM0:
                return 32;
            case KEY_NUM1:
                return 64;
            case KEY_NUM2:
                return 128;
            case KEY_NUM3:
                return 256;
            case KEY_NUM4:
                return 512;
            case KEY_NUM5:
                return 1024;
            case KEY_NUM6:
                return 2048;
            case KEY_NUM7:
                return 4096;
            case KEY_NUM8:
                return 8192;
            case KEY_NUM9:
                return 16384;
            default:
                // Keys with no listed code and no direction or fire action map to 0 and leave keys
                // unchanged.
                switch (getGameAction(keyCode)) {
                    case UP:
                        return 1;
                    case LEFT:
                        return 4;
                    case RIGHT:
                        return 8;
                    case DOWN:
                        return 2;
                    case FIRE:
                        return 16;
                    default:
                        return 0;
                }
        }
    }

    /**
     * Enters MODE_SCREEN on the given screen and primes it: menus take index as their cursor,
     * stage select as levelIndex with fresh intro text, help as the page, records as the column,
     * and the cutscene as its starting phase. Screens not listed ignore index.
     */
    public final void setScreen(int screen, int index) {
        mode = MODE_SCREEN;
        this.screen = screen;
        if (this.screen == SCREEN_MAIN_MENU) {
            mainMenuIndex = index;
            return;
        }
        if (this.screen == SCREEN_PAUSE) {
            pauseIndex = index;
            return;
        }
        if (this.screen == SCREEN_CHARACTER) {
            charMenuIndex = index;
            return;
        }
        // The cutscene resets its timers, starts with the bars at centerX and loads the scene
        // pack; a failed load is caught and leaves sceneSprite as it was.
        if (this.screen == SCREEN_CUTSCENE) {
            cutscenePhase = index;
            cutsceneTime = System.currentTimeMillis();
            cutsceneDelay = 50L;
            cutsceneStep = 1;
            cutsceneTextVisible = false;
            cutsceneTextY = 200;
            curtainWidth = centerX;
            sceneOffsetDown = 0;
            sceneOffsetUp = 0;
            rollStarted = false;
            try {
                sceneImage = GameCanvas.load(assetDir + "scena.anu", false, ImageLoader.getInstance());
                sceneSprite = new FrameSprite(sceneImage, 0, 0);
                return;
            } catch (Exception e) {
                return;
            }
        }
        // Stage select restarts the intro roll in a 5-character window at 120, 120, 100 px high.
        if (this.screen == SCREEN_STAGE_SELECT) {
            levelIndex = index;
            setupRollText(stageIntros[levelIndex], 120, 120, 5, 100);
            scrollOffsetA = 0;
            scrollOffsetB = 0;
            return;
        }
        if (this.screen == SCREEN_PREPARE) {
            prepIndex = index;
            return;
        }
        // The result screen is primed by finishStage after this call instead.
        if (this.screen != SCREEN_RESULT) {
            if (this.screen == SCREEN_RECORDS) {
                recordIndex = index;
                setupScrollText("", recordBoxX, recordBoxY, recordBoxLines, scrollDelayDefault);
                return;
            }
            if (this.screen == SCREEN_HELP) {
                helpPage = index;
                setupScrollText(helpTexts[helpPage], helpBoxX, helpBoxY, helpBoxLines, scrollDelayDefault);
                return;
            }
            if (this.screen == SCREEN_ABOUT) {
                setupScrollText("", aboutBoxX, aboutBoxY, aboutBoxLines, scrollDelayDefault);
            }
        }
    }

    /**
     * Rewrites the whole save. The field order must match loadData exactly, since the record is a
     * plain sequence of ints and one boolean with no version or length. The slot argument is not
     * used. Returns false when the record could not be written.
     */
    private boolean saveData(int slot) {
        RecordStore store = null;
        String storeName = "GalvoLia_inf";
        try {
            // Deleting and recreating the store puts the record in a fresh store. noSaveData is
            // raised meanwhile and lowered only after a successful write, so a failure leaves it
            // set.
            RecordStore.deleteRecordStore(storeName);
            noSaveData = true;
            store = RecordStore.openRecordStore(storeName, true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Layout: 18 ints of bossGemsLeft, 12 ints of counters and levels, 36 ints of
            // stageRecords and one boolean, 265 bytes with the array shapes the constructor sets
            // up.
            for (int n = 0; n < bossGemsLeft.length; n++) {
                for (int k = 0; k < bossGemsLeft[n].length; k++) {
                    out.writeInt(bossGemsLeft[n][k]);
                }
            }
            out.writeInt(hpPotions);
            out.writeInt(mpPotions);
            out.writeInt(redGems);
            out.writeInt(manaGems);
            out.writeInt(greenGems);
            out.writeInt(savedRageRemaining);
            out.writeInt(savedRageDuration);
            out.writeInt(playerLevel);
            out.writeInt(playerExp);
            out.writeInt(upgradePoints);
            out.writeInt(clashLevel);
            out.writeInt(shockLevel);
            System.out.println("playerLv = " + playerLevel);
            System.out.println("playerExp = " + playerExp);
            System.out.println("playerUpgrade = " + upgradePoints);
            System.out.println("playerClashLv = " + clashLevel);
            System.out.println("playerShockLv = " + shockLevel);
            for (int n = 0; n < stageRecords.length; n++) {
                for (int k = 0; k < stageRecords[n].length; k++) {
                    for (int m = 0; m < stageRecords[n][k].length; m++) {
                        out.writeInt(stageRecords[n][k][m]);
                    }
                }
            }
            out.writeBoolean(savedFlag);
            out.flush();
            byte[] data = bytes.toByteArray();
            // In a fresh store record 1 does not exist, so setRecord throws
            // InvalidRecordIDException and addRecord creates it as record 1.
            try {
                store.setRecord(1, data, 0, data.length);
            } catch (InvalidRecordIDException e) {
                store.addRecord(data, 0, data.length);
            }
            noSaveData = false;
            out.close();
            bytes.close();
            return true;
        } catch (IOException e) {
        } catch (RecordStoreException e) {
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreException e) {}
        }
        return false;
    }

    /**
     * Reads the record into the existing arrays in the order saveData writes, so their current
     * shapes decide how many values are read. A missing store or record sets noSaveData; a record
     * too short for every field ends in an IOException that is caught, keeping what was read.
     */
    private void loadData(int slot) {
        RecordStore store = null;
        String storeName = "GalvoLia_inf";
        try {
            store = RecordStore.openRecordStore(storeName, true);
            ByteArrayInputStream bytes = new ByteArrayInputStream(store.getRecord(1));
            DataInputStream in = new DataInputStream(bytes);
            for (int n = 0; n < bossGemsLeft.length; n++) {
                for (int k = 0; k < bossGemsLeft[n].length; k++) {
                    bossGemsLeft[n][k] = in.readInt();
                }
            }
            hpPotions = in.readInt();
            mpPotions = in.readInt();
            redGems = in.readInt();
            manaGems = in.readInt();
            greenGems = in.readInt();
            savedRageRemaining = in.readInt();
            savedRageDuration = in.readInt();
            playerLevel = in.readInt();
            playerExp = in.readInt();
            upgradePoints = in.readInt();
            clashLevel = in.readInt();
            shockLevel = in.readInt();
            System.out.println("playerLv = " + playerLevel);
            System.out.println("playerExp = " + playerExp);
            System.out.println("playerUpgrade = " + upgradePoints);
            System.out.println("playerClashLv = " + clashLevel);
            System.out.println("playerShockLv = " + shockLevel);
            for (int n = 0; n < stageRecords.length; n++) {
                for (int k = 0; k < stageRecords[n].length; k++) {
                    for (int m = 0; m < stageRecords[n][k].length; m++) {
                        stageRecords[n][k][m] = in.readInt();
                    }
                }
            }
            savedFlag = in.readBoolean();
            in.close();
            bytes.close();
        } catch (IOException e) {
        } catch (RecordStoreException e) {
            // no record yet: nothing has been saved
            noSaveData = true;
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreException e) {}
        }
    }

    /**
     * Deletes the whole store; a failure, such as the store not existing, is ignored.
     */
    private static void deleteData(int slot) {
        String storeName = "GalvoLia_inf";
        try {
            RecordStore.deleteRecordStore(storeName);
        } catch (RecordStoreException e) {
        }
    }

    /**
     * Resets the scroll box: text starts 4 px inside the top, the box is boxLines rows plus 8 px
     * high, and the thumb is the track scaled by the visible share of rows. 8 visible of 16 rows
     * gives a 164 px track and an 82 px thumb.
     */
    private void setupScrollText(String text, int boxX, int boxY, int boxLines, int delay) {
        this.textBoxX = boxX;
        this.textBoxY = boxY;
        textScrollY = this.textBoxY + 4;
        this.textBoxLines = boxLines;
        textBoxHeight = this.textBoxLines * lineHeight + 8;
        textLineCount = DrawUtil.countLines(text, charWidth, charsPerLine);
        scrollTrackHeight = textBoxHeight - 4;
        if (textLineCount > this.textBoxLines) {
            scrollThumbHeight = scrollTrackHeight * this.textBoxLines / textLineCount;
        } else {
            scrollThumbHeight = scrollTrackHeight;
        }
        scrollDelay = delay;
    }

    /**
     * Starts rolling text just below the window at rollY + height and ends once it rises above
     * rollY minus the text's height; rollTime 0 makes the first step due at once. A 4-row stage
     * intro at y 120, height 100 starts at 220 and ends below 40.
     */
    private void setupRollText(String text, int x, int y, int lineChars, int height) {
        this.rollX = x;
        this.rollY = y;
        this.rollCharsPerLine = lineChars;
        rollWidth = charWidth * this.rollCharsPerLine;
        this.rollHeight = height;
        rollEndY = this.rollY - lineHeight * DrawUtil.countLines(text, charWidth, this.rollCharsPerLine);
        rollTextY = this.rollY + this.rollHeight;
        rollDelay = 50L;
        rollStep = 2;
        rollTime = 0L;
    }

    /**
     * Ends the stage: tears down the world, counts explored areas and enemies, turns five stats
     * into ratings and a grade, records the result and unlocks what it opens, then shows the
     * result screen.
     */
    private void finishStage() {
        gameState = GAME_STOPPED;
        world.removeAllUnits();
        world.items[0] = null;
        world.sortUnitsByDepth();
        hero.sprite = null;
        hero.release();
        savedRageRemaining = (int) (rageRemaining / 1000L);
        savedRageDuration = (int) (rageDuration / 1000L);
        // Explored areas are the rooms marked visited.
        for (int n = 0; n < world.roomVisited.length; n++) {
            if (world.roomVisited[n]) {
                areasExplored++;
            }
        }
        areaTotal = world.stageMapIds[levelIndex].length;
        for (int area = 0; area < world.stageMapIds[levelIndex].length; area++) {
            // Entries whose type is a unit id count as enemies directly.
            for (int n = 0; n < world.cellEntryCounts[area]; n++) {
                if (TileMap.isUnitId(world.cellEntries[area][n].typeId)) {
                    enemyTotal++;
                }
            }
            System.out.println(world.stageMapIds[levelIndex][area] + " Enemy Num: " + enemyTotal);
            int objectIndex = 0;
            // Each walk area takes one slot, each route two header slots (start and end), then one
            // slot per node, then one per record. objectIndex walks eventSpawns in that layout.
            for (int n = 0; n < world.walkAreaCounts[area]; n++) {
                objectIndex++;
            }
            for (int n = 0; n < world.routeCounts[area]; n++) {
                objectIndex++;
                objectIndex++;
                RouteNode rule = null;
                // Only the rule of the route's last node is kept, and its maxSpawn is added once
                // for the route.
                for (int k = 0; k < world.routeNodeCounts[area][n]; k++) {
                    EntityRecord object = world.eventSpawns[area][objectIndex++];
                    rule = world.rules[indexOf(object.code, world.codes)];
                }
                if (rule != null) {
                    enemyTotal += rule.maxSpawn;
                }
                for (int k = 0; k < world.routeRecordCounts[area][n]; k++) {
                    objectIndex++;
                }
            }
            System.out.println(world.stageMapIds[levelIndex][area] + " Enemy Num: " + enemyTotal);
        }
        // Raising enemyTotal to enemiesKilled keeps the kill rating at 100 percent at most.
        if (enemiesKilled > enemyTotal) {
            enemyTotal = enemiesKilled;
        }
        // Percentages become 1 to 5 in 20-point bands: 100% gives 99 / 20 + 1 = 5, 41% gives 40 /
        // 20 + 1 = 3, and 0% gives -1 / 20 + 1 = 1 because integer division truncates toward zero.
        ratings[0] = (areasExplored * 100 / areaTotal - 1) / 20 + 1;
        ratings[1] = (enemiesKilled * 100 / enemyTotal - 1) / 20 + 1;
        // Skill uses: up to 2 casts rate 1, 3 to 4 rate 2, and so on, capped at 5 from 9 casts.
        ratings[2] = (tornadoUses - 1) / 2 + 1;
        if (ratings[2] > 5) {
            ratings[2] = 5;
        }
        ratings[3] = (stormUses - 1) / 2 + 1;
        if (ratings[3] > 5) {
            ratings[3] = 5;
        }
        // Combo: up to 50 rates 1, 51 to 100 rates 2, and so on, capped at 5 from 201.
        ratings[4] = (maxCombo - 1) / 50 + 1;
        if (ratings[4] > 5) {
            ratings[4] = 5;
        }
        int total = 0;
        for (int n = 0; n < ratings.length; n++) {
            total += ratings[n];
        }
        // Totals run from 5 to 25. Under 8 is grade 1, under 13 grade 2, under 18 grade 3, under
        // 23 grade 4, and anything higher 5; ratings 3, 3, 2, 2, 1 sum to 11 and give grade 2.
        if (total < 8) {
            grade = 1;
        } else if (total < 13) {
            grade = 2;
        } else if (total < 18) {
            grade = 3;
        } else if (total < 23) {
            grade = 4;
        } else {
            grade = 5;
        }
        resultStage = levelIndex;
        resultDifficulty = difficulty;
        // Before every stage is cleared, finishing the first uncleared stage counts as its first
        // clear: the easy grade and count are recorded, hard opens with grade 0, and levelIndex
        // moves to the next stage with its easy opened, or to 0 after the last stage.
        if (clearedStage < stageRecords.length - 1) {
            if (levelIndex == clearedStage + 1) {
                clearedStage++;
                if (stageRecords[levelIndex][0][0] < grade) {
                    stageRecords[levelIndex][0][0] = grade;
                }
                stageRecords[levelIndex][0][1]++;
                stageRecords[levelIndex][1][0] = 0;
                if (clearedStage == stageRecords.length - 1) {
                    levelIndex = 0;
                } else {
                    levelIndex++;
                    stageRecords[levelIndex][0][0] = 0;
                }
            } else {
                // Replaying a cleared stage records the grade at the chosen difficulty and counts
                // the clear.
                if (stageRecords[levelIndex][difficulty][0] < grade) {
                    stageRecords[levelIndex][difficulty][0] = grade;
                }
                stageRecords[levelIndex][difficulty][1]++;
                // Clearing the next uncleared difficulty advances clearedDifficulty and opens the
                // one after it: clearing difficulty 1 with clearedDifficulty 0 opens difficulty 2
                // by raising its grade from -1 to 0.
                if (difficulty == clearedDifficulty + 1) {
                    clearedDifficulty++;
                    if (clearedDifficulty < stageRecords[levelIndex].length - 1) {
                        difficulty++;
                        if (stageRecords[levelIndex][difficulty][0] < 0) {
                            stageRecords[levelIndex][difficulty][0] = 0;
                        }
                    }
                }
            }
        } else {
            // With every stage cleared, each finish follows the replay rules above.
            if (stageRecords[levelIndex][difficulty][0] < grade) {
                stageRecords[levelIndex][difficulty][0] = grade;
            }
            stageRecords[levelIndex][difficulty][1]++;
            if (difficulty == clearedDifficulty + 1) {
                clearedDifficulty++;
                if (clearedDifficulty < stageRecords[levelIndex].length - 1) {
                    difficulty++;
                    if (stageRecords[levelIndex][difficulty][0] < 0) {
                        stageRecords[levelIndex][difficulty][0] = 0;
                    }
                }
            }
        }
        // setScreen comes first, then the result reveal is reset, and unloadStage runs last.
        setScreen(SCREEN_RESULT, 0);
        resultPhase = 0;
        resultRevealCount = 0;
        resultRevealStart = System.currentTimeMillis();
        world.unloadStage();
    }

    /**
     * Recomputes the four skill icon flags from hero.mana: clash and shock against their flat
     * costs, tornado and storm against the same level-scaled costs that run charges.
     */
    public final void updateSkillIcons() {
        clashIconOn = false;
        if (hero.mana >= clashCost) {
            clashIconOn = true;
        }
        shockIconOn = false;
        if (hero.mana >= shockCost) {
            shockIconOn = true;
        }
        tornadoIconOn = false;
        if (hero.mana >= tornadoCost + playerLevel * tornadoCostPerLevel) {
            tornadoIconOn = true;
        }
        stormIconOn = false;
        if (hero.mana >= stormCost + playerLevel * stormCostPerLevel) {
            stormIconOn = true;
        }
    }

    /**
     * Starts the event with this id unless the id is listed in world.scriptDoneIds. The wait flags
     * start true so run executes the first action on the next frame; the hero and each unit not in
     * state 5, 6 or 7 are set to state 1 with action 0.
     */
    public final void startEvent(int eventId) {
        if (indexOf(eventId, world.scriptDoneIds) >= 0) {
            return;
        }
        gameState = GAME_EVENT;
        eventPhase = 0;
        eventIndex = indexOf(eventId, world.eventIds);
        eventStep = 0;
        dialogDone = true;
        eventDone = true;
        delayDone = true;
        hero.state = 1;
        hero.stateStarted = false;
        hero.setAction(0, 0);
        for (Actor node = world.units.first(); node != null; node = node.getPrev()) {
            GameContext actor;
            if ((actor = (GameContext) node).state != 5 && actor.state != 6 && actor.state != 7) {
                actor.state = 1;
                actor.stateStarted = false;
                actor.setAction(0, 0);
            }
        }
    }

    /**
     * Linear search that returns the first index holding value, or -1 when none does.
     */
    public static final int indexOf(int value, int[] values) {
        for (int n = 0; n < values.length; n++) {
            if (value == values[n]) {
                return n;
            }
        }
        return -1;
    }

    /**
     * Derives position from stageRecords: clearedStage is one less than the first stage with easy
     * grade 0, levelIndex the stage after it (or the last when all are cleared), and difficulty
     * one above that stage's cleared difficulties. Easy grades {4, 3, 0, -1, -1, -1} give
     * clearedStage 1, levelIndex 2 and, with {0, -1, -1}, difficulty 0.
     */
    private void initProgress() {
        clearedStage = 0;
        while (clearedStage < stageRecords.length && stageRecords[clearedStage][0][0] != 0) {
            clearedStage++;
        }
        clearedStage--;
        levelIndex = clearedStage + 1;
        if (clearedStage == stageRecords.length - 1) {
            levelIndex = clearedStage;
        }
        clearedDifficulty = 0;
        while (clearedDifficulty < stageRecords[levelIndex].length
                && stageRecords[levelIndex][clearedDifficulty][0] != 0) {
            clearedDifficulty++;
        }
        clearedDifficulty--;
        difficulty = clearedDifficulty + 1;
        if (clearedDifficulty == stageRecords[levelIndex].length - 1) {
            difficulty = clearedDifficulty;
        }
    }
}
