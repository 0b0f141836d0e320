/*
 * Base for every moving object on the map: it keeps a fixed-point position alongside a whole-unit
 * copy, a velocity clamped to a per-actor limit, and prev/next links so actors can be chained in a
 * list. Subclasses call init to place the actor and set its limits. After that, step is called
 * with elapsed milliseconds; it moves each axis separately and undoes any axis move that the
 * TileMap reports as blocked. The kindId range tests at the end decide which role an actor plays.
 */
package GalvoLia;

import javax.microedition.lcdui.Graphics;
import lib.fixed.math.util.FixedMath;

public abstract class Actor {
	/**
	 * fixedX/fixedY are the fixed-point position and posX/posY its whole-unit copy; setPosition
	 * and step update both so they agree. Boxes hang upward from posY: overlapsRect spans posY -
	 * hitHeight to posY, while overlapsRectTall and the blocking test in step use halfHeight.
	 */
	public int kindId, fixedX, fixedY, lastFixedX, lastFixedY, zOffset, depthRank, zIndex, posX, posY, halfWidth, halfHeight, hitHeight;
	private static final int twoPi;
	private static final int degreesPerRadian;
	/**
	 * Computed once in the static block from a fixed 270-degree angle and shared by all actors, so
	 * gravity pulls every actor the same way.
	 */
	private static int angleCos;
	private static int angleSin;
	private int velX;
	private int velY;
	private int accelX;
	private int accelY;
	private int gravity;
	private int maxVel;
	/**
	 * Milliseconds of elapsed time not yet spent on a whole 50 ms tick.
	 */
	private long accumulator;
	private Actor prev;
	private Actor next;
	public TileMap world;
	public boolean alive;
	public boolean active;
	public boolean steering;
	
	public Actor(TileMap world) {
		this.accumulator = 0L;
		this.world = world;
	}

	public final void init(Actor parent, int x, int y, int width, int height, int gravityAmount, int maxVelocity, int flags) {
		this.setPosition(x, y);
		// Gravity is in tenths per tick, as the velocity limit is; zero leaves the acceleration
		// branch in step unused.
		this.gravity = FixedMath.div(FixedMath.toFixed(gravityAmount), FixedMath.toFixed(10));
		this.setVelocity(0, 0);
		// maxVelocity is in tenths of a unit per tick, so 1000 gives a limit of 100 units per tick
		// on each axis separately.
		this.maxVel = FixedMath.div(FixedMath.toFixed(maxVelocity), FixedMath.toFixed(10));
		this.alive = true;
		this.active = true;
	}

	public final Actor getPrev() {
		return prev;
	}

	public final void setPrev(Actor prev) {
		this.prev = prev;
	}

	public final Actor getNext() {
		return next;
	}

	public final void setNext(Actor next) {
		this.next = next;
	}

	public final void deactivate() {
		this.alive = false;
		this.active = false;
	}

	public abstract void draw(Graphics g, int camX, int camY);

	public final void setPosition(int x, int y) {
		this.fixedX = FixedMath.toFixed(x);
		this.posX = x;
		this.fixedY = FixedMath.toFixed(y);
		this.posY = y;
	}

	/**
	 * Arguments are tenths of a unit per tick, so setVelocity(25, -5) gives 2.5 and -0.5 per tick;
	 * each axis is then clamped on its own to plus or minus maxVel.
	 */
	public final void setVelocity(int vx, int vy) {
		this.velX = FixedMath.div(FixedMath.toFixed(vx), FixedMath.toFixed(10));
		this.velY = FixedMath.div(FixedMath.toFixed(vy), FixedMath.toFixed(10));
		if(this.velX > this.maxVel)
			this.velX = this.maxVel;
		else if(this.velX < -this.maxVel)
			this.velX = -this.maxVel;

		if(this.velY > this.maxVel)
			this.velY = this.maxVel;
		else if(this.velY < -this.maxVel)
			this.velY = -this.maxVel;

	}

	public final void setVelX(int vx) {
		this.velX = FixedMath.div(FixedMath.toFixed(vx), FixedMath.toFixed(10));
		if(this.velX > this.maxVel)
			this.velX = this.maxVel;
		else if(this.velX < -this.maxVel)
			this.velX = -this.maxVel;

	}

	public final void setVelY(int vy) {
		this.velY = FixedMath.div(FixedMath.toFixed(vy), FixedMath.toFixed(10));
		if(this.velY > this.maxVel)
			this.velY = this.maxVel;
		else if(this.velY < -this.maxVel)
			this.velY = -this.maxVel;

	}

	/**
	 * Scales only the whole-unit part of the fixed velocity by ten, so the result is always a
	 * multiple of ten and a finer value set through setVelX is not returned exactly.
	 */
	public final int getSpeedX() {
		return FixedMath.toInt(this.velX) * 10;
	}

	public final int getSpeedY() {
		return FixedMath.toInt(this.velY) * 10;
	}

	/**
	 * A zero width or height never overlaps; edges that only touch still count, since the tests
	 * use >= and <=.
	 */
	public final boolean overlapsRect(int x, int y, int width, int height) {
		return width != 0 && height != 0 && this.posX + this.halfWidth >= x && this.posX - this.halfWidth <= x + width && this.posY >= y && this.posY - this.hitHeight <= y + height;
	}

	public final boolean overlapsRectTall(int x, int y, int width, int height) {
		return width != 0 && height != 0 && this.posX + this.halfWidth >= x && this.posX - this.halfWidth <= x + width && this.posY >= y && this.posY - this.halfHeight <= y + height;
	}

	public void onActivate() {
	}

	public void step(long elapsed) {
		// Movement advances in whole 50 ms ticks; the remainder carries over
		int ticks = (int) (elapsed + this.accumulator) / 50;
		// Example: with 30 ms carried and elapsed 40, ticks is 70 / 50 = 1 and the accumulator
		// becomes 30 + 40 - 50 = 20.
		this.accumulator += elapsed - ticks * 50;
		if(ticks > 0) {
			int fixedTicks = FixedMath.toFixed(ticks);
			// Gravity is added once per call rather than once per tick, while the position below
			// moves by velocity times the tick count.
			if(this.gravity != 0) {
				this.accelX = FixedMath.mul(this.gravity, angleSin);
				this.accelY = FixedMath.mul(this.gravity, -angleCos);

				this.velX = FixedMath.add(this.velX, this.accelX);
				this.velY = FixedMath.add(this.velY, this.accelY);
			}

			if(this.velX > this.maxVel)
				this.velX = this.maxVel;
			else if(this.velX < -this.maxVel)
				this.velX = -this.maxVel;

			if(this.velY > this.maxVel)
				this.velY = this.maxVel;
			else if(this.velY < -this.maxVel)
				this.velY = -this.maxVel;

			this.lastFixedX = this.fixedX;
			this.lastFixedY = this.fixedY;
			this.fixedX = FixedMath.add(this.fixedX, FixedMath.mul(this.velX, fixedTicks));
			this.posX = FixedMath.toInt(this.fixedX);
			// A blocked position rolls the move back.
			if(this.world.isBlocked(this, this.posX - this.halfWidth, this.posY - this.halfHeight, this.halfWidth << 1, this.halfHeight)) {
				this.fixedX = this.lastFixedX;
				this.posX = FixedMath.toInt(this.fixedX);
			}

			// Y moves only after X has been settled, so the Y test uses the final X; an actor
			// pushing into a wall still moves along the axis that is free.
			this.fixedY = FixedMath.add(this.fixedY, FixedMath.mul(this.velY, fixedTicks));
			this.posY = FixedMath.toInt(this.fixedY);
			if(this.world.isBlocked(this, this.posX - this.halfWidth, this.posY - this.halfHeight, this.halfWidth << 1, this.halfHeight)) {
				this.fixedY = this.lastFixedY;
				this.posY = FixedMath.toInt(this.fixedY);
			}

			// Direction codes passed to trackPosition are 1 for positive X velocity, 2 for
			// negative X, 3 for positive Y, 4 for negative Y and 0 for none; when both axes are at
			// rest, followTarget is called instead.
			if(this.steering) {
				int dirX = 0;
				int dirY = 0;
				if(this.velX > 0)
					dirX = 1;
				else if(this.velX < 0)
					dirX = 2;

				if(this.velY > 0)
					dirY = 3;
				else if(this.velY < 0)
					dirY = 4;

				if(dirX == 0 && dirY == 0)
					this.world.followTarget(this);
				else
					this.world.trackPosition(this.posX, this.posY, dirX, dirY);

			}
		}
	}

	/**
	 * Kind ids are split into ranges: 1 to 100 is the hero, and inside the enemy range the last two
	 * digits choose the tier, normal, strong or elite: 1 to 50, 51 to 80, and 81 to 99.
	 */
	public final boolean isHero() {
		return this.kindId > 0 && this.kindId < 101;
	}

	public final boolean isEnemy() {
		return this.kindId > 100 && this.kindId < 10001;
	}

	public final boolean isEnemyNormal() {
		return this.kindId > 100 && this.kindId < 10001 && this.kindId % 100 < 51;
	}

	public final boolean isEnemyStrong() {
		return this.kindId > 100 && this.kindId < 10001 && this.kindId % 100 > 50 && this.kindId % 100 < 81;
	}

	public final boolean isEnemyElite() {
		return this.kindId > 100 && this.kindId < 10001 && this.kindId % 100 > 80;
	}

	/**
	 * Ids from 10001 to 22000 and above 26000 match none of the role tests here.
	 */
	public final boolean isCollectible() {
		return this.kindId > 22000 && this.kindId < 23001;
	}

	public final boolean isGate() {
		return this.kindId > 23000 && this.kindId < 25001;
	}

	public final boolean isBonusC() {
		return this.kindId > 25000 && this.kindId < 26001;
	}

	private static int toRadians(int degrees) {
		return FixedMath.div(FixedMath.toFixed(degrees), degreesPerRadian);
	}

	static {
		// This holds 2π, and degreesPerRadian holds degrees per radian, so toRadians converts
		// degrees to radians.
		twoPi = FixedMath.mul(FixedMath.PI, FixedMath.toFixed(2));
		degreesPerRadian = FixedMath.div(FixedMath.toFixed(360), twoPi);
		angleCos = FixedMath.cos(toRadians(270));
		angleSin = FixedMath.sin(toRadians(270));
	}
}
