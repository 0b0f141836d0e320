package GalvoLia;
import javax.microedition.lcdui.Image;

/**
 * Holds the map's scroll state, tile layers and the unit table, and runs hit tests, drop spawning,
 * lane spawning and camera placement. Slot 0 of items is kept out of addUnit and removeAllUnits.
 */
public final class TileMap {

	public int scrollX;
	public int scrollY;
	private int viewWidth;
	private int viewHeight;
	public int regionX;
	public int regionY;
	public int regionWidth;
	public int regionHeight;
	public GameContext hero;
	public ActorList background;
	private ActorList buildings;
	private GameMain game;
	public Actor[] items;
	public int[] priceTable;
	private int[] freeSlots;
	public int[] idTable = {12201};
	private Image mapImage;
	private int mapImageState;
	public int boundsRight;
	public int boundsBottom;
	public int lookAhead;
	private int lookAheadY;
	public Tile[][] backTiles;
	public Tile[][] frontTiles;
	public int[] layout;
	public int[] effectIds = {10001, 10021, 10011, 10101, 10102, 10103, 10111, 10121, 10121, 10501, 10511, 10521, 10801, 10811,
			10821, 10831};
	public int layerCount;
	public int[] anchorX;
	public int[] anchorY;
	public int[][] anchorData;
	public Route[] doors;
	public int attackWidth;
	public int attackOffsetX;
	public int fadeSpeed;
	public int pauseDelay;
	private int dropAreaWidth;
	private int dropAreaHeight;
	private int[][] spawnTable;
	private int cameraDirX;
	private int cameraDirY;
	public boolean isPaused;
	public int pauseFrames;
	public boolean clamped;
	public int clampMinX;
	public int clampMinY;
	public int clampMaxX;
	public int clampMaxY;
	public int frameTimer;
	public boolean busy;
	public boolean hasOverlay;
	public int overlayMode;
	public int overlayX;

    /** Unit management: add, remove, sort, spawn */

	public final void attackInRange(GameContext unitA, int range) {
		// priceTable lists item indices in ascending posY order and ends at the first -1.
		// sortUnitsByDepth rebuilds it, so it must be called after any add.
		for (int i = 0; i < priceTable.length; i++) {
			if (priceTable[i] == -1) {
				break;
			}
			if (items[priceTable[i]] != null) {
				if (items[priceTable[i]].isEnemy()) {
					// Only targets whose posY lies strictly within range of the attacker's posY
					// are tested.
					if (items[priceTable[i]].posY > (unitA.posY - range)) {
						// units are sorted by depth, so nothing further down can be in range
						if (items[priceTable[i]].posY >= (unitA.posY + range)) {
							break;
						}
						if (items[priceTable[i]].alive) {
						
							int numB = unitA.frame.sprite.countEvents();
							for (int j = 0; j < numB; j++) {
							
								int[] frameB =unitA.frame.sprite.getEventPoint(j);
							
								// A box is {x, y, w, h} relative to the attacker's position.
								int[] hitBox = { unitA.posX + frameB[0],
										unitA.posY + frameB[1], frameB[2], frameB[3] };
							
								// In overlay mode 3, hits come only from two full-height strips 60
								// wide, at overlayX-160 and overlayX+100. With overlayX 200 they
								// cover x 40..100 and 300..360. Any overlap sets state 3, whatever
								// the frame tag.
								if (this.hasOverlay) {
									if (this.overlayMode == 3) {
										boolean overlap = DrawUtil.rectsIntersect(
												hitBox[0], hitBox[1],
												hitBox[2], hitBox[3],
												this.overlayX - 160, 0, 60,
												GameMain.screenHeight);
										if (!overlap) {
											overlap = Util
													.rectsIntersect(
															hitBox[0],
															hitBox[1],
															hitBox[2],
															hitBox[3],
															this.overlayX + 100, 0,
															60,
															GameMain.screenHeight);
										}
										if (overlap) {
											GameContext unitB = (GameContext) items[priceTable[i]];
											unitB.state = 3;
											unitB.grounded = false;
											unitB.setVelocity(0, 0);
											unitB.owner = unitA;
											updateFrameCounter();
										}
									}
								} else {
									if (items[priceTable[i]].overlapsRect(
											hitBox[0], hitBox[1],
											hitBox[2], hitBox[3])) {
										GameContext xObjX = (GameContext) items[priceTable[i]];
										// Tag 1 sets state 3 but keeps an existing state 4, tag 2
										// sets 4 and tag 3 sets 5. Any other tag leaves the state
										// as it was.
										if (unitA.frame.tagIndex == 1) {
											if (xObjX.state == 4) {
												xObjX.state = 4;
											} else {
												xObjX.state = 3;
											}
										} else if (unitA.frame.tagIndex == 2) {
											xObjX.state = 4;
										} else if (unitA.frame.tagIndex == 3) {
											xObjX.state = 5;
										}
										xObjX.grounded = false;
										xObjX.setVelocity(0, 0);
										// Kinds ending in 81 or 84 always end in state 3,
										// overriding the tag result.
										if (xObjX.kindId % 100 == 81
												|| xObjX.kindId % 100 == 84) {
											xObjX.state = 3;
										}
										// Target more than 5 above gives 2, and 2 to 5 above gives
										// 4. More than 1 below gives 3, and within 1 gives 0.
										int tempDir = 0;
										if (items[priceTable[i]].posY < (unitA.posY - 5)) {
											tempDir = 2;
										} else if (items[priceTable[i]].posY < (unitA.posY - 1)) {
											tempDir = 4;
										} else if (items[priceTable[i]].posY > (unitA.posY + 1)) {
											tempDir = 3;
										} else if (items[priceTable[i]].posY > (unitA.posY + 5)) {
											tempDir = 1;
										}
										xObjX.moveDir = tempDir;
										xObjX.owner = unitA;
										xObjX.pending = false;
										updateFrameCounter();
									}
								}
							}
						}
					}
				} else if (items[priceTable[i]].isBonusA()) {
					if (items[priceTable[i]].posY > (unitA.posY - range) && items[priceTable[i]].posY < (unitA.posY + range)) {
						if (items[priceTable[i]].alive) {
							int numB = unitA.frame.sprite.countEvents();
							for (int j = 0; j < numB; j++) {
								int[] frameB = unitA.frame.sprite.getEventPoint(j);
								int[] hitBox = { unitA.posX + frameB[0],
										unitA.posY + frameB[1], frameB[2], frameB[3] };
								
								Pickup pickup = (Pickup) items[priceTable[i]];
								int n = pickup.sprite.sprite.countEvents();
								for (int ii = 0; ii < n; ii++) {
									int[] b = pickup.sprite.sprite.getEventPoint(ii);
									if (DrawUtil.rectsIntersect(hitBox[0], hitBox[1], hitBox[2], hitBox[3], (pickup.posX + b[0]),
											(pickup.posY + b[1]), b[2], b[3])) {
										// A pickup is taken only while on frame 0. It then moves
										// to frame 1 and is marked not alive.
										if (pickup.currentFrame == 0) {
											pickup.setAnimFrame(1, true);
											pickup.alive = false;
											updateFrameCounter();
										}
									}
								}
							}
						}
					}

				}
			}
		}
		// The flag is cleared first, then set when the roll is at most dropRate, doubled when
		// angry. With dropRate 15 and angry, rolls up to 30 set it.
		if (unitA.isSmallItem()) {
			unitA.aggressive = false;
			int temp = DrawUtil.randomInt(1, 100);
			int temp2 = 0;
			temp2 += game.dropRate;
			if (unitA.angry) {
				temp2 <<= 1;
			}
			if (temp < (temp2 + 1)) {
				unitA.aggressive = true;
			}
		}
	}

	/**
	 * Like attackInRange but with no depth band. Each box grows by wPlus on both sides and hPlux
	 * top and bottom, and overlapsRectTall does the test.
	 */
	public final void attackInRect(GameContext attacker, int wPlus, int hPlux) {
		for (int i = 0; i < priceTable.length; i++) {
			if (priceTable[i] == -1) {
				break;
			}
			if (items[priceTable[i]] != null) {
				if (items[priceTable[i]].isEnemy()) {
					if (items[priceTable[i]].alive) {
						int numB = attacker.frame.sprite.countEvents();
						for (int j = 0; j < numB; j++) {
							int[] frameB = attacker.frame.sprite.getEventPoint(j);
							int[] hitBox = { attacker.posX + frameB[0],
									attacker.posY + frameB[1], frameB[2], frameB[3] };
							
							// Example: box {10, 20, 30, 40} with wPlus 5 and hPlux 2 becomes {5,
							// 18, 40, 44}.
							hitBox = new int[] { hitBox[0] - wPlus,
									hitBox[1] - hPlux,
									hitBox[2] + (wPlus << 1),
									hitBox[3] + (hPlux << 1) };
							
							if (this.hasOverlay) {
								if (this.overlayMode == 3) {
									boolean overlap = DrawUtil.rectsIntersect(
											hitBox[0], hitBox[1],
											hitBox[2], hitBox[3],
											this.overlayX - 160, 0, 60,
											GameMain.screenHeight);
									if (!overlap) {
										overlap = Util
												.rectsIntersect(
														hitBox[0],
														hitBox[1],
														hitBox[2],
														hitBox[3],
														this.overlayX + 100, 0,
														60,
														GameMain.screenHeight);
									}
									if (overlap) {
										GameContext unitB = (GameContext) items[priceTable[i]];
										unitB.state = 3;
										unitB.grounded = false;
										unitB.setVelocity(0, 0);
										unitB.owner = attacker;
										updateFrameCounter();
									}
								}
							} else {
								if (items[priceTable[i]]
										.overlapsRectTall(hitBox[0],
												hitBox[1],
												hitBox[2],
												hitBox[3])) {
									GameContext xObjX = (GameContext) items[priceTable[i]];
									if (attacker.frame.tagIndex == 1) {
										if (xObjX.state == 4) {
											xObjX.state = 4;
										} else {
											xObjX.state = 3;
										}
									} else if (attacker.frame.tagIndex == 2) {
										xObjX.state = 4;
									} else if (attacker.frame.tagIndex == 3) {
										xObjX.state = 5;
									}
									xObjX.grounded = false;
									xObjX.setVelocity(0, 0);
									if (xObjX.kindId % 100 == 81
											|| xObjX.kindId % 100 == 84) {
										xObjX.state = 3;
									}
									int tempDir = 0;
									if (items[priceTable[i]].posY < (attacker.posY - 5)) {
										tempDir = 2;
									} else if (items[priceTable[i]].posY < (attacker.posY - 1)) {
										tempDir = 4;
									} else if (items[priceTable[i]].posY > (attacker.posY + 1)) {
										tempDir = 3;
									} else if (items[priceTable[i]].posY > (attacker.posY + 5)) {
										tempDir = 1;
									}
									xObjX.moveDir = tempDir;
									xObjX.owner = attacker;
									xObjX.pending = false;
									updateFrameCounter();
									// The score bonus is added once for every attacker box that
									// overlaps, so one target can score several times in one call.
									if (hero.state == 15) {
										game.score += 5000L;
									}
									if (hero.state == 17) {
										game.score += 1000L;
									}
								}
							}
						}
					}
				} else if (items[priceTable[i]].isBonusA() && items[priceTable[i]].alive) {
					int numB = attacker.frame.sprite.countEvents();
					for (int j = 0; j < numB; j++) {
						int[] frameB = attacker.frame.sprite.getEventPoint(j);
						int[] hitBox = { attacker.posX + frameB[0],
								attacker.posY + frameB[1], frameB[2], frameB[3] };
						
						hitBox = new int[] { hitBox[0] - wPlus,
								hitBox[1] - hPlux,
								hitBox[2] + (wPlus << 1),
								hitBox[3] + (hPlux << 1) };
						
						Pickup pickup = (Pickup) items[priceTable[i]];
						int n = pickup.sprite.sprite.countEvents();
						for (int ii = 0; ii < n; ii++) {
							int[] b = pickup.sprite.sprite.getEventPoint(ii);
							if (DrawUtil.rectsIntersect(hitBox[0], hitBox[1], hitBox[2], hitBox[3], (pickup.posX + b[0]),
									(pickup.posY + b[1]), b[2], b[3])) {
								if (pickup.currentFrame == 0) {
									pickup.setAnimFrame(1, true);
									pickup.alive = false;
									updateFrameCounter();
								}
							}
						}
					}

				}
			}
		}
		if (attacker.isSmallItem()) {
			attacker.aggressive = false;
			int temp = DrawUtil.randomInt(1, 100);
			int temp2 = 0;
			temp2 += game.dropRate;
			if (attacker.angry) {
				temp2 <<= 1;
			}
			if (temp < (temp2 + 1)) {
				attacker.aggressive = true;
			}
		}
	}

	/**
	 * Selection sort of the packed items by posY. freeSlots serves as scratch for the keys. Each
	 * pick is overwritten with 10000 so it is not chosen again, which assumes every posY is below
	 * 10000. On ties the lower index comes first.
	 */
	public final void sortUnitsByDepth() {

		for (int i = 0; i < priceTable.length; i++)
			priceTable[i] = -1;
		for (int i = 0; i < freeSlots.length; i++)
			freeSlots[i] = -1;
		int n = 0;
		// Counting stops at the first null, so units after a gap get no rank.
		for (int i = 0; i < items.length; i++) {
			if (items[i] == null)
				break;
			n++;
			freeSlots[i] = items[i].posY;
		}

		for (int i = 0; i < n; i++) {
			int temp = 0;
			for (int j = 1; j < n; j++) {
				if (freeSlots[j] < freeSlots[temp])
					temp = j;
			}
			freeSlots[temp] = 10000;
			priceTable[i] = temp;
			// drawOffsetX receives the unit's depth rank.
			items[temp].drawOffsetX = i;
		}
	}

	public final void addUnit(Actor obj) {

		// Search starts at 1, so slot 0 is never filled here. If no slot is null, the default 1
		// makes the new unit overwrite slot 1.
		int freeSlot = 1;
		for (int i = 1; i < items.length; i++) {
			if (items[i] == null) {
				freeSlot = i;
				break;
			}
		}
		items[freeSlot] = obj;

	}

	public final void removeAllUnits() {

		Actor p = background.getFirst();
		while (p != null) {
			// next is read before the release so the walk does not rely on p's links afterwards.
			Actor next = p.getPrev();
			releaseSprite((GameContext) p);

			p = next;
		}

		p = buildings.getFirst();
		while (p != null) {
			Actor next = p.getPrev();
			releaseEffect((Pickup) p);
			p = next;
		}

		for (int i = 1; i < items.length; i++) {
			items[i] = null;
		}

		// Rebuilds priceTable so nothing still points at the cleared slots.
		sortUnitsByDepth();
	}

	public final void onUnitEvent(GameContext unit) {

		releaseSprite(unit);

		if (unit.isEnemyLeft() || unit.isEnemyRight()) {
			int point = indexOf(12201, idTable);
			Pickup effect = acquireEffect();
			if (unit.isEnemyLeft()) {
				effect.currentFrame = 13;
				effect.kindCode = 12;
				effect.itemIndex = unit.def.itemId;
			} else {
				effect.currentFrame = 14;
				effect.kindCode = 13;
				effect.itemIndex = unit.def.itemId;
			}

			effect.spawn(23000, -1, point, unit.posX, unit.posY);
			addUnit(effect);

			sortUnitsByDepth();

			// The drop list positions each item randomly inside a fadeSpeed by pauseDelay area
			// centred on the unit. Entries 0 and 2 of the clipped result give the x range, and 1
			// and 3 the y range.
			if (unit.def.dropId > 0) {
				Item drop = skillDefs[indexOf(unit.def.dropId, skillIds)];
				for (int i = 0; i < drop.count; i++) {
					int[] xxx = this.clipRect(0, 0, this.boundsRight,
							this.boundsBottom, (unit.posX - this.fadeSpeed / 2),
							(unit.posY - this.pauseDelay / 2), this.fadeSpeed,
							this.pauseDelay);
					int ttt = indexOf(drop.ids[i], idTable);
					effect = acquireEffect();
					effect.currentFrame = drop.frames[i] - 1;
					effect.kindCode = drop.kinds[i];
					effect.itemIndex = drop.items[i];
					effect.spawn(drop.kind, -1, ttt, DrawUtil.randomInt(xxx[0],xxx[2]),DrawUtil.randomInt(xxx[1], xxx[3]));
					addUnit(effect);
				}
				sortUnitsByDepth();
			}
		}

		if (unit.isEnemyElite()) {
			// One spawnTable row serves three levels. Levels 3, 4 and 5 all use row 1.
			int n = game.levelIndex / 3;

			for (int i = 0; i < spawnTable[n].length; i++) {
				int[] t = this.clipRect(0, 0, this.boundsRight,
						this.boundsBottom, (unit.posX - this.dropAreaWidth / 2),
						(unit.posY - this.dropAreaHeight / 2), this.dropAreaWidth, this.dropAreaHeight);
				// For kinds ending in 81 or 84, the drop area is moved 160 to the left.
				if (unit.kindId % 100 == 81 || unit.kindId % 100 == 84) {
					t = this.clipRect(0, 0, this.boundsRight, this.boundsBottom,
							(unit.posX - this.dropAreaWidth / 2 - 160),
							(unit.posY - this.dropAreaHeight / 2), this.dropAreaWidth, this.dropAreaHeight);
				}
				int point = indexOf(12201, idTable);
				Pickup effect = acquireEffect();
				// The first half of the row (5 / 2 = 2 entries for length 5) uses frame 13 and
				// kind 12. The rest use 14 and 13.
				if (i < spawnTable[n].length / 2) {
					effect.currentFrame = 13;
					effect.kindCode = 12;
					effect.itemIndex = spawnTable[n][i];
				} else {
					effect.currentFrame = 14;
					effect.kindCode = 13;
					effect.itemIndex = spawnTable[n][i];
				}

				effect.spawn(23000, -1, point, DrawUtil.randomInt(t[0],
						t[2]),DrawUtil.randomInt(t[1], t[3]));
				addUnit(effect);
			}

			sortUnitsByDepth();

			int m;
			if ((m = indexOf(unit.kindId, game.bonusIds)) >= 0) {
				for (int i = 0; i < game.bonusCounts[m].length; i++) {
					int v = game.bonusCounts[m][i];
					// Each bonus type yields at most extraCount + 2 drops. A count of 7 with
					// extraCount 1 gives 3.
					for (int p = 0; p < game.extraCount + 2 && v > 0; p++) {
						v--;
						int[] xxx = this.clipRect(0, 0, this.boundsRight,
								this.boundsBottom, (unit.posX - this.dropAreaWidth / 2),
								(unit.posY - this.dropAreaHeight / 2), this.dropAreaWidth,
								this.dropAreaHeight);
						if (unit.kindId % 100 == 81
								|| unit.kindId % 100 == 84) {
							xxx = this.clipRect(0, 0, this.boundsRight,
									this.boundsBottom,
									(unit.posX - this.dropAreaWidth / 2 - 160),
									(unit.posY - this.dropAreaHeight / 2), this.dropAreaWidth,
									this.dropAreaHeight);
						}
						int ttt = indexOf(12201, idTable);
						Pickup effect = acquireEffect();
						effect.currentFrame = i + 9;
						effect.kindCode = i + 8;
						effect.itemIndex = unit.kindId;
						effect.spawn(23000, -1, ttt, DrawUtil.randomInt(xxx[0],
								xxx[2]), DrawUtil.randomInt(xxx[1], xxx[3]));
						addUnit(effect);
					}
				}
				sortUnitsByDepth();
			}

			if (game.levelIndex == 1 || game.levelIndex == 4) {
				int[] xxx = this.clipRect(0, 0, this.boundsRight,
						this.boundsBottom, (unit.posX - this.dropAreaWidth / 2),
						(unit.posY - this.dropAreaHeight / 2), this.dropAreaWidth, this.dropAreaHeight);
				int ttt = indexOf(12201, idTable);
				Pickup effect = acquireEffect();
				if (game.levelIndex == 1) {
					effect.currentFrame = 15;
					effect.kindCode = 14;
					effect.itemIndex = 0;
				} else {
					effect.currentFrame = 16;
					effect.kindCode = 15;
					effect.itemIndex = 0;
				}
				effect.spawn(23000, -1, ttt, DrawUtil.randomInt(
						xxx[0], xxx[2]),DrawUtil.randomInt(xxx[1], xxx[3]));
				addUnit(effect);
			}

			sortUnitsByDepth();
		}

		RouteNode[] lanes;
		// Only lanes[0] carries the schedule. When tick matches times[stepIndex], a positive
		// repeat spawns that many units. A negative one sets restAt, so tick 10 with -4 gives
		// restAt 14. After that, every event with tick >= restAt spawns one.
		if ((lanes = unit.route.lanes).length > 0) {

			// Zeroing maxSpawn makes every later spawnWaveUnit on this route do nothing.
			if (this.busy) {
				for (int i = 0; i < lanes.length; i++) {
					lanes[i].maxSpawn = 0;
				}
			}
			RouteNode r = lanes[0];
			r.tick++;
			if (r.stepIndex < r.times.length) {
				if (r.tick == r.times[r.stepIndex]) {
					if (r.repeats[r.stepIndex] > 0) {
						for (int i = 0; i < r.repeats[r.stepIndex]; i++) {
							spawnWaveUnit(unit);
						}
					} else if (r.repeats[r.stepIndex] < 0) {
						r.restAt = r.tick - r.repeats[r.stepIndex];
					}
					r.stepIndex++;
				} else {
					if (r.tick > r.restAt - 1) {
						spawnWaveUnit(unit);
					}
				}
			} else {
				if (r.tick > r.restAt - 1) {
					spawnWaveUnit(unit);
				}
			}
		}

		Route route = unit.route;
		boolean ing = true;
		GameContext I_obj = (GameContext) background.getFirst();
		// The route counts as cleared only when no background unit still shares its routeId.
		while (I_obj != null) {
			if (route.info.routeId == I_obj.route.info.routeId) {
				ing = false;
				break;
			}
			I_obj = (GameContext) I_obj.getPrev();
		}

		if (ing) {
			route.spawnState = 3;

			for (int i = 0; i < this.doors.length; i++) {
				if (route.info.routeId == this.doors[i].info.routeId) {
					this.layout[i] = 3;
					boolean hasNormal = true;
					// collapseAll runs once no door is left in layout state 2.
					for (int j = 0; j < this.layout.length; j++) {
						if (this.layout[j] == 2) {
							hasNormal = false;
							break;
						}
					}
					if (hasNormal) {
						this.collapseAll();
					}
					break;
				}
			}

			if (this.isPaused) {
				this.isPaused = false;
				this.game.startLevel(this.pauseFrames);
				this.pauseFrames = 0;

				this.onPauseEnd();
			}

		}
	}

	private void spawnWaveUnit(GameContext unit) {
		RouteNode[] lanes = unit.route.lanes;
		// Picks a lane at random. Its spawned count is checked against its own maxSpawn, but every
		// lane's count is raised, so a spawn in any lane uses up capacity in all of them.
		int index = DrawUtil.randomInt(1, lanes.length) - 1;
		if (lanes[index].spawned < lanes[index].maxSpawn) {
			int aimIndex = indexOf(lanes[index].unitIds[lanes[index].patternPos],spawnOrder);
			// The spawn point is inset by attackWidth horizontally and attackOffsetX vertically
			// from the lane edges.
			int aimMinX = lanes[index].left + this.attackWidth;
			int aimMaxX = lanes[index].left + lanes[index].width
					- this.attackWidth;
			int aimMinY = lanes[index].top + this.attackOffsetX;
			int aimMaxY = lanes[index].top + lanes[index].height
					- this.attackOffsetX;

			int tag2 = lanes[index].codes[lanes[index].patternPos];
			// A code splits into a base tag and a level. 10523 gives tag 10521 and level 2.
			int tag1 = tag2 - (tag2 % 10) + 1;
			int spawnedLevel = (tag2 % 10) - 1;

			GameContext obj = acquireSprite();

			obj.level = spawnedLevel;
			obj.effectId = indexOf(tag2, this.effectIds);

			obj.setup(aimIndex,
					indexOf(tag1, waveUnitIds[game.levelIndex]),
					DrawUtil.randomInt(aimMinX, aimMaxX),
					DrawUtil.randomInt(aimMinY, aimMaxY));
			obj.route = unit.route;
			addUnit(obj);
			sortUnitsByDepth();

			lanes[index].patternPos++;
			if (lanes[index].patternPos > lanes[index].unitIds.length - 1) {
				lanes[index].patternPos = 0;
			}

			int tX = obj.posX;
			int tY = obj.posY;
			// Kinds 1 and 2 set faceX and move the target by dirStep in x. Kinds 3 and 4 do the
			// same with faceY in y.
			switch (lanes[index].dirKind) {
			case 1:
				obj.faceX = lanes[index].dirKind;
				tX += lanes[index].dirStep;
				break;
			case 2:
				obj.faceX = lanes[index].dirKind;
				tX -= lanes[index].dirStep;
				break;
			case 3:
				obj.faceY = lanes[index].dirKind;
				tY += lanes[index].dirStep;
				break;
			case 4:
				obj.faceY = lanes[index].dirKind;
				tY -= lanes[index].dirStep;
				break;
			}
			obj.targetX = tX;
			obj.targetY = tY;
			// lookDir takes faceX even for vertical lanes.
			obj.lookDir = obj.faceX;
			obj.state = 8;
			obj.grounded = false;
			for (int i = 0; i < lanes.length; i++) {
				lanes[i].spawned++;
			}
		}
	}

	/**
	 * Same steps as spawnWaveUnit, but takes the route directly rather than from a unit.
	 */
	public final void spawnFromLane(Route route) {
		RouteNode[] lanes = route.lanes;
		int index = DrawUtil.randomInt(1, lanes.length) - 1;
		if (lanes[index].spawned < lanes[index].maxSpawn) {
			int aimIndex = indexOf(lanes[index].unitIds[lanes[index].patternPos], this.spawnOrder);
			int aimMinX = lanes[index].left + this.attackWidth;
			int aimMaxX = lanes[index].left + lanes[index].width
					- this.attackWidth;
			int aimMinY = lanes[index].top + this.attackOffsetX;
			int aimMaxY = lanes[index].top + lanes[index].height
					- this.attackOffsetX;

			int tag2 = lanes[index].codes[lanes[index].patternPos];
			int tag1 = tag2 - (tag2 % 10) + 1;
			int spawnedLevel = (tag2 % 10) - 1;

			GameContext obj = acquireSprite();

			obj.level = spawnedLevel;
			obj.effectId = indexOf(tag2, this.effectIds);

			obj.setup(aimIndex,
					indexOf(tag1, waveUnitIds[game.levelIndex]),
					DrawUtil.randomInt(aimMinX, aimMaxX),
					DrawUtil.randomInt(aimMinY, aimMaxY));
			obj.route = route;
			addUnit(obj);
			sortUnitsByDepth();

			lanes[index].patternPos++;
			if (lanes[index].patternPos > lanes[index].unitIds.length - 1) {
				lanes[index].patternPos = 0;
			}

			int tX = obj.posX;
			int tY = obj.posY;
			switch (lanes[index].dirKind) {
			case 1:
				obj.faceX = lanes[index].dirKind;
				tX += lanes[index].dirStep;
				break;
			case 2:
				obj.faceX = lanes[index].dirKind;
				tX -= lanes[index].dirStep;
				break;
			case 3:
				obj.faceY = lanes[index].dirKind;
				tY += lanes[index].dirStep;
				break;
			case 4:
				obj.faceY = lanes[index].dirKind;
				tY -= lanes[index].dirStep;
				break;
			}
			obj.targetX = tX;
			obj.targetY = tY;
			obj.lookDir = obj.faceX;
			obj.state = 8;
			obj.grounded = false;
			for (int i = 0; i < lanes.length; i++) {
				lanes[i].spawned++;
			}

		}
	}

	public final GameContext createUnit(int spawnInitId, int spawnedTag, int routeId,
			int spawnX, int spawnY, int spawnedLookDir) {

		int tag2 = spawnedTag;
		int tag1 = spawnedTag - (spawnedTag % 10) + 1;
		int spawnedLevel = (spawnedTag % 10) - 1;

		GameContext obj = acquireSprite();


		obj.level = spawnedLevel;
		obj.effectId = indexOf(tag2, this.effectIds);

		obj.setup(indexOf(spawnInitId, this.spawnOrder),
				indexOf(tag1, waveUnitIds[game.levelIndex]), spawnX, spawnY);

		// If no door has routeId, obj.route keeps whatever acquireSprite gave it.
		for (int i = 0; i < this.doors.length; i++) {
			if (this.doors[i].info.routeId == routeId) {
				obj.route = this.doors[i];
				break;
			}
		}
		// Only 1 and 2 change dirX. Other values still go into lookDir.
		if (spawnedLookDir == 1) {
			obj.dirX = 1;
		} else if (spawnedLookDir == 2) {
			obj.dirX = 2;
		}
		obj.lookDir = spawnedLookDir;

		addUnit(obj);
		sortUnitsByDepth();

		return obj;
	}

	/**
	 * The aim is an offset from the current position. On an axis with zero offset, the previous
	 * direction is kept.
	 */
	public static void moveUnit(GameContext unit, int aimX, int aimY) {
		unit.targetX = unit.posX + aimX;
		unit.targetY = unit.posY + aimY;
		if (aimX > 0) {
			unit.dirX = 1;
			unit.faceX = 1;
		}
		if (aimX < 0) {
			unit.dirX = 2;
			unit.faceX = 2;
		}
		if (aimY > 0) {
			unit.dirY = 3;
			unit.faceY = 3;
		}
		if (aimY < 0) {
			unit.dirY = 4;
			unit.faceY = 4;
		}
		unit.lookDir = unit.dirX;
		unit.state = 8;
		unit.grounded = false;
	}

	/**
	 * 摄像机定位 Camera control
	 */

	public final void centerCameraOn(GameContext unit) {
		int leftX = 0;
		int topY = 0;
		int rightX = this.boundsRight;
		int bottomY = this.boundsBottom;
		// A clamp region replaces the map bounds as the camera limits.
		if (this.clamped) {
			leftX = this.clampMinX;
			topY = this.clampMinY;
			rightX = this.clampMaxX;
			bottomY = this.clampMaxY;
		}
		// The view is placed lookAhead ahead of the facing side. With posX 500, lookAhead 80 and
		// viewWidth 240, facing right gives scrollX 340.
		if (unit.dirX == 1) {
			if (unit.posX + lookAhead > rightX) {
				this.scrollX = rightX - this.viewWidth;
			} else {
				this.scrollX = unit.posX + lookAhead - this.viewWidth;
			}
		}
		if (unit.dirX == 2) {
			if (unit.posX - lookAhead < leftX) {
				this.scrollX = leftX;
			} else {
				this.scrollX = unit.posX - lookAhead;
			}
		}
		if (unit.dirY == 3) {
			if (unit.posY + lookAheadY > bottomY) {
				this.scrollY = bottomY - this.viewHeight;
			} else {
				this.scrollY = unit.posY + lookAheadY - this.viewHeight;
			}
		}
		if (unit.dirY == 4) {
			if (unit.posY - lookAheadY < topY) {
				this.scrollY = topY;
			} else {
				this.scrollY = unit.posY - lookAheadY;
			}
		}

		// These final clamps keep the view inside the limits even when dirX or dirY matched none
		// of the cases above.
		if (this.scrollX < leftX) {
			this.scrollX = leftX;
		}
		if (this.scrollX + this.viewWidth > rightX) {
			this.scrollX = rightX - this.viewWidth;
		}
		if (this.scrollY < topY) {
			this.scrollY = topY;
		}
		if (this.scrollY + this.viewHeight > bottomY) {
			this.scrollY = bottomY - this.viewHeight;
		}
		
		// On maps shorter than the screen, the view stays pinned to the top.
		if(this.boundsBottom<GameMain.screenHeight){
			this.scrollY = 0;
		}

		this.cameraDirX = unit.dirX;
		this.cameraDirY = unit.dirY;
		paint();
	}
}
