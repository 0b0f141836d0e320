package GalvoLia;

import java.lang.reflect.Field;

/**
 * Starts the MIDlet in MicroEmulator's headless host (on the system class loader, so the test
 * sees the same classes) and plays it through the canvas's own key handlers.
 */
final class GameDriver {
    /**
     * Keypad digits 2, 4, 5, 6 and 8 as MIDP key codes, with UP, LEFT, RIGHT and DOWN on the
     * digits around 5.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, OK = 53, UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54;
    /**
     * Values of the canvas's screen field that the tests wait on.
     */
    static final int TITLE = 8, MAIN_MENU = 9, STAGE_SELECT = 13, PREPARE = 14;

    /**
     * Shared by every test in the JVM, so state one test leaves (menu item, save, stopped loop) is
     * what the next one starts from.
     */
    static GameMain game;

    /** Boots the MIDlet once per test JVM and returns its canvas. */
    static GameMain boot() throws Exception {
        if (game == null) {
            // The system class loader keeps the MIDlet's classes the test's own, so
            // GameMain.instance read below is the field the emulator set.
            org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory", "GalvoLia.GalvoLiaMidlet"});
            // Polls for up to 5 s (100 x 50 ms); if no instance appears, game stays null and the
            // first later use fails.
            for (int i = 0; i < 100 && GameMain.instance == null; i++) {
                Thread.sleep(50);
            }
            game = GameMain.instance;
        }
        return game;
    }

    /** Boots, answers the sound prompt (sound off) and waits for the title, once per JVM. */
    static GameMain bootToTitle() throws Exception {
        // Skipped once game is set, so if boot() alone ran first, the sound prompt is not answered
        // here and the title is not awaited.
        if (game == null) {
            boot();
            waitScreen(3, 10000);
            press(RIGHT_SOFT);
            waitScreen(TITLE, 20000);
        }
        return game;
    }

    /** Boots to the title and stops the canvas loop, so that a test drives the world itself. */
    static GameMain bootStopped() throws Exception {
        bootToTitle();
        set(game, "running", Boolean.FALSE);
        Thread.sleep(300);
        return game;
    }

    /** Boots if needed and leaves the title for the main menu. */
    static void toMainMenu() throws Exception {
        bootToTitle();
        // From any screen but the title this only waits, so a test can call it again from the
        // menu.
        if (screen() == TITLE) {
            press(OK);
        }
        waitScreen(MAIN_MENU, 5000);
    }

    /** From the main menu: new game, stage 1 on the first difficulty, Start on the Prepare screen. */
    static void startFirstStage() throws Exception {
        toMainMenu();
        selectMenuItem(0);
        press(OK);
        waitScreen(STAGE_SELECT, 5000);
        // The first OK picks stage 1, the second the first difficulty.
        press(OK);
        press(OK);
        waitScreen(PREPARE, 5000);
        // UP moves to Start.
        press(UP);
        press(OK);
        long end = System.currentTimeMillis() + 30000;
        // Both are needed: mode 2 is set before loadProgress reaches 100.
        while (((Integer) get(game, "mode")).intValue() != 2 || game.loadProgress < 100) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the stage did not load");
            }
            Thread.sleep(50);
        }
    }

    /** Plays the running event script to its end, pressing fire through its dialogue. */
    static void finishEvent(long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        // Lets an event that was just started take gameState away from GAME_PLAY, so the loop does
        // not end at once.
        Thread.sleep(300);
        while (game.gameState != GameMain.GAME_PLAY) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the event did not end");
            }
            // A full press and release each round, so every dialogue line sees a fresh fire.
            hold(OK, 60);
            Thread.sleep(60);
        }
    }

    static void selectMenuItem(int index) throws Exception {
        // Steps with RIGHT until the index matches; if it never does, only the test's timeout ends
        // this.
        while (((Integer) get(game, "mainMenuIndex")).intValue() != index) {
            press(RIGHT);
        }
    }

    static void press(int keyCode) throws InterruptedException {
        // The hold and the pause are long enough for the canvas loop to see the press and the
        // release apart.
        hold(keyCode, 120);
        Thread.sleep(150);
    }

    static void hold(int keyCode, long ms) throws InterruptedException {
        game.keyPressed(keyCode);
        Thread.sleep(ms);
        game.keyReleased(keyCode);
    }

    static int screen() throws Exception {
        return ((Integer) get(game, "screen")).intValue();
    }

    static void waitScreen(int screen, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (screen() != screen) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("screen " + screen() + ", waited for " + screen);
            }
            Thread.sleep(50);
        }
    }

    static Object get(Object target, String name) throws Exception {
        // getDeclaredField finds only fields declared on the runtime class itself, not those
        // inherited.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
