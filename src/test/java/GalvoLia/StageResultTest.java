/*
 * Starts stage 1, checks stage 2 is locked, plays the opening event, then runs event 10412 and
 * presses OK through screen 26. Back on stage select, stage 1 must be graded, stage 2 unlocked at
 * 0, progress saved and stage 2 selected.
 */
package GalvoLia;

import static GalvoLia.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class StageResultTest {

    @Test(timeout = 300000)
    public void aFinishedStageIsGradedSavedAndUnlocksTheNext() throws Exception {
        startFirstStage();
        int[][][] records = (int[][][]) get(game, "stageRecords");
        assertEquals("stage 2 locked", -1, records[1][0][0]);
        finishEvent(150000);
        // The stage's closing script: returnHome counts down, then the stage is finished.
        game.startEvent(10412);
        waitScreen(26, 30000);
        long end = System.currentTimeMillis() + 30000;
        // OK is pressed every half second while screen 26 stays up, giving up after 30 seconds.
        while (screen() == 26 && System.currentTimeMillis() < end) {
            Thread.sleep(500);
            press(OK);
        }
        waitScreen(STAGE_SELECT, 5000);
        assertTrue("stage 1 graded", records[0][0][0] > 0);
        assertEquals("stage 2 unlocked", 0, records[1][0][0]);
        assertFalse("progress saved", game.noSaveData);
        assertEquals("the next stage is selected", 1, game.levelIndex);
    }
}
