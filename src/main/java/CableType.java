/**
 * The cable arms of one board square as a bit mask: 1 up, 2 right, 4 down and 8 left. The shared
 * instances are compared by reference and used as Hashtable keys, so equals and hashCode are
 * left as Object's.
 */
final class CableType {

	/**
	 * Arms combine by adding bits: 3 is up and right, 11 is up, right and left.
	 */
	static final CableType EMPTY = new CableType(0);
	static final CableType UP = new CableType(1);
	static final CableType RIGHT = new CableType(2);
	static final CableType DOWN = new CableType(4);
	static final CableType LEFT = new CableType(8);

	/** A square with no cable that is not EMPTY; Cell.paint draws it as the locked background. */
	static final CableType LOCKED = new CableType(0);

	/** The white space of wrapping levels is the locked square. */
	static final CableType BLANK = LOCKED;

	/**
	 * Read by both getBits and getValue, which return the same number.
	 */
	final int bits;

	CableType(int bits) {
		this.bits = bits;
	}

	int getBits() {
		return bits;
	}

	int getValue() {
		return bits;
	}
}
