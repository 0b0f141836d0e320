/*
 * Runs one map pickup per instance through spawn, step and draw. spawn sets the kind and art pack
 * and either a drop table or a lane link, then init places the pickup with no gravity. step first
 * moves the pickup and loads its animation state. A collectible on frame 1 bursts into its drop
 * table's items once its animation loops. Later-frame collectibles drift toward a nearby hero, and
 * when a sprite event box touches the hero they apply their kindCode effect, post a message and
 * release themselves.
 */
package GalvoLia;

import javax.microedition.lcdui.Graphics;

/**
 * A pickup on the map: collectibles either burst into other pickups or are picked up; gates use
 * the door art and a room link.
 */
public final class Pickup extends Actor {
	public FrameSprite sprite;
	public Item spawnTable;
	public AnimData link;
	public int baseFrame, currentFrame, kindCode, imageIndex, itemValue;
	private int dataIndex, animMode, rangeX, rangeY, chaseSpeedX, chaseSpeedY, state;
	private GameMain game;

	public Pickup(GameMain game, TileMap world) {
		super(world);
		// The chase window is 80 by 40 units around the hero; speeds are in tenths per tick, so 38
		// and 20 give 3.8 and 2 units per tick.
		this.rangeX = 80;
		this.rangeY = 40;
		this.chaseSpeedX = 38;
		this.chaseSpeedY = 20;
		this.game = game;
	}
	
	/**
	 * For collectibles the caller must set currentFrame first, since it becomes the starting
	 * action; a negative dataIndex leaves no drop table, which is how spawned items are made.
	 * Gates compute their frame as baseFrame * 2 + 1, so baseFrame 3 gives 7, the value step later
	 * compares against.
	 */
	public final void spawn(int id, int dataIndex, int imageIndex, int posX, int posY) {
		this.kindId = id;
		this.spawnTable = null;
		this.link = null;
		this.dataIndex = dataIndex;
		this.imageIndex = imageIndex;
		if(this.isCollectible()) {
			this.sprite = new FrameSprite(this.world.pickupPacks[this.imageIndex], this.currentFrame, 0);
			if(this.dataIndex < 0)
				this.spawnTable = null;
			else
				this.spawnTable = this.world.dropDefs[this.dataIndex];
		} else if(this.isGate()) {
			this.currentFrame = (this.baseFrame << 1) + 1;
			this.sprite = new FrameSprite(this.world.doorPacks[this.imageIndex], this.currentFrame, 0);
			this.link = this.world.lanes[this.dataIndex];
		}
		this.state = this.animMode = 1;
		// Gravity 0 and a limit of 1000 tenths, so a pickup never accelerates and its chase speeds
		// are never clamped.
		this.init(null, posX, posY, 0, 0, 0, 1000, 0);
	}
	
	public final void step(long elapsed) {
		super.step(elapsed);
		// Must run before reading sprite.loops and the hit boxes, which come from the state just
		// loaded.
		this.sprite.loadState();
		int boxIndex;
		// Frame 1 marks a container, which waits until its animation has played through once.
		if(this.isCollectible() && this.currentFrame == 1) {
			if(this.sprite.sprite.loops > 0) {
				for(int spawnIndex = 0; spawnIndex < this.spawnTable.count; ++spawnIndex) {
					int spawnGrid = TileMap.indexOf(this.spawnTable.imageIds[spawnIndex], this.world.pickupPackIds);
					Pickup effect = this.world.acquirePickup();
					// Drop tables store frames one above the pickup's own frame, so an entry of 3
					// gives currentFrame 2, a collectible item, while an entry of 2 would give
					// another container.
					effect.currentFrame = this.spawnTable.frameIndexes[spawnIndex] - 1;
					effect.kindCode = this.spawnTable.kindCodes[spawnIndex];
					effect.itemValue = this.spawnTable.itemValues[spawnIndex];
					// Each spawned item lands within half of dropScatterWidth horizontally and half of
					// dropScatterHeight vertically around the container.
					effect.spawn(this.spawnTable.kind, -1, spawnGrid, DrawUtil.randomInt(this.posX - this.world.dropScatterWidth / 2, this.posX + this.world.dropScatterWidth / 2), DrawUtil.randomInt(this.posY - this.world.dropScatterHeight / 2, this.posY + this.world.dropScatterHeight / 2));
					this.world.addUnit(effect);
				}
				// Sorting once after all spawns restores depth order with the new units included.
				this.world.sortUnitsByDepth();
				this.world.releasePickup(this);
			}
		} 
		// Gates qualify only on the frame spawn gave them; for gates and bonus kinds, a touching
		// box just ends the step with no effect.
		if(this.isCollectible() && this.currentFrame > 1 || this.isGate() && this.currentFrame == (this.baseFrame << 1) + 1 || this.isBonusC()) {
			if(this.isCollectible() && this.currentFrame > 1) {
				int chaseVelX;
				int chaseVelY;
				// Example: a pickup 50 units left of the hero gets chase X +38, and chase Y 0 when
				// its posY lies within the hero's halfHeight; outside the window it stops.
				if(Math.abs(this.posX - this.world.hero.posX) < this.rangeX && Math.abs(this.posY - this.world.hero.posY) < this.rangeY) {
					chaseVelY = chaseVelX = 0;
					if(this.posX < this.world.hero.posX - this.world.hero.halfWidth)
						chaseVelX = this.chaseSpeedX;
					else if(this.posX > this.world.hero.posX + this.world.hero.halfWidth)
						chaseVelX = -this.chaseSpeedX;

					if(this.posY < this.world.hero.posY - this.world.hero.halfHeight)
						chaseVelY = this.chaseSpeedY;
					else if(this.posY > this.world.hero.posY + this.world.hero.halfHeight)
						chaseVelY = -this.chaseSpeedY;

					this.setVelocity(chaseVelX, chaseVelY);
				} else
					this.setVelocity(0, 0);
			}
			// Event points are boxes relative to the pickup's position, given as offset X, offset
			// Y, width and height; the first one that overlaps the hero ends the step.
			int boxCount = this.sprite.sprite.countEvents();
			for(boxIndex = 0; boxIndex < boxCount; ++boxIndex) {
				int[] box = this.sprite.sprite.getEventPoint(boxIndex);
				if(this.world.hero.overlapsRectTall(this.posX + box[0], this.posY + box[1], box[2], box[3])) {
					if(this.isCollectible()) {
						switch(this.kindCode) {
						case 1:
							// Potion counts stop at 99; cases 2 and 5 add half the maximum,
							// integer-divided, and cap at it, while cases 3 and 6 fill it.
							game.hpPotions++;
							if(game.hpPotions > 99)
								game.hpPotions = 99;
							this.world.hero.effectVisible = true;
							this.world.hero.effectSprite.setAction(0, true, true);
							game.messageQueue[game.messageTail] = game.pickupMessages[0];
							break;
						case 2:
							this.world.hero.life += this.world.hero.stats.maxLife / 2;
							if(this.world.hero.life > this.world.hero.stats.maxLife)
								this.world.hero.life = this.world.hero.stats.maxLife;
							this.world.hero.effectVisible = true;
							this.world.hero.effectSprite.setAction(1, true, true);
							game.messageQueue[game.messageTail] = game.pickupMessages[1];
							break;
						case 3:
							this.world.hero.life = this.world.hero.stats.maxLife;
							this.world.hero.effectVisible = true;
							this.world.hero.effectSprite.setAction(1, true, true);
							game.messageQueue[game.messageTail] = game.pickupMessages[2];
							break;
						case 4:
							game.mpPotions++;
							if(game.mpPotions > 99)
								game.mpPotions = 99;
							this.world.hero.effectVisible = true;
							this.world.hero.effectSprite.setAction(0, true, true);
							game.messageQueue[game.messageTail] = game.pickupMessages[3];
							break;
						case 5:
							this.world.hero.mana += this.world.hero.stats.maxMana / 2;
							if(this.world.hero.mana > this.world.hero.stats.maxMana)
								this.world.hero.mana = this.world.hero.stats.maxMana;
							this.world.hero.effectVisible = true;
							this.world.hero.effectSprite.setAction(2, true, true);
							game.messageQueue[game.messageTail] = game.pickupMessages[4];
							break;
						case 6:
							this.world.hero.mana = this.world.hero.stats.maxMana;
							this.world.hero.effectVisible = true;
							this.world.hero.effectSprite.setAction(2, true, true);
							game.messageQueue[game.messageTail] = game.pickupMessages[5];
							break;
						case 7:
							game.rageDuration += 30000L;
							game.rageRemaining += 30000L;
							this.world.hero.raging = true;
							this.world.hero.effectVisible = true;
							this.world.hero.effectSprite.setAction(0, true, true);
							game.messageQueue[game.messageTail] = game.pickupMessages[6];
							break;
						case 8: {
							game.redGems++;
							// The item value names a boss kind; its row in bossGemsLeft counts the
							// gems left, red in column 0 and green in column 2, and never goes
							// below zero.
							int bossIndex = TileMap.indexOf(this.itemValue, game.bossKinds);
							if(game.bossGemsLeft[bossIndex][0] > 0)
								game.bossGemsLeft[bossIndex][0]--;
							this.world.publishState();
							this.world.hero.effectVisible = true;
							this.world.hero.effectSprite.setAction(0, true, true);
							game.messageQueue[game.messageTail] = game.pickupMessages[7];
							break;
						}
						case 9: {
							game.redGems++;
							int bossIndex = TileMap.indexOf(this.itemValue, game.bossKinds);
							if(game.bossGemsLeft[bossIndex][0] > 0)
								game.bossGemsLeft[bossIndex][0]--;
							this.world.publishState();
							this.world.hero.effectVisible = true;
							this.world.hero.effectSprite.setAction(0, true, true);
							game.messageQueue[game.messageTail] = game.pickupMessages[7];
							break;
						}
						case 10: {
							game.greenGems++;
							int bossIndex = TileMap.indexOf(this.itemValue, game.bossKinds);
							if(game.bossGemsLeft[bossIndex][2] > 0)
								game.bossGemsLeft[bossIndex][2]--;
							this.world.hero.effectVisible = true;
							this.world.hero.effectSprite.setAction(0, true, true);
							game.messageQueue[game.messageTail] = game.pickupMessages[9];
							break;
						}
						case 12:
						case 13: {
							int previousLevel = game.playerLevel;
							game.playerExp += this.itemValue;
							// At most one level per pickup: with expBase 100, expPerLevel 50 and
							// level 2 the threshold is 200, so 190 exp plus 30 becomes 20 exp at
							// level 3 with two more upgrade points.
							if(game.playerExp >= game.expBase + game.expPerLevel * game.playerLevel) {
								game.playerExp -= game.expBase + game.expPerLevel * game.playerLevel;
								game.playerLevel++;
								game.upgradePoints += 2;
							}

							this.world.hero.effectVisible = true;
							this.world.hero.effectSprite.setAction(0, true, true);
							if(game.playerLevel == previousLevel) {
								game.messageQueue[game.messageTail] = game.pickupMessages[10] + this.itemValue;
							} else {
								// The level shown is playerLevel + 1, and the hero is flagged for
								// refresh.
								game.messageQueue[game.messageTail] = game.pickupMessages[13] + (game.playerLevel + 1);
								this.world.hero.needsRefresh = true;
								this.world.publishState();
							}
							break;
						}
						case 14:
							game.startEvent(20412);
							break;
						case 15:
							game.startEvent(50512);
						}
						// The time is stamped and the tail advanced for every collectible kind
						// code, after the switch.
						game.messageTimes[game.messageTail] = System.currentTimeMillis();
						game.messageTail++;
						// The message queue is a ring buffer; the writer (tail) may not land on the reader (head),
						// so it steps back one when it would, which overwrites the newest slot
						// instead.
						if(game.messageTail == game.messageQueue.length) {
							game.messageTail = 0;
							if(game.messageTail == game.messageHead)
								game.messageTail = game.messageQueue.length - 1;
						}
						if(game.messageTail == game.messageHead)
							game.messageTail--;
						this.world.releasePickup(this);
					}
					return;
				}
			}
		}
	}
	
	public final void draw(Graphics g, int camX, int camY) {
		// Converts world position to screen position by subtracting the camera and adding the
		// map's screen offset.
		this.sprite.draw(g, this.posX - camX + this.world.screenOffsetX, this.posY - camY + this.world.screenOffsetY);
	}

	public final void onActivate() {
		this.world.releasePickup(this);
	}
	
	/**
	 * animMode 1 faces right and animMode 2 faces left, both forcing a restart; any other mode
	 * only records the frame.
	 */
	public final void setAnimFrame(int frame, boolean flag) {
		if(this.animMode == 1)
			this.sprite.setAction(frame, true, true);
		else if(this.animMode == 2)
			this.sprite.setAction(frame, true, false);
		this.currentFrame = frame;
	}
}
