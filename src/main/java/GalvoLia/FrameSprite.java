/*
 * Wraps an engine Sprite for one animated object. setAction switches the sequence and facing;
 * loadState advances the engine sprite each step and mirrors its flags and numbers into this
 * object's fields; draw paints from those mirrored fields. Drawing places the object's own sprite
 * between an optional underlay frame and an optional overlay frame taken from the shared
 * GameMain.shareSprite, then adds hit effects from GameMain.effectSprite. Hit-effect positions
 * live in the static GameMain.hitCellPositions, so every FrameSprite writes into the same table.
 */
package GalvoLia;

import app.graphics.GameCanvas;
import app.engine.graphics.Sprite;
import javax.microedition.lcdui.Graphics;

public final class FrameSprite {
	/**
	 * underlayFrame and overlayFrame are one-based, as draw subtracts one; randomIndex is the
	 * chosen row of idTableA or idTableB and is set back to -1 by setAction.
	 */
	private int action, frame, hitLevel, effectIndex, randomIndex, overlayFrame, underlayFrame;
	public int hitTag, spriteSlot, cycle, layer, startFrame, repeatCount, offsetX, offsetY;
	private boolean facingRight, looping, hasOverlay, hasUnderlay, useAltTable;
	public boolean paused, hidden, reversed, flashing, blinking, dimmed;
	public long timestamp;

	/**
	 * Per-slot hit counts, copied from the engine sprite by loadState; a positive count is the
	 * one-based frame of the effect drawn for that slot. hitDone marks slots whose positions have
	 * already been randomised and is cleared only by setAction.
	 */
	private int[] hitCounts = new int[GameMain.hitSlotCount];
	private boolean[] hitDone = new boolean[GameMain.hitSlotCount];
	Sprite sprite;
	private GameCanvas data;
	public boolean waiting, finished;

	/**
	 * Starts on sequence 0 with looping on, which makes draw flip table overlays opposite to the
	 * facing.
	 */
	public FrameSprite(GameCanvas data, int x, int y, boolean looped) {
		this.data = data;
		this.sprite = new Sprite(this.data, 0, 0);
		this.sprite.setFlip((byte) 0);
		this.sprite.setFrame(0);
		this.sprite.setSequence(0);
		this.sprite.setFrame(0);
		this.action = 0;
		this.frame = 0;
		this.facingRight = true;
		this.looping = true;
		this.sprite.loops = 0;
	}

	/**
	 * Starts on the given action with looping off; the variant argument is not read.
	 */
	public FrameSprite(GameCanvas data, int action, int variant) {
		this.data = data;
		this.sprite = new Sprite(this.data, 0, 0);
		this.sprite.setFlip((byte) 0);
		this.sprite.setFrame(0);
		this.sprite.setSequence(action);
		this.sprite.setFrame(0);
		this.action = action;
		this.frame = 0;
		this.facingRight = true;
		this.looping = false;
		this.sprite.loops = 0;
	}

	public FrameSprite(GameCanvas data, int x, int y, int depth) {
		this.data = data;
		this.sprite = new Sprite(this.data, 0, 0);
		this.sprite.setFlip((byte) 0);
		this.sprite.setFrame(0);
		this.sprite.setSequence(0);
		this.sprite.setFrame(0);
		this.action = 0;
		this.frame = 0;
		this.facingRight = true;
		this.looping = false;
		this.sprite.loops = 0;
	}
	
	/**
	 * Resets only when the action, facing or force flag differs, so calling it every frame with
	 * the same action leaves the animation running. Frame 0 is applied both before and after
	 * setSequence, and the loop count, overlay row and hit flags are cleared so a new action
	 * starts afresh. If the engine throws, the trace is printed and the fields already set stay as
	 * they are.
	 */
	public final void setAction(int action, boolean force, boolean facingRight) {
		if(this.action != action || force || this.facingRight != facingRight) {
			try {
				this.action = action;
				this.frame = 0;
				this.facingRight = facingRight;
				if(this.facingRight)
					this.sprite.setFlip((byte) 0);
				else
					this.sprite.setFlip((byte) 1);
				this.sprite.setFrame(this.frame);
				this.sprite.setSequence(this.action);
				this.sprite.setFrame(this.frame);
				this.sprite.loops = 0;
				// Minus one makes the next overlay draw pick a fresh random row from idTableA or
				// idTableB.
				this.randomIndex = -1;
				this.hitDone = new boolean[GameMain.hitSlotCount];
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void resetFrame() {
		this.frame = 0;
		this.sprite.loops = 0;
	}

	/**
	 * Returns the engine sprite's loop count, not the frame field, which only resetFrame and
	 * setAction set to zero.
	 */
	public final int getLoops() {
		return this.sprite.loops;
	}

	public final void draw(Graphics g, int x, int y) {
		// While waiting, only odd frames draw, so the object blinks as its animation advances.
		if(!this.waiting || this.frame % 2 != 0) {
			if(this.hasUnderlay) {
				if(this.facingRight)
					GameMain.shareSprite.sprite.setFlip((byte) 0);
				else
					GameMain.shareSprite.sprite.setFlip((byte) 1);
				GameMain.shareSprite.sprite.setFrame(this.underlayFrame - 1);
				GameMain.shareSprite.sprite.paint(g, x, y);
			}
			this.sprite.paint(g, x, y);
			if(this.hasOverlay) {
				if(this.facingRight)
					GameMain.shareSprite.sprite.setFlip((byte) 0);
				else
					GameMain.shareSprite.sprite.setFlip((byte) 1);
				// Overlay numbers above 99 are table references: the remainder by 100 is the
				// column and randomIndex is the row, so 103 reads column 3. Smaller numbers are
				// one-based frames.
				if(this.overlayFrame > 99) {			
					if(this.looping) {
						if(this.facingRight)
							GameMain.shareSprite.sprite.setFlip((byte) 1);
						else
							GameMain.shareSprite.sprite.setFlip((byte) 0);
					}
					// The row and table are chosen once per action and kept until setAction sets
					// randomIndex back to -1; hero state 11 selects idTableA.
					if(randomIndex == -1) {
						randomIndex = DrawUtil.randomInt(0, 1);
						if(GameMain.instance.hero.state == 11)
							useAltTable = true;
						else
							useAltTable = false;
					}
					if(useAltTable)
						GameMain.shareSprite.sprite.setFrame(GameMain.idTableA[randomIndex][this.overlayFrame % 100]);
					else
						GameMain.shareSprite.sprite.setFrame(GameMain.idTableB[randomIndex][this.overlayFrame % 100]);
				} else
					GameMain.shareSprite.sprite.setFrame(this.overlayFrame - 1);
				GameMain.shareSprite.sprite.paint(g, x, y);
			}
			boolean anyHit = false;

			// On the first draw after a slot is hit, pick a random position inside each grid cell it covers
			for(int slot = 0; slot < GameMain.hitSlotCount; ++slot) {
				if(this.hitCounts[slot] > 0) {
					anyHit = true;
					if(!this.hitDone[slot]) {
						this.hitDone[slot] = true;

						// Cells are numbered row by row starting at 1; with seven column bounds
						// there are six columns, so row 1, col 2 is cell 9 and its array index
						// is 8.
						for(int row = 0; row < GameMain.hitGridBounds[1].length - 1; ++row) {
							for(int col = 0; col < GameMain.hitGridBounds[0].length - 1; ++col) {
								// A negative result from indexOf marks the cell as empty, and
								// -1 coordinates make the drawing loop below skip it.
								if(GameMain.indexOf(row * (GameMain.hitGridBounds[0].length - 1) + col + 1, GameMain.effectTable[this.hitLevel - 1][slot]) >= 0) {
									// X is drawn between this column's two bounds, and Y between
									// the row's two bounds shifted by hitGridOffsetY.
									GameMain.hitCellPositions[slot][row * (GameMain.hitGridBounds[0].length - 1) + col][0] = DrawUtil.randomInt(GameMain.hitGridBounds[0][col], GameMain.hitGridBounds[0][col + 1]);
									GameMain.hitCellPositions[slot][row * (GameMain.hitGridBounds[0].length - 1) + col][1] = DrawUtil.randomInt(GameMain.hitGridOffsetY + GameMain.hitGridBounds[1][row], GameMain.hitGridOffsetY + GameMain.hitGridBounds[1][row + 1]);
								} else {
									GameMain.hitCellPositions[slot][row * (GameMain.hitGridBounds[0].length - 1) + col][0] = -1;
									GameMain.hitCellPositions[slot][row * (GameMain.hitGridBounds[0].length - 1) + col][1] = -1;
								}
							}
						}
					}
				}
			}

			// Drawn cell by cell, with all hit slots for a cell painted together; the effect
			// sequence is effectIndex - 1 and the frame is hitCounts[slot] - 1.
			if(anyHit) {
				for(int row = 0; row < GameMain.hitGridBounds[1].length - 1; ++row) {
					for(int col = 0; col < GameMain.hitGridBounds[0].length - 1; ++col) {
						for(int slot = 0; slot < GameMain.hitSlotCount; ++slot) {
							if(this.hitCounts[slot] > 0 && GameMain.hitCellPositions[slot][row * (GameMain.hitGridBounds[0].length - 1) + col][0] >= 0 && GameMain.hitCellPositions[slot][row * (GameMain.hitGridBounds[0].length - 1) + col][1] >= 0) {
								if(this.facingRight)
									GameMain.effectSprite.sprite.setFlip((byte) 0);
								else
									GameMain.effectSprite.sprite.setFlip((byte) 1);

								GameMain.effectSprite.sprite.setSequence(this.effectIndex - 1);
								GameMain.effectSprite.sprite.setFrame(this.hitCounts[slot] - 1);
								GameMain.effectSprite.sprite.paint(g, GameMain.hitCellPositions[slot][row * (GameMain.hitGridBounds[0].length - 1) + col][0], GameMain.hitCellPositions[slot][row * (GameMain.hitGridBounds[0].length - 1) + col][1]);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Clears every mirrored field, then advances the engine sprite and copies its state back; if
	 * an exception occurs partway, the fields already cleared stay at their defaults.
	 */
	public final void loadState() {
		try {
			this.paused = false;
			this.hidden = false;
			this.reversed = false;
			this.finished = false;
			this.flashing = false;
			this.hasOverlay = false;
			this.hasUnderlay = false;
			this.blinking = false;
			this.dimmed = false;
			this.hitTag = 0;
			this.spriteSlot = 0;
			this.cycle = 0;
			this.layer = 0;
			this.startFrame = 0;
			this.repeatCount = 0;
			this.overlayFrame = 0;
			this.underlayFrame = 0;
			this.offsetX = 0;
			this.offsetY = 0;
			this.hitLevel = 0;
			this.effectIndex = 0;
			// A new array on each call, so counts from an earlier step never survive if the copy
			// below fails.
			this.hitCounts = new int[GameMain.hitSlotCount];
			this.sprite.update();
			// Engine values are copied in a fixed pairing, for example hasHitTag into paused and
			// colorR into spriteSlot; readers of this class depend on that pairing.
			this.action = this.sprite.getSequence();
			this.frame = this.sprite.getFrame();
			this.paused = this.sprite.hasHitTag;
			this.hidden = this.sprite.hasColor;
			this.reversed = this.sprite.hasShape;
			this.finished = this.sprite.hasFill;
			this.flashing = this.sprite.hasOutline;
			this.hasOverlay = this.sprite.hasOverlay;
			this.hasUnderlay = this.sprite.hasUnderlay;
			this.blinking = this.sprite.hasFlag;
			this.dimmed = this.sprite.hasClip;
			this.hitTag = this.sprite.hitTag;
			this.spriteSlot = this.sprite.colorR;
			this.cycle = this.sprite.colorG;
			this.layer = this.sprite.fillX;
			this.startFrame = this.sprite.fillY;
			this.repeatCount = this.sprite.outlineSize;
			this.overlayFrame = this.sprite.overlayFrame;
			this.underlayFrame = this.sprite.underlayFrame;
			this.offsetX = this.sprite.clipWidth;
			this.offsetY = this.sprite.clipHeight;
			this.hitLevel = this.sprite.hitLevel;
			this.effectIndex = this.sprite.effectIndex;
			
			for(int slot = 0; slot < GameMain.hitSlotCount; ++slot)
				this.hitCounts[slot] = this.sprite.hitCounts[slot];
		} catch(Exception e) {
			System.out.println("Action: " + this.action);
			e.printStackTrace();
		}
	}
}
