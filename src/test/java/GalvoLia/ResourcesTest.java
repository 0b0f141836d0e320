/*
 * Checks that the game's assets open under the emulator: every animation named in code or built
 * from the world's pack, door and portrait tables loads with at least one sequence, every listed
 * image decodes, the background MIDI starts, and each stage loads to its end on each of three
 * difficulties. Both tests boot to the title with the canvas loop stopped and then work on the
 * shared world directly.
 */
package GalvoLia;

import static GalvoLia.GameDriver.*;
import static org.junit.Assert.*;

import app.graphics.GameCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import org.junit.Test;

public class ResourcesTest {
    /** The animation and image names the code spells out; the packs and portraits come from its tables. */
    static final String ANIMATIONS = "g1 g2 menu anime anime1 logo quest main num lev exp combo share alert pick add guide scena screen map";
    static final String IMAGES = "add_rage add_shadow add_shadow2 add_upgrad alert anime1 anime2 anime_logo anime_word combo exp g_ask g_bg"
            + " g_icon g_last g_logo g_star guide half_01 half_02 half_03 half_10 half_11 half_12 half_13 half_14 half_15 half_16 lev"
            + " logo logo_word main main_head map menu menu_head menu_word mp10001 mp10002 mp10003 mp10004 mp10011 mp10021 mp10111"
            + " mp10121 mp10131 mp10501 mp10511 mp10521 mp10801 mp10811 mp10821 mp10831 mp12001 mp12011 mp12201 mp12202 mp12301"
            + " mp12302 num pick quest quest_word screen share-blade share-blood sun";

    @Test(timeout = 120000)
    public void everyResourceNameTheCodeBuildsOpens() throws Exception {
        bootStopped();
        TileMap map = game.world;
        Vector names = new Vector();
        String[] fixed = split(ANIMATIONS);
        for (int i = 0; i < fixed.length; i++) {
            names.addElement(fixed[i]);
        }
        for (int s = 0; s < map.unitPackIds.length; s++) {
            for (int i = 0; i < map.unitPackIds[s].length; i++) {
                // A pack id becomes a file name by the "mp" prefix, so id 10011 is read from
                // mp10011.anu.
                names.addElement("mp" + map.unitPackIds[s][i]);
            }
        }
        names.addElement("mp" + map.pickupPackIds[0]);
        int[] doors = (int[]) get(map, "doorPackIds");
        for (int i = 0; i < doors.length; i++) {
            names.addElement("mp" + doors[i]);
        }
        for (int i = 0; i < map.lines.length; i++) {
            // The number TileMap.indexOf gives plus one is padded to two digits, so 3 becomes
            // half_03 and 12 becomes half_12.
            int n = TileMap.indexOf(map.lines[i].portrait, map.portraitIds) + 1;
            names.addElement("half_" + (n < 10 ? "0" : "") + n);
        }
        for (int i = 0; i < names.size(); i++) {
            // Each name is joined to the asset directory and the .anu suffix; a file that fails to
            // load or holds no sequence ranges fails the test, and the assertion message carries
            // its name.
            GameCanvas data = GameCanvas.load(game.assetDir + names.elementAt(i) + ".anu", false, ImageLoader.getInstance());
            assertTrue(names.elementAt(i) + " has sequences", data.sequenceRanges.length > 0);
        }
        String[] images = split(IMAGES);
        for (int i = 0; i < images.length; i++) {
            assertNotNull(images[i], Image.createImage(game.assetDir + images[i] + ".png"));
        }

        // The MIDI is read as a class-path stream and taken through realize and prefetch before
        // start, the order of MMAPI player states; STARTED shows playback began.
        Player player = Manager.createPlayer(getClass().getResourceAsStream(game.assetDir + "back.mid"), "audio/midi");
        player.realize();
        player.prefetch();
        player.start();
        assertEquals(Player.STARTED, player.getState());
        player.close();
    }

    @Test(timeout = 120000)
    public void everyStageLoadsOnEveryDifficulty() throws Exception {
        bootStopped();
        TileMap map = game.world;
        for (int stage = 0; stage < map.stageMapIds.length; stage++) {
            for (int difficulty = 0; difficulty < 3; difficulty++) {
                // loadStage takes no arguments, so the stage and difficulty go in through these
                // fields before each load.
                game.levelIndex = stage;
                game.difficulty = difficulty;
                map.loadStage();
                String what = "stage " + (stage + 1) + " difficulty " + difficulty;
                assertEquals(what, 100, game.loadTarget);
                for (int m = 0; m < map.stageMapIds[stage].length; m++) {
                    assertNotNull(what + " map " + map.stageMapIds[stage][m], map.cellEntries[m]);
                }
                assertEquals(what, map.stageMapIds[stage][0], ((Integer) get(map, "currentMapId")).intValue());
                // Units are removed and the stage unloaded before the next pass, as leaving a
                // stage does, so each load starts from an emptied world.
                map.removeAllUnits();
                map.unloadStage();
            }
        }
    }

    /**
     * Each space ends a name and the end of the string ends the last one, which is why the loop
     * runs to i equal to the length: "g1 g2" gives "g1" at i 2, then "g2" at i 5.
     */
    static String[] split(String names) {
        Vector v = new Vector();
        int start = 0;
        for (int i = 0; i <= names.length(); i++) {
            if (i == names.length() || names.charAt(i) == ' ') {
                v.addElement(names.substring(start, i));
                start = i + 1;
            }
        }
        String[] out = new String[v.size()];
        v.copyInto(out);
        return out;
    }
}
