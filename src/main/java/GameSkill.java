/**
 * A difficulty: the level's grid size, whether its edges wrap, the connection count from which
 * pieces are hidden (5 hides none) and the skill number that generatePuzzle reads.
 */
final class GameSkill {

	/**
	 * Only CRAZED wraps; the last three share the 9 by 6 grid.
	 */
	static final GameSkill BEGINNER = new GameSkill(5, 4, false, 5, 1);
	static final GameSkill NORMAL = new GameSkill(7, 5, false, 5, 2);
	static final GameSkill PROFICIENT = new GameSkill(9, 6, false, 5, 3);
	static final GameSkill EXPERT = new GameSkill(9, 6, false, 4, 4);
	static final GameSkill CRAZED = new GameSkill(9, 6, true, 3, 5);

	final int longSide;
	final int shortSide;
	final boolean wrap;
	/**
	 * Pieces with at least this many arms are hidden; a piece has at most four arms, so 5 hides
	 * none.
	 */
	final int hideThreshold;
	final int skillLevel;

	private GameSkill(int longSide, int shortSide, boolean wrap, int hideThreshold, int skillLevel) {
		this.longSide = longSide;
		this.shortSide = shortSide;
		this.wrap = wrap;
		this.hideThreshold = hideThreshold;
		this.skillLevel = skillLevel;
	}
}
