/**
 * Shows that a square can't be turned by blinking its highlight a few times. The flashed square
 * ends highlighted only if it is still the selected one.
 */
final class CellFlasher implements Runnable {

	private static final int BLINKS = 3;
	private static final int BLINK_TIME = 80;

	private final PipeGame game;
	private Cell cell;

	CellFlasher(PipeGame game) {
		this.game = game;
	}

	/**
	 * A call during a running flash is dropped, so at most one blink thread runs.
	 */
	synchronized void flash(Cell cell) {
		if (this.cell != null) {
			return;
		}
		this.cell = cell;
		new Thread(this).start();
	}

	public void run() {
		try {
			// Six 80 ms steps, highlighted on the odd ones: about 480 ms in all.
			for (int i = 0; i < BLINKS * 2; i++) {
				cell.setHighlighted(i % 2 != 0);
				Thread.sleep(BLINK_TIME);
			}
		} catch (InterruptedException e) {
		}
		cell.setHighlighted(cell == PipeGame.getSelectedCell(game));
		synchronized (this) {
			cell = null;
		}
	}
}
