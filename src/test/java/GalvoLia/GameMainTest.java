package GalvoLia;

import static GalvoLia.GameDriver.*;
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class GameMainTest {

    @Test(timeout = 120000)
    public void startsReachesTheTitleAndTheMenuItemsLeadWhereTheyShould() throws Exception {
        bootToTitle();
        // RIGHT_SOFT on the prompt is the answer that leaves the music off.
        assertEquals("sound off was answered", 0, ((Integer) get(game, "musicOn")).intValue());
        toMainMenu();
        // item 0 new game (no save yet: straight to stage select), 1 continue, 2 records, 5 help,
        // 6 about, 7 exit confirm; each Back returns to the menu on the same item.
        int[][] items = {{0, STAGE_SELECT}, {1, STAGE_SELECT}, {2, 15}, {5, 16}, {6, 17}, {7, 18}};
        for (int i = 0; i < items.length; i++) {
            selectMenuItem(items[i][0]);
            press(OK);
            waitScreen(items[i][1], 5000);
            press(RIGHT_SOFT);
            waitScreen(MAIN_MENU, 5000);
        }
        // Item 4 toggles the sound and stays on the menu.
        selectMenuItem(4);
        press(OK);
        Thread.sleep(300);
        assertEquals("the sound item turns the music on", 1, ((Integer) get(game, "musicOn")).intValue());
        assertEquals(MAIN_MENU, screen());
    }

    @Test(timeout = 120000)
    public void progressSavedInTheRecordStoreLoadsBackAndNewGameStartsOver() throws Exception {
        bootToTitle();
        Method save = GameMain.class.getDeclaredMethod("saveData", int.class);
        Method load = GameMain.class.getDeclaredMethod("loadData", int.class);
        save.setAccessible(true);
        load.setAccessible(true);
        game.playerLevel = 4;
        game.redGems = 7;
        game.hpPotions = 3;
        game.clashLevel = 1;
        game.shockLevel = 2;
        // The live array. The check at 195 holds only if loadData fills this array in place rather
        // than replacing it.
        int[][][] records = (int[][][]) get(game, "stageRecords");
        records[1][0][0] = 2;
        save.invoke(game, new Object[]{new Integer(0)});
        assertFalse(game.noSaveData);

        // Cleared so that each value checked below can only come from the load.
        game.playerLevel = 0;
        game.redGems = 0;
        game.hpPotions = 0;
        game.clashLevel = 0;
        game.shockLevel = 0;
        records[1][0][0] = -1;
        load.invoke(game, new Object[]{new Integer(0)});
        assertEquals(4, game.playerLevel);
        assertEquals(7, game.redGems);
        assertEquals(3, game.hpPotions);
        assertEquals(1, game.clashLevel);
        assertEquals(2, game.shockLevel);
        assertEquals(2, records[1][0][0]);

        // A write that fails is reported and leaves the save that was there.
        RecordStore held = RecordStore.openRecordStore("GalvoLia_inf", false);
        // Held open, the store cannot be written. saveData answers FALSE, and noSaveData stays
        // false because the earlier save remains.
        assertEquals(Boolean.FALSE, save.invoke(game, new Object[]{new Integer(0)}));
        held.closeRecordStore();
        assertFalse(game.noSaveData);

        // With a save, "new game" asks first; yes starts over with the skills back at their first level.
        toMainMenu();
        selectMenuItem(0);
        press(OK);
        // Screen 10 is the confirmation; OK answers yes.
        waitScreen(10, 5000);
        press(OK);
        waitScreen(STAGE_SELECT, 5000);
        // 1 and 2 from the load above, now reset.
        assertEquals(0, game.clashLevel);
        assertEquals(0, game.shockLevel);
    }
}
