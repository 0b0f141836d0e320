/*
 * Stores a flip code and an x, y position for the AnimSprite base behind protected accessors; the
 * constructor passes the data up and sets the position, and flip stays 0 until setFlip is called.
 */
package app.engine.graphics;

import app.graphics.AnimSprite;
import app.graphics.GameCanvas;

/**
 * The concrete AnimSprite: holds the flip and the position that paint draws at.
 */
public class Sprite extends AnimSprite {
	private byte flip;
	private int x, y;

	public Sprite(GameCanvas data, int x, int y) {
		super(data);
		this.x = x;
		this.y = y;
	}

	public final void setFlip(byte flip) {
		this.flip = flip;
	}

	protected byte getFlip() {
		return flip;
	}

	protected void setX(int x) {
		this.x = x;
	}

	protected void setY(int y) {
		this.y = y;
	}

	protected int getX() {
		return x;
	}

	protected int getY() {
		return y;
	}

	protected void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
