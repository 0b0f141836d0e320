package GalvoLia;

import static GalvoLia.GameDriver.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;

public class TileMapTest {
    static TileMap map;

    /** Boots, stops the canvas loop, and loads a stage the way the loader does; the test drives the world. */
    static TileMap stage(int level) throws Exception {
        // Only the first call boots; later calls clear the previous stage first.
        if (map == null) {
            bootStopped();
        } else {
            // as leaving a stage does
            map.removeAllUnits();
            map.unloadStage();
        }
        game.levelIndex = level;
        game.difficulty = 0;
        game.world.loadStage();
        assertEquals("the load ran to its end", 100, game.loadTarget);
        map = game.world;
        // One world update before the test looks at the stage.
        map.update(50);
        return map;
    }

    /** Plays the hero's action on to its second frame, which holds the hit boxes and their tag. */
    static void strikeFrame(GameContext unit, int action, boolean facingRight) throws Exception {
        unit.sprite.setAction(action, true, facingRight);
        Thread.sleep(150);
        // The sleep lets the action reach its second frame before its state is read.
        unit.sprite.loadState();
    }

    static int currentMap() throws Exception {
        return ((Integer) get(map, "currentMapId")).intValue();
    }

    static Pickup doorTo(int target) throws Exception {
        for (Actor a = ((Renderer) get(map, "pickups")).first(); a != null; a = a.getPrev()) {
            Pickup p = (Pickup) a;
            // An open gate shows frame baseFrame*2+1 and a shut one baseFrame*2. Target 0 accepts
            // any open gate.
            if (p.isGate() && p.currentFrame == (p.baseFrame << 1) + 1 && (target == 0 || p.link.targetMap == target)) {
                return p;
            }
        }
        return null;
    }

    /** The hero steps onto the door's exit box; the next update sets out the room entered. */
    static void goThrough(Pickup door) {
        GameContext hero = map.hero;
        int[] box = door.sprite.sprite.getEventPoint(0);
        // The centre of the exit box, clamped so the hero stays inside the room. With boundsRight
        // 480 and halfWidth 12, x stays within 13..467.
        int x = Math.max(hero.halfWidth + 1, Math.min(map.boundsRight - hero.halfWidth - 1, door.posX + box[0] + box[2] / 2));
        int y = Math.max(hero.halfHeight + 1, Math.min(map.boundsBottom - 1, door.posY + box[1] + box[3] / 2));
        hero.setPosition(x, y);
        // The check covers a box 2*halfWidth wide and halfHeight high from the hero's top-left;
        // its result is not used.
        map.isBlocked(hero, x - hero.halfWidth, y - hero.halfHeight, hero.halfWidth << 1, hero.halfHeight);
        map.update(50);
    }

    @Test(timeout = 120000)
    public void aStageIsReadAndItsRoomsLinkThroughTheirDoors() throws Exception {
        stage(0);
        assertEquals("the hero starts in the stage's first room", 101, currentMap());
        assertEquals("its size read from the map file", 480, map.boundsRight);
        int[] rooms = map.stageMapIds[0];
        int[][] pairs = (int[][]) get(map, "linkPairs");
        // Every room is reached from the first one through the linked door pairs (room * 100 + slot).
        Set<Integer> reached = new HashSet<Integer>();
        reached.add(rooms[0]);
        // rooms.length passes are enough for reach to spread along any chain of pairs, in whatever
        // order the pairs are listed.
        for (int pass = 0; pass < rooms.length; pass++) {
            for (int k = 0; k < pairs.length; k++) {
                // 10102 / 100 gives room 101.
                if (reached.contains(pairs[k][0] / 100) || reached.contains(pairs[k][1] / 100)) {
                    reached.add(pairs[k][0] / 100);
                    reached.add(pairs[k][1] / 100);
                }
                assertEquals("lane 2k leads to the pair's second room", pairs[k][1] / 100, map.lanes[2 * k].targetMap);
                assertEquals("lane 2k+1 leads back", pairs[k][0] / 100, map.lanes[2 * k + 1].targetMap);
            }
        }
        assertEquals(rooms.length, reached.size());

        Pickup door = doorTo(0);
        assertNotNull("the first room has an open door", door);
        int target = door.link.targetMap;
        goThrough(door);
        assertEquals("through the door into the linked room", target, currentMap());
        Pickup back = doorTo(101);
        assertNotNull("whose linked door leads back", back);
        // Within 60 px of the door it came back through, and clear of the left edge.
        assertTrue("the hero arrives beside it, inside the room", Math.abs(map.hero.posX - back.posX) <= 60 && map.hero.posX > map.hero.halfWidth);
    }

    @Test(timeout = 120000)
    public void attacksHitOnlyWhatTheirBoxesReach() throws Exception {
        stage(0);
        GameContext hero = map.hero;
        hero.setPosition(200, 250);
        GameContext enemy = map.createUnit(111, 10011, 1011, 240, 250, 2);
        // 40 px lower than the hero: in front of him, but outside his depth band.
        GameContext below = map.createUnit(111, 10011, 1011, 240, 290, 2);
        map.sortUnitsByDepth();
        // Normal attack, action 7: a tag-1 box 70 wide in front of the foot point.
        strikeFrame(hero, 7, false);
        map.attackInRange(hero, 30);
        // State 1 means untouched.
        assertEquals("facing away: no hit", 1, enemy.state);
        strikeFrame(hero, 7, true);
        game.greenGems = 95;
        map.attackInRange(hero, 30);
        assertEquals("hit: light hit state", 3, enemy.state);
        assertSame(hero, enemy.attacker);
        assertEquals("outside the depth band", 1, below.state);
        assertTrue("crit rate critBase + green gems = 100", hero.critical);

        // Skill box, action 12: 100 wide; a unit 20 px beyond it is reached only once the box grows.
        GameContext far = map.createUnit(111, 10011, 1011, 320, 250, 2);
        map.sortUnitsByDepth();
        strikeFrame(hero, 12, true);
        map.attackInRect(hero, 0, 0);
        assertEquals(1, far.state);
        // Grown by 10, the box reaches the unit at 320.
        map.attackInRect(hero, 10, 0);
        assertEquals(3, far.state);
    }

    @Test(timeout = 120000)
    public void gatesShutAndOpenWhateverPickupsLieBetween() throws Exception {
        stage(0);
        Pickup door = doorTo(0);
        // A kill leaves its experience drop newest in the pickup list.
        map.onEnemyKilled(map.createUnit(111, 10011, 1011, 200, 250, 2));
        // The drop lying between the gates in the list must not stop them from shutting or
        // opening.
        map.shutGates();
        assertEquals("shut", door.baseFrame * 2, door.currentFrame);
        map.openGates();
        assertEquals("open again", door.baseFrame * 2 + 1, door.currentFrame);
    }

    @Test(timeout = 120000)
    public void theStage2ElitesDeathDropsGemsThatCountWhenPickedUp() throws Exception {
        // Index 1 is stage 2.
        stage(1);
        int red = game.redGems, green = game.greenGems;
        map.onEnemyKilled(map.createUnit(283, 10821, 2041, 240, 250, 2));
        // On the first difficulty, two of each gem kind: 8 and 9 are red, 10 is green.
        List<Pickup> gems = new ArrayList<Pickup>();
        for (Actor a = ((Renderer) get(map, "pickups")).first(); a != null; a = a.getPrev()) {
            if (((Pickup) a).kindCode >= 8 && ((Pickup) a).kindCode <= 10) {
                gems.add((Pickup) a);
            }
        }
        // Six: two each of kinds 8, 9 and 10.
        assertEquals("dropped", 6, gems.size());
        for (Pickup gem : gems) {
            // Standing on a gem for one update picks it up.
            map.hero.setPosition(gem.posX, gem.posY);
            map.update(50);
        }
        // Kinds 8 and 9, two each.
        assertEquals("red gems picked up", red + 4, game.redGems);
        assertEquals("green gems picked up", green + 2, game.greenGems);
    }
}
