/**
 * Started at each power change of a cell: while the cell stays powered it repaints the game about
 * every 100 ms, which blinks powered computers and moves the game's clock, then it ends.
 */
final class PoweredAnimator implements Runnable {

	private static final int FRAME_TIME = 100;

	private final Cell cell;

	PoweredAnimator(Cell cell) {
		this.cell = cell;
	}

	public void run() {
		// Checked before each frame, so the thread ends within about 100 ms of the cell losing
		// power.
		while (Cell.isCellPowered(cell)) {
			Cell.gameViewOf(cell).repaint();
			try {
				Thread.sleep(FRAME_TIME);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
