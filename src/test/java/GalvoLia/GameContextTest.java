/*
 * Plays stage 1 in real time through GameDriver's shared game and key helpers, using sleeps and
 * polling loops bounded by deadlines. The tests cover walking into a wall, killing an enemy with
 * normal attacks, the clash skill's damage after a skills-screen upgrade, and an enemy hitting the
 * hero.
 */
package GalvoLia;

import static GalvoLia.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class GameContextTest {

    /** Stage 1 started from the menus, its opening script played through. */
    static GameContext play() throws Exception {
        // The running game is reused when its private mode field, read by reflection, is 2;
        // otherwise stage 1 is started again.
        if (game == null || ((Integer) get(game, "mode")).intValue() != 2) {
            startFirstStage();
        }
        finishEvent(150000);
        return game.hero;
    }

    /** An enemy of stage 1 (unit 111 on sprite 10011) set down beside the hero, the world held still meanwhile. */
    static GameContext enemyBeside(GameContext hero, int dx) {
        game.pause();
        GameContext enemy = game.world.createUnit(111, 10011, 1011, hero.posX + dx, hero.posY, 2);
        // Enemies think and chase only while gameState is GAME_PLAY, so setting it lets the new
        // enemy act.
        game.gameState = GameMain.GAME_PLAY;
        return enemy;
    }

    @Test(timeout = 240000)
    public void heroWalksOnAKeyAndStopsAtAWall() throws Exception {
        GameContext hero = play();
        int start = hero.posX;
        game.keyPressed(LEFT);
        Thread.sleep(300);
        assertTrue("walks left", hero.posX < start);
        Thread.sleep(4000);
        int stopped = hero.posX;
        Thread.sleep(500);
        game.keyReleased(LEFT);
        // After 4 s of walking she has reached the wall, and 500 ms more with the key held must
        // not move her.
        assertEquals("held at the wall", stopped, hero.posX);
        assertTrue("at the room's left edge", stopped - hero.halfWidth < 20);
    }

    @Test(timeout = 240000)
    public void attacksLowerAnEnemysLifeAndKillIt() throws Exception {
        GameContext hero = play();
        hold(RIGHT, 60);
        int kills = game.enemiesKilled;
        GameContext enemy = enemyBeside(hero, 40);
        int full = enemy.life;
        int lowest = full;
        long end = System.currentTimeMillis() + 30000;
        while (enemy.active && System.currentTimeMillis() < end) {
            hold(OK, 60);
            Thread.sleep(60);
            // Life is sampled only while the enemy is up or dying, not after it has been released.
            if (enemy.alive || enemy.state == 7) {
                lowest = Math.min(lowest, enemy.life);
            }
        }
        assertTrue("life lowered by the hits", lowest < full);
        assertFalse("killed and released", enemy.active);
        assertTrue("counted", game.enemiesKilled > kills);
    }

    @Test(timeout = 240000)
    public void aSkillRaisedOnItsScreenHitsForTheDamageTheScreenShows() throws Exception {
        GameContext hero = play();
        game.upgradePoints = 1;
        // takeHit doubles damage for a critical or raging attacker; the assertion expects the
        // undoubled clash damage.
        game.critBase = 0;
        // Character menu, skills, the first row (key 9's skill): spend the point, then back to play.
        press(RIGHT_SOFT);
        press(DOWN);
        press(OK);
        waitScreen(24, 5000);
        press(OK);
        press(DOWN);
        press(OK);
        assertEquals("raised on the skills screen", 1, game.clashLevel);
        press(OK);
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
        hold(RIGHT, 60);
        GameContext enemy = enemyBeside(hero, 40);
        hero.mana = hero.stats.maxMana;
        int life = enemy.life;
        // Key code 57 is the 9 key, the clash skill (states 16 and 17).
        hold(57, 60);
        long end = System.currentTimeMillis() + 5000;
        // The loop stops at the first change of life, so a single hit is measured.
        while (enemy.life == life && System.currentTimeMillis() < end) {
            Thread.sleep(2);
        }
        assertEquals("the damage the screen shows", game.clashDamageBase + game.clashLevel * game.clashDamagePerLevel, life - enemy.life);
    }

    @Test(timeout = 240000)
    public void anEnemysHitLowersTheHerosLife() throws Exception {
        GameContext hero = play();
        int life = hero.life;
        // A fresh enemy's timer is 0, so think starts an attack at once when the hero is within
        // its attack's reach.
        enemyBeside(hero, 30);
        long end = System.currentTimeMillis() + 20000;
        while (hero.life >= life && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue("hit by the enemy", hero.life < life);
    }
}
