import java.util.Random;

/**
 * The puzzle generator's random numbers, seeded from the clock so each run gives new puzzles.
 */
final class SeededRandom extends Random {

	SeededRandom() {
		// Two made in the same millisecond give the same numbers.
		super(System.currentTimeMillis());
	}
}
