/**
 * The play time of the running game.
 */
final class GameTimer {

	private long startTime;
	private boolean started;

	GameTimer(Joints host) {
	}

	void reset() {
		started = false;
	}

	void start() {
		startTime = System.currentTimeMillis();
		started = true;
	}

	/** Milliseconds since start, or 0 before it. */
	long getElapsed() {
		// Stays 0 after reset until start is called again.
		return started ? System.currentTimeMillis() - startTime : 0;
	}
}
