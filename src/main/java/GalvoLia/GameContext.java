package GalvoLia;

import app.graphics.GameCanvas;
import javax.microedition.lcdui.Graphics;

/**
 * The hero (kind 1) and the enemy units. Whoever sets state clears stateStarted, and the next step
 * enters the state: 1 idle, 2 walk, 3 and 4 hit, 5 knocked down, 6 getting up, 7 dead, 8 walk to
 * targetX/targetY, 11 attack, 15 tornado, 16 storm, 17 storm steps, 101 one scripted action.
 * Actions 0 to 6 of a pack play states 1 to 7, 7 more per level in packs holding several variants.
 * Attacks play MonsterDef.action; the hero's are 7 to 9 (normal steps), 10 (tornado), 11 (storm)
 * and comboSteps. Hit boxes are the type-15 event points of the current frame.
 */
public final class GameContext extends Actor {
	/** Handed to the hero by TileMap.publishState; nothing reads them. */
	public static MonsterDef[][] monsterDefSets = new MonsterDef[1][];
	public static MonsterDef[][] skillDefSets = new MonsterDef[1][];
	public MonsterDef[] monsterDefs, skillDefs;

	/** facing 1 right, 2 left; verticalDir 3 down, 4 up; moveDirection the last of the two used. */
	public int state, facing, verticalDir, moveDirection;
	/** Walk intent: 1 right, 2 left, 5 none; 3 down, 4 up, 6 none. */
	public int horizontalMove, verticalMove, targetX, targetY, knockbackDir;
	/**
	 * False makes the next step call enter for state; true makes it call tick.
	 */
	public boolean stateStarted;
	/**
	 * waitMode 1 means a script waits on this unit; finish clears it and sets game.eventDone.
	 */
	public int life, mana, level, portraitIndex, waitMode, prevState, scriptAction;
	public int speedX, speedY, timingShort, timingMedium, timingLong;
	public boolean fireReleased, comboLocked, raging, critical, pending, alerted, needsRefresh, effectVisible;
	public int currentCombo, queuedCombo, comboStep, comboTurn;
	/**
	 * Actions of the four storm steps of state 17, played in this order.
	 */
	public int[] comboSteps = {12, 13, 14, 15};
	public GameContext attacker;
	/** def is the unitDefs row; stats the unit's own copy, with the hero's maxima from GameMain. */
	public PartFrame def, stats;
	public Route route;
	public FrameSprite sprite, effectSprite;
	private GameMain game;
	private GameCanvas pack;
	private MonsterDef part;
	/**
	 * timer counts down by elapsed every step and may go below zero; enemies attack only once it
	 * is at or below 0.
	 */
	private int timer, lastFrame, decay;
	/**
	 * Set by the first landed box of an enemy attack and cleared when state 11 is entered, so one
	 * attack hits at most once.
	 */
	private boolean struck;

	public GameContext(GameMain game, TileMap world) {
		super(world);
		this.game = game;
	}

	/**
	 * Places unitDefs[defIndex] at the foot point x, y, drawn from unitPacks[spriteIndex], idle
	 * and at full life. level and portraitIndex are set by the caller first.
	 */
	public final void setup(int defIndex, int spriteIndex, int x, int y) {
		this.def = this.world.unitDefs[defIndex];
		this.stats = new PartFrame(this.def);
		this.kindId = this.def.kind;
		this.init(null, x, y, 0, 0, 0, 1000, 0);
		this.halfWidth = this.world.unitHalfWidth;
		this.halfHeight = this.world.unitHalfHeight;
		this.hitHeight = this.world.unitHitHeight;
		this.pack = this.world.unitPacks[spriteIndex];
		this.sprite = new FrameSprite(this.pack, 0, 0);
		// The effect sprite outlives a repeated setup; only release drops it.
		if (this.effectSprite == null)
			this.effectSprite = new FrameSprite(this.game.addImage, 0, 0);
		this.effectVisible = false;
		this.facing = 1;
		this.verticalDir = 3;
		this.moveDirection = 1;
		this.horizontalMove = 5;
		this.verticalMove = 6;
		this.attacker = null;
		this.pending = true;
		this.alerted = false;
		this.waitMode = 0;
		this.timer = 0;
		// Speeds and timings are divided by the same integer, so they truncate: heroSpeedX 9 with
		// divisor 2 gives 4.
		int div = this.game.speedDivisor;
		if (this.isHero()) {
			this.world.publishState();
			this.mana = this.stats.maxMana;
			this.speedX = this.world.heroSpeedX / div;
			this.speedY = this.world.heroSpeedY / div;
			this.steering = true;
		} else {
			// Picks one attack at random; parts must hold at least one entry.
			this.part = this.stats.parts[DrawUtil.randomInt(1, this.stats.parts.length) - 1];
			// An enemy is set down facing the hero; callers with a look direction turn it after
			this.facing = this.world.hero.posX < x ? 2 : 1;
			this.moveDirection = this.facing;
			this.mana = 0;
			this.raging = false;
			this.speedX = this.world.enemySpeedX / div;
			this.speedY = this.world.enemySpeedY / div;
			this.steering = false;
		}
		this.life = this.stats.maxLife;
		this.timingShort = this.world.timingShort / div;
		this.timingMedium = this.world.timingMedium / div;
		this.timingLong = this.world.timingLong / div;
		this.sprite.sprite.speedDivisor = div;
		// State 1 with stateStarted false makes the first step enter idle.
		this.state = 1;
		this.stateStarted = false;
	}

	/** Restarts the body animation on the given action and frame. */
	public final void setAction(int action, int frame) {
		// Unlike play, this leaves lastFrame alone.
		this.sprite.setAction(action, true, this.facing != 2);
		this.sprite.sprite.setLoopTarget(0);
		this.sprite.sprite.setFrame(frame);
	}

	/** Animation only, for the hero while a hit-stop pauses the world. */
	public final void update(long elapsed) {
		// Neither the timer nor the state machine advance here.
		this.sprite.loadState();
		if (this.effectVisible)
			this.effectSprite.loadState();
	}

	public final void release() {
		this.sprite = null;
		this.effectSprite = null;
		this.effectVisible = false;
		this.attacker = null;
		this.deactivate();
	}

	public final void draw(Graphics g, int camX, int camY) {
		int x = this.posX - camX + this.world.screenOffsetX;
		int y = this.posY - camY + this.world.screenOffsetY;
		this.sprite.draw(g, x, y);
		if (this.effectVisible)
			this.effectSprite.draw(g, x, y);
	}

	public final void step(long elapsed) {
		this.timer -= elapsed;
		this.sprite.loadState();
		if (this.effectVisible) {
			this.effectSprite.loadState();
			// The effect hides after it has played through once.
			if (this.effectSprite.sprite.loops > 0)
				this.effectVisible = false;
		}
		if (!this.stateStarted) {
			this.stateStarted = true;
			this.enter();
		} else
			this.tick();
		// Rage drains one point a tick in play, half as fast while raging
		if (this.isHero()) {
			if (this.mana > 0 && this.game.gameState == GameMain.GAME_PLAY && (!this.raging || (++this.decay & 1) == 0))
				this.mana--;
			this.game.updateSkillIcons();
		}
		super.step(elapsed);
	}

	private void enter() {
		// -1 matches no frame, so boxes on the first frame of the new action are tested.
		this.lastFrame = -1;
		switch (this.state) {
		case 1:
			this.setVelocity(0, 0);
			this.play(this.level * 7, false);
			// Reaching idle releases a script that waits on this unit.
			this.finish();
			break;
		case 2:
			this.play(this.level * 7 + 1, false);
			break;
		case 3:
		case 4:
		case 5:
			this.takeHit();
			// takeHit sets state 7 at zero life; entering again plays the death instead of the
			// hit.
			if (this.state == 7) {
				this.enter();
				return;
			}
			// State 3 plays action +2, 4 plays +3, 5 plays +4; at level 1 a knock-down plays 7 + 4
			// = 11.
			this.play(this.level * 7 + this.state - 1, false);
			break;
		case 6:
			this.setVelocity(0, 0);
			this.alive = true;
			this.play(this.level * 7 + 5, false);
			break;
		case 7:
			this.setVelocity(0, 0);
			this.alive = false;
			// Held (loop target -1), so the death stays on its last frame.
			this.play(this.level * 7 + 6, true);
			break;
		case 8:
			// Lane spawns set only horizontalMove or verticalMove, not the facings
			if (this.horizontalMove == 1 || this.horizontalMove == 2)
				this.facing = this.horizontalMove;
			if (this.verticalMove == 3 || this.verticalMove == 4)
				this.verticalDir = this.verticalMove;
			this.play(this.level * 7 + 1, false);
			break;
		case 11:
			this.setVelocity(0, 0);
			if (this.isHero()) {
				this.currentCombo = 0;
				this.queuedCombo = 0;
				this.play(7, false);
			} else {
				this.struck = false;
				// An enemy turns to the hero at the start of every attack.
				this.facing = this.world.hero.posX < this.posX ? 2 : 1;
				this.moveDirection = this.facing;
				this.play(this.part.action, false);
			}
			break;
		case 15:
			this.setVelocity(0, 0);
			this.play(10, false);
			break;
		case 16:
			this.setVelocity(0, 0);
			this.play(11, false);
			break;
		case 17:
			this.setVelocity(0, 0);
			this.comboStep = 0;
			this.comboTurn = 0;
			this.play(this.comboSteps[0], false);
			break;
		case 101:
			this.setVelocity(0, 0);
			this.play(this.scriptAction, false);
			break;
		// Any unlisted state acts as idle.
		default:
			this.setVelocity(0, 0);
			this.play(this.level * 7, false);
			this.finish();
		}
	}

	private void tick() {
		// The action has played through at least once.
		boolean ended = this.sprite.sprite.loops > 0;
		int frame = this.sprite.sprite.getFrame();
		// Hit boxes are tested once per frame that carries them
		boolean boxes = frame != this.lastFrame && this.sprite.sprite.countEvents() > 0;
		this.lastFrame = frame;
		switch (this.state) {
		case 1:
			this.setVelocity(0, 0);
			this.sprite.setAction(this.level * 7, false, this.facing != 2);
			if (!this.isHero())
				this.think();
			break;
		case 2:
			// When chase returns false it has already changed the state.
			if (!this.isHero() && !this.chase())
				break;
			// Intents 5 and 6 give no speed on their axis.
			this.setVelocity(this.horizontalMove == 1 ? this.speedX : (this.horizontalMove == 2 ? -this.speedX : 0), this.verticalMove == 3 ? this.speedY : (this.verticalMove == 4 ? -this.speedY : 0));
			this.sprite.setAction(this.level * 7 + 1, false, this.facing != 2);
			break;
		case 3:
		case 4:
		case 6:
			if (ended) {
				// After a hit or getting up, an enemy waits timingShort before it may attack.
				this.timer = this.timingShort;
				this.change(1);
			}
			break;
		case 5:
			if (ended)
				this.change(6);
			break;
		case 7:
			int a = this.sprite.sprite.getSequence();
			// sequenceRanges holds start and end of sequence a at 2a and 2a+1; with 10 and 15 the
			// death ends at frame 5.
			if (frame >= this.pack.sequenceRanges[a << 1 | 1] - this.pack.sequenceRanges[a << 1]) {
				// Scripted deaths keep their life and stay down; bread gets the hero up again
				if (this.life > 0) {
					if (this.isHero())
						this.change(6);
					else
						this.finish();
				} else if (!this.isHero()) {
					this.game.enemiesKilled++;
					this.finish();
					this.world.onEnemyKilled(this);
				}
			}
			break;
		case 8:
			int dx = this.targetX - this.posX;
			int dy = this.targetY - this.posY;
			if (dx == 0 && dy == 0) {
				this.change(1);
				break;
			}
			// dx * 10 is capped at the speed, so only within speedX / 10 of the target does the
			// step shrink: speedX 30 and dx 2 give 20.
			this.setVelocity(Math.max(-this.speedX, Math.min(this.speedX, dx * 10)), Math.max(-this.speedY, Math.min(this.speedY, dy * 10)));
			this.sprite.setAction(this.level * 7 + 1, false, this.facing != 2);
			break;
		case 11:
			if (!this.isHero()) {
				if (ended) {
					this.timer = this.timingLong;
					// Each finished attack draws the next one and waits timingLong.
					this.part = this.stats.parts[DrawUtil.randomInt(1, this.stats.parts.length) - 1];
					this.change(1);
				} else if (boxes && !this.struck)
					this.strikeHero();
			} else if (ended) {
				// A press after a release queues the next step; the last step locks the queue
				if (this.queuedCombo > this.currentCombo && this.currentCombo < 2) {
					this.currentCombo++;
					this.fireReleased = false;
					// The third step locks the queue; steps play actions 8 and 9.
					this.comboLocked = this.currentCombo == 2;
					this.play(7 + this.currentCombo, false);
				} else
					this.change(1);
			} else if (boxes)
				this.world.attackInRange(this, 30);
			break;
		case 15:
		case 16:
			if (ended)
				this.change(this.state == 16 ? 17 : 1);
			else if (boxes)
				this.world.attackInRect(this, this.game.playerLevel, 0);
			break;
		case 17:
			if (ended) {
				// After the last of the four steps the hero returns to idle.
				if (++this.comboStep >= this.comboSteps.length)
					this.change(1);
				else {
					// A turn asked for during a step applies from the next one
					if (this.comboTurn != 0)
						this.facing = this.comboTurn;
					this.comboTurn = 0;
					this.play(this.comboSteps[this.comboStep], false);
				}
			} else if (boxes)
				this.world.attackInRect(this, this.game.playerLevel, 0);
			break;
		case 101:
			if (ended)
				this.change(this.prevState);
			break;
		}
	}

	/** Enters s at once; a unit a script waits on reports the end of what it was doing. */
	private void change(int s) {
		// finish runs before the state changes; enter runs now rather than on the next step.
		this.finish();
		this.state = s;
		this.stateStarted = true;
		this.enter();
	}

	private void finish() {
		if (this.waitMode == 1) {
			this.waitMode = 0;
			this.game.eventDone = true;
		}
	}

	private void play(int action, boolean hold) {
		this.sprite.setAction(action, true, this.facing != 2);
		this.sprite.sprite.setLoopTarget(hold ? -1 : 0);
		this.lastFrame = -1;
	}

	/**
	 * Enemy idle: waits until alerted, struck or the hero comes near, then attacks when the hero is
	 * within reach of its attack and the pause is over, or walks up to her.
	 */
	private void think() {
		GameContext hero = this.world.hero;
		int dx = hero.posX - this.posX;
		int dy = hero.posY - this.posY;
		// Outside play or with the hero dead, enemies wait; an unalerted one only wakes within 160
		// by 120 of her.
		if (this.game.gameState != GameMain.GAME_PLAY || hero.state == 7 || this.pending && !this.alerted && (Math.abs(dx) > 160 || Math.abs(dy) > 120))
			return;
		// Once woken an enemy no longer checks the wake distance.
		this.pending = false;
		if (Math.abs(dx) > this.part.rangeX || Math.abs(dy) > this.part.rangeY)
			this.change(2);
		else if (this.timer <= 0)
			this.change(11);
	}

	/** Enemy walk: sets the walk intent towards the hero; false once it stops. */
	private boolean chase() {
		GameContext hero = this.world.hero;
		int dx = hero.posX - this.posX;
		int dy = hero.posY - this.posY;
		// Within rangeX the intent is 5: with rangeX 40, dx 50 gives 1 and dx 30 gives 5.
		this.horizontalMove = dx > this.part.rangeX ? 1 : (dx < -this.part.rangeX ? 2 : 5);
		this.verticalMove = dy > this.part.rangeY ? 3 : (dy < -this.part.rangeY ? 4 : 6);
		// Standing still for any reason waits timingMedium in idle.
		if (this.game.gameState != GameMain.GAME_PLAY || hero.state == 7 || this.horizontalMove == 5 && this.verticalMove == 6) {
			this.timer = this.timingMedium;
			this.change(1);
			return false;
		}
		this.facing = dx < 0 ? 2 : 1;
		this.moveDirection = this.facing;
		return true;
	}

	/** Enemy attack frame: the first box that overlaps the hero hits her, as TileMap's helpers do. */
	private void strikeHero() {
		GameContext hero = this.world.hero;
		// The hero cannot be hit in states 5 to 8 or 15 to 17, nor outside the attack's depth
		// reach.
		if (hero.state >= 5 && hero.state <= 8 || hero.state >= 15 && hero.state <= 17 || Math.abs(hero.posY - this.posY) > this.part.rangeY)
			return;
		int n = this.sprite.sprite.countEvents();
		for (int j = 0; j < n; j++) {
			int[] box = this.sprite.sprite.getEventPoint(j);
			if (hero.overlapsRect(this.posX + box[0], this.posY + box[1], box[2], box[3])) {
				// Tag 3 knocks her down; tag 2, or a hero already in state 4, gives state 4; else
				// state 3.
				if (this.sprite.hitTag == 3)
					hero.state = 5;
				else if (this.sprite.hitTag == 2 || hero.state == 4)
					hero.state = 4;
				else
					hero.state = 3;
				// The hero's next step enters the hit state and runs takeHit there.
				hero.stateStarted = false;
				hero.setVelocity(0, 0);
				hero.attacker = this;
				this.struck = true;
				return;
			}
		}
	}

	/**
	 * Applies the hit the attacker landed: damage, rage for the hero, a push away from the attacker,
	 * the enemy bar and hit-stop. At zero life the unit goes to state 7.
	 */
	private void takeHit() {
		GameContext by = this.attacker;
		if (by == null)
			return;
		// Cleared first so each hit is applied once; with no attacker only the hit action plays.
		this.attacker = null;
		int damage;
		if (by.isHero()) {
			// Key 7 (state 15) is the shock skill, key 9 (states 16 and 17) the clash skill
			if (by.state == 15)
				damage = game.shockDamageBase + game.shockLevel * game.shockDamagePerLevel;
			else if (by.state == 16 || by.state == 17)
				damage = game.clashDamageBase + game.clashLevel * game.clashDamagePerLevel;
			else
				damage = game.attackBase + game.playerLevel * game.attackPerLevel;
			by.gainMana();
		} else {
			// Enemy damage is power times the difficulty multiplier.
			damage = by.part.power * game.difficultyMultipliers[game.difficulty];
			this.gainMana();
		}
		// Critical and rage each double: power 10 with both deals 40.
		if (by.critical)
			damage <<= 1;
		if (by.raging)
			damage <<= 1;
		this.life -= damage;
		if (this.life < 0)
			this.life = 0;
		int away = by.posX < this.posX ? 1 : -1;
		// Pushed away, the unit faces back towards its attacker.
		this.facing = away > 0 ? 2 : 1;
		this.moveDirection = this.facing;
		// A state-3 hit pushes at half speed; knockbackDir 2 or 4 lifts by half speedY, 3 lowers.
		this.setVelocity(this.state == 3 ? away * this.speedX / 2 : away * this.speedX, this.knockbackDir == 2 || this.knockbackDir == 4 ? -this.speedY / 2 : (this.knockbackDir == 3 ? this.speedY / 2 : 0));
		if (by.isHero()) {
			game.showBar = true;
			game.barValue = this.life;
			game.barMax = this.stats.maxLife;
			// Bar level: 3 elite, 2 strong, otherwise 1.
			game.barLevel = this.isEnemyElite() ? 3 : (this.isEnemyStrong() ? 2 : 1);
			game.barName = this.def.label;
			game.barIconOffset = this.portraitIndex;
			// After a kill the bar goes 2 s later
			game.barClosing = this.life == 0;
			game.barCloseStart = System.currentTimeMillis();
			// An elite's death gives a 500 ms slow hit-stop; a critical hit 100 ms.
			if (this.life == 0 && this.isEnemyElite())
				this.hitStop(500, true);
			else if (by.critical)
				this.hitStop(100, false);
		}
		if (this.life == 0)
			this.state = 7;
	}

	/** Hitting and being hit both raise the hero's rage, twice as much while raging. */
	private void gainMana() {
		// +20, or +40 while raging, capped at maxMana.
		this.mana += this.raging ? 40 : 20;
		if (this.mana > this.stats.maxMana)
			this.mana = this.stats.maxMana;
	}

	private void hitStop(int duration, boolean slow) {
		// A running hit-stop is neither extended nor replaced.
		if (this.game.hitStopActive)
			return;
		this.game.hitStopActive = true;
		this.game.hitStopStart = System.currentTimeMillis();
		this.game.hitStopDuration = duration;
		this.game.hitStopUpdateHero = slow;
		this.game.slowAfterHitStop = slow;
		this.game.pause();
	}
}
