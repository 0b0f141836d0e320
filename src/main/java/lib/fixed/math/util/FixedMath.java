/*
 * Values keep 16 fraction bits, so 1.0 is 65536, and PI is pi scaled the same way.
 */
package lib.fixed.math.util;

/**
 * 16.16 fixed-point arithmetic for the actor physics and the bar widths.
 */
public final class FixedMath {
	private static final int SHIFT = 16;
	public static final int PI = 205887;

	private FixedMath() {
	}

	public static int toFixed(int value) {
		return value << SHIFT;
	}

	public static int toInt(int fixed) {
		return fixed >> SHIFT;
	}

	public static int add(int a, int b) {
		return a + b;
	}

	/**
	 * A long holds the product, which has 32 fraction bits, until the shift drops 16 of them.
	 */
	public static int mul(int a, int b) {
		return (int) (((long) a * b) >> SHIFT);
	}

	public static int div(int a, int b) {
		// Shifting a up first keeps the fraction; a b of zero throws.
		return (int) (((long) a << SHIFT) / b);
	}

	public static int sin(int radians) {
		return (int) (Math.sin(radians / 65536.0) * 65536.0);
	}

	public static int cos(int radians) {
		return (int) (Math.cos(radians / 65536.0) * 65536.0);
	}
}
