/**
 * A square's picture, by the code that Cell.loadCellImage maps to an image file.
 */
final class CellImage {

	static final CellImage EMPTY = new CellImage(1);
	static final CellImage LOCKED = new CellImage(2);
	static final CellImage BACKGROUND = new CellImage(3);
	static final CellImage POWERED = new CellImage(4);
	static final CellImage UNPOWERED = new CellImage(5);
	/** The power source, which generatePuzzle marks selected. */
	static final CellImage SELECTED = new CellImage(6);

	/**
	 * Codes 1 to 6 each have one shared instance; Cell.loadCellImage maps the code to its file.
	 */
	final int code;

	CellImage(int code) {
		this.code = code;
	}

	int getCode() {
		return code;
	}
}
