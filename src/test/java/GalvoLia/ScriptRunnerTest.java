/*
 * Starts stage 1, plays its opening event through, then holds RIGHT until the current map reads
 * 102 or 30 seconds pass. After room 102's script finishes, exactly three units of kinds 161, 111
 * and 112 must stand strictly between x 0 and the room's right bound.
 */
package GalvoLia;

import static GalvoLia.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class ScriptRunnerTest {

    @Test(timeout = 300000)
    public void room102sScriptLeavesItsUnitsInsideTheRoom() throws Exception {
        startFirstStage();
        finishEvent(150000);
        TileMap map = game.world;
        // Walk right through room 101's open door; entering room 102 starts its script 10211.
        game.keyPressed(RIGHT);
        long end = System.currentTimeMillis() + 30000;
        while (((Integer) get(map, "currentMapId")).intValue() != 102 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        game.keyReleased(RIGHT);
        assertEquals(102, ((Integer) get(map, "currentMapId")).intValue());
        finishEvent(60000);
        int found = 0;
        // The scan stops at the first empty slot, so only units packed before it are counted.
        for (int i = 0; i < map.items.length && map.items[i] != null; i++) {
            int kind = map.items[i].kindId;
            if (kind == 161 || kind == 111 || kind == 112) {
                found++;
                int x = map.items[i].posX;
                assertTrue(kind + " at " + x + " stands inside the room", x > 0 && x < map.boundsRight);
            }
        }
        assertEquals("the script's three units", 3, found);
    }
}
