import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Turns pieces in small steps on its own thread and refreshes the power after each step. A request
 * for a piece that is still turning adds to its turn. A turn counts a move when its piece is not
 * the one turned last.
 */
final class CellRotator implements Runnable {

	/**
	 * 15 degrees every 30 ms: a quarter turn takes six steps, about 180 ms.
	 */
	private static final int STEP = 15;
	private static final int STEP_TIME = 30;

	private final PipeGame game;

	/** Degrees still to turn, by piece; the sign gives the direction. */
	private final Hashtable turns = new Hashtable();

	CellRotator(PipeGame game) {
		this.game = game;
	}

	/** Turns the piece by the given number of quarter turns. */
	synchronized void rotate(Cell cell, int quarterTurns) {
		Joints app = PipeGame.getApp(game);
		// Turning the same piece again counts no further move.
		if (cell != app.prevClickedCell) {
			app.clickCount++;
			app.prevClickedCell = cell;
		}
		Integer left = (Integer) turns.get(cell);
		int degrees = (left == null ? 0 : left.intValue()) + quarterTurns * 90;
		turns.put(cell, new Integer(degrees));
		// The map was empty, so no thread runs; otherwise the running thread picks up the new
		// turn.
		if (turns.size() == 1 && left == null) {
			new Thread(this).start();
		}
	}

	public void run() {
		while (step()) {
			try {
				Thread.sleep(STEP_TIME);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Moves every turning piece one step; false once none is left. */
	private synchronized boolean step() {
		Vector done = new Vector();
		for (Enumeration e = turns.keys(); e.hasMoreElements();) {
			Cell cell = (Cell) e.nextElement();
			int left = ((Integer) turns.get(cell)).intValue();
			int step = left > 0 ? STEP : -STEP;
			cell.rotate(step);
			left -= step;
			turns.put(cell, new Integer(left));
			if (left == 0) {
				done.addElement(cell);
			}
		}
		// Removed after the walk rather than during it, so the key enumeration is not disturbed.
		for (int i = 0; i < done.size(); i++) {
			turns.remove(done.elementAt(i));
		}
		// Runs every step, so power follows each partial turn.
		PipeGame.refreshConnections(game);
		return !turns.isEmpty();
	}
}
