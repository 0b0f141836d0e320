package GalvoLia;

import app.graphics.GameCanvas;
import app.engine.graphics.Sprite;
import javax.microedition.lcdui.Graphics;

/**
 * Wraps one engine Sprite and mirrors its animation state so callers can read it as plain fields
 * after loadState.
 */
public final class FrameSprite {
	private int action, frame, hitLevel, effectIndex, randomIndex, overlayFrame, overlayAction;
	public int tagIndex, spriteSlot, cycle, layer, startFrame, repeatCount, offsetX, offsetY;
	private boolean facingRight, looping, hasOverlay, hasUnderlay, useAltTable;
	public boolean paused, hidden, reversed, flashing, blinking, dimmed;
	public long timestamp;

	private int[] hitCounts = new int[GameMain.mapCount];
	private boolean[] hitDone = new boolean[GameMain.mapCount];
	Sprite sprite;
	private GameCanvas engine;
	public boolean waiting, finished;

	public FrameSprite(GameCanvas engine, int x, int y, boolean looped) {
		this.engine = engine;
		this.sprite = new Sprite(this.engine, 0, 0);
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
	 * Starts on the given action and does not loop; the variant argument is not read.
	 */
	public FrameSprite(GameCanvas engine, int action, int variant) {
		this.engine = engine;
		this.sprite = new Sprite(this.engine, 0, 0);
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

	/**
	 * Same as the looped constructor but with looping off; x, y and depth are not read.
	 */
	public FrameSprite(GameCanvas engine, int x, int y, int depth) {
		this.engine = engine;
		this.sprite = new Sprite(this.engine, 0, 0);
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
	 * Restarts the action from frame 0 only when the action or facing changes, or when force is
	 * set, so calling it every tick with the same values does not rewind the animation.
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
				// Minus one makes the next overlay draw pick a fresh random row from the flash or
				// dark table.
				this.randomIndex = -1;
				// A fresh array means every slot places its hit effects again on the next draw
				// after an action change.
				this.hitDone = new boolean[GameMain.mapCount];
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
	 * Returns the engine sprite's tick, not the frame field, which only resetFrame and setAction
	 * set to zero.
	 */
	public final int getFrame() {
		return this.sprite.loops;
	}

	public final void draw(Graphics g, int x, int y) {
		// While waiting, the sprite is drawn only on odd frame values.
		if(!this.waiting || this.frame % 2 != 0) {
			// The underlay is drawn before the main sprite so it appears behind it.
			if(this.hasUnderlay) {
				if(this.facingRight)
					GameMain.shareSprite.sprite.setFlip((byte) 0);
				else
					GameMain.shareSprite.sprite.setFlip((byte) 1);
				GameMain.shareSprite.sprite.setFrame(this.overlayAction - 1);
				GameMain.shareSprite.sprite.paint(g, x, y);
			}
			this.sprite.paint(g, x, y);
			if(this.hasOverlay) {
				if(this.facingRight)
					GameMain.shareSprite.sprite.setFlip((byte) 0);
				else
					GameMain.shareSprite.sprite.setFlip((byte) 1);
				// Overlay frames above 99 index a random table by frame % 100; for example 103
				// uses column 3 of the chosen row, while 1 to 99 select sub frame value minus one
				// directly.
				if(this.overlayFrame > 99) {			
					// Looping sprites mirror this overlay against their own facing.
					if(this.looping) {
						if(this.facingRight)
							GameMain.shareSprite.sprite.setFlip((byte) 1);
						else
							GameMain.shareSprite.sprite.setFlip((byte) 0);
					}
					// The table row and choice of table are fixed once per action, so the overlay
					// does not flicker between rows from frame to frame.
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
			for(int slot = 0; slot < GameMain.mapCount; ++slot) {
				if(this.hitCounts[slot] > 0) {
					anyHit = true;
					if(!this.hitDone[slot]) {
						this.hitDone[slot] = true;

						// Cells are numbered row by row starting at 1; with four column bounds
						// there are three columns, so row 1, col 2 is cell 6 and its array index
						// is 5.
						for(int row = 0; row < GameMain.mapCoords[1].length - 1; ++row) {
							for(int col = 0; col < GameMain.mapCoords[0].length - 1; ++col) {
								// A negative result from changeState marks the cell as empty, and
								// -1 coordinates make the drawing loop below skip it.
								if(GameMain.indexOf(row * (GameMain.mapCoords[0].length - 1) + col + 1, GameMain.effectTable[this.hitLevel - 1][slot]) >= 0) {
									GameMain.mapGrid[slot][row * (GameMain.mapCoords[0].length - 1) + col][0] = DrawUtil.randomInt(0 + GameMain.mapCoords[0][col], 0 + GameMain.mapCoords[0][col + 1]);
									GameMain.mapGrid[slot][row * (GameMain.mapCoords[0].length - 1) + col][1] = DrawUtil.randomInt(GameMain.fieldA + GameMain.mapCoords[1][row], GameMain.fieldA + GameMain.mapCoords[1][row + 1]);
								} else {
									GameMain.mapGrid[slot][row * (GameMain.mapCoords[0].length - 1) + col][0] = -1;
									GameMain.mapGrid[slot][row * (GameMain.mapCoords[0].length - 1) + col][1] = -1;
								}
							}
						}
					}
				}
			}

			// The effect drawn in each cell uses the hit count for that slot, minus one, as its
			// sub frame, so a count of 1 shows sub frame 0.
			if(anyHit) {
				for(int row = 0; row < GameMain.mapCoords[1].length - 1; ++row) {
					for(int col = 0; col < GameMain.mapCoords[0].length - 1; ++col) {
						for(int slot = 0; slot < GameMain.mapCount; ++slot) {
							if(this.hitCounts[slot] > 0 && GameMain.mapGrid[slot][row * (GameMain.mapCoords[0].length - 1) + col][0] >= 0 && GameMain.mapGrid[slot][row * (GameMain.mapCoords[0].length - 1) + col][1] >= 0) {
								if(this.facingRight)
									GameMain.effectSprite.sprite.setFlip((byte) 0);
								else
									GameMain.effectSprite.sprite.setFlip((byte) 1);

								GameMain.effectSprite.sprite.setSequence(this.effectIndex - 1);
								GameMain.effectSprite.sprite.setFrame(this.hitCounts[slot] - 1);
								GameMain.effectSprite.sprite.paint(g, GameMain.mapGrid[slot][row * (GameMain.mapCoords[0].length - 1) + col][0], GameMain.mapGrid[slot][row * (GameMain.mapCoords[0].length - 1) + col][1]);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Clears every mirrored field, then lets the engine sprite load and copies its state back; if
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
			this.tagIndex = 0;
			this.spriteSlot = 0;
			this.cycle = 0;
			this.layer = 0;
			this.startFrame = 0;
			this.repeatCount = 0;
			this.overlayFrame = 0;
			this.overlayAction = 0;
			this.offsetX = 0;
			this.offsetY = 0;
			this.hitLevel = 0;
			this.effectIndex = 0;
			// A new array is needed because the draw loop treats any count above zero as an active
			// hit.
			this.hitCounts = new int[GameMain.mapCount];
			this.sprite.update();
			this.action = this.sprite.getSequence();
			this.frame = this.sprite.getFrame();
			this.paused = this.sprite.hasLoop;
			this.hidden = this.sprite.hasColor;
			this.reversed = this.sprite.hasShape;
			this.finished = this.sprite.hasFill;
			this.flashing = this.sprite.hasOutline;
			this.hasOverlay = this.sprite.hasArc;
			this.hasUnderlay = this.sprite.hasRotate;
			this.blinking = this.sprite.hasFlag;
			this.dimmed = this.sprite.hasClip;
			this.tagIndex = this.sprite.loopValue;
			this.spriteSlot = this.sprite.colorR;
			this.cycle = this.sprite.colorG;
			this.layer = this.sprite.fillX;
			this.startFrame = this.sprite.fillY;
			this.repeatCount = this.sprite.outlineSize;
			this.overlayFrame = this.sprite.arcStart;
			this.overlayAction = this.sprite.arcSpan;
			this.offsetX = this.sprite.clipWidth;
			this.offsetY = this.sprite.clipHeight;
			this.hitLevel = this.sprite.extraGroup;
			this.effectIndex = this.sprite.extraValue;
			
			for(int slot = 0; slot < GameMain.mapCount; ++slot)
				this.hitCounts[slot] = this.sprite.extras[slot];
		} catch(Exception e) {
			System.out.println("Action: " + this.action);
			e.printStackTrace();
		}
	}
}
