/*
 * Opens games through the skill menu as a player would, then drives keys, taps and paints on the
 * emulator's event thread and checks the board state that PipeGame and Cell keep. One MIDlet,
 * started once, is shared by every test, so each test opens its own game and leaves a running one
 * through its Back key when it needs the menu again. The helper serverAndNeighbour strips a level
 * down to the server and one neighbour, so a test can join or break that single link and know
 * exactly which squares should carry power.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** New games, play, the win and the MIDlet calls, and the rules of the board they rest on. */
public class GameTest {

	/**
	 * Clockwise order, so index (d + 2) % 4 is the arm opposite DIRECTIONS[d].
	 */
	private static final CableType[] DIRECTIONS = { CableType.UP, CableType.RIGHT, CableType.DOWN,
			CableType.LEFT };
	/**
	 * Arrow key codes in the same order as DIRECTIONS, so ARROWS[d] moves the cursor toward
	 * DIRECTIONS[d]; -3 is left, as the tap test relies on.
	 */
	private static final int[] ARROWS = { -1, -4, -2, -3 };

	private static Joints app;

	@BeforeClass
	public static void startGame() throws Exception {
		app = JointsHost.start();
	}

	/**
	 * Every board change goes through here so that no paint or turn runs between its steps.
	 */
	private static void on(JointsHost.Action action) throws Exception {
		JointsHost.onEventThread(app, action);
	}

	/** Opens the skill menu as a player would reach it, leaving a running game by its Back key. */
	private static MenuList skillMenu() throws Exception {
		// The game's right soft key returns to the skill menu, screen 10, so ShowWindow below
		// always starts from a menu.
		if (app.display.getCurrent() instanceof PipeGame) {
			on(() -> ((PipeGame) app.display.getCurrent()).keyReleased(-7));
			JointsHost.waitUntil(() -> app.currentScreen == 10);
		}
		on(() -> app.ShowWindow(10));
		return (MenuList) JointsHost.waitForScreen(app, MenuList.class);
	}

	/**
	 * Rows 0 to 4 are BEGINNER to CRAZED, as the first test checks.
	 */
	private static PipeGame openGame(int skillRow) throws Exception {
		MenuList menu = skillMenu();
		on(() -> {
			menu.selectedIndex = skillRow;
			menu.keyReleased(-5);
		});
		return (PipeGame) JointsHost.waitForScreen(app, PipeGame.class);
	}

	/** The squares of the level, column by column. */
	private static List<Cell> board(PipeGame game) {
		// The level spans min inclusive to max exclusive on each axis, which is why max - min
		// equals the skill's side in the first test.
		List<Cell> board = new ArrayList<>();
		Cell[][] cells = PipeGame.getCells(game);
		for (int i = PipeGame.getMinCol(game); i < PipeGame.getMaxCol(game); i++) {
			for (int j = PipeGame.getMinRow(game); j < PipeGame.getMaxRow(game); j++) {
				board.add(cells[i][j]);
			}
		}
		return board;
	}

	/**
	 * Empties the level and gives the server one arm toward a neighbour, which gets the given arm
	 * (a number of quarter turns from the server's); returns the server's direction.
	 */
	private static int serverAndNeighbour(PipeGame game, int neighbourTurn) throws Exception {
		// One-element array, so the lambda can hand the chosen direction back to this thread.
		int[] direction = new int[1];
		on(() -> {
			// Unhiding every square keeps hidden pieces out of what the tests count and draw.
			for (Cell cell : board(game)) {
				cell.setType(CableType.EMPTY);
				cell.setHidden(false);
			}
			Cell server = server(game);
			// The first direction with a neighbour; on a non-wrapping level a corner server has
			// null neighbours on two sides.
			int d = 0;
			while (server.getNeighbor(DIRECTIONS[d]) == null) {
				d++;
			}
			server.setType(DIRECTIONS[d]);
			// With turn 0 the neighbour points the same way as the server, away from it, so
			// nothing joins; with turn 2 it points back, e.g. server RIGHT (bits 2) and neighbour
			// LEFT (bits 8), so the arms meet.
			server.getNeighbor(DIRECTIONS[d]).setType(DIRECTIONS[(d + neighbourTurn) % 4]);
			// Power is recomputed only here, so reads after this line see the new board.
			PipeGame.refreshConnections(game);
			direction[0] = d;
		});
		return direction[0];
	}

	private static Cell server(PipeGame game) throws Exception {
		return (Cell) JointsHost.field(game, "rootCell");
	}

	private static Cell selected(PipeGame game) throws Exception {
		return (Cell) JointsHost.field(game, "selectedCell");
	}

	/**
	 * For each skill the test expects the level's size, a powered but unsolved server, hiding
	 * exactly at the threshold and cable on at least half the squares.
	 */
	@Test
	public void newGameOpensAScrambledPuzzleOfEachSkill() throws Exception {
		GameSkill[] skills = { GameSkill.BEGINNER, GameSkill.NORMAL, GameSkill.PROFICIENT,
				GameSkill.EXPERT, GameSkill.CRAZED };
		for (int s = 0; s < skills.length; s++) {
			PipeGame game = openGame(s);
			GameSkill skill = skills[s];
			assertSame(skill, app.gameSkill);
			assertEquals(skill.longSide, PipeGame.getMaxCol(game) - PipeGame.getMinCol(game));
			assertEquals(skill.shortSide, PipeGame.getMaxRow(game) - PipeGame.getMinRow(game));
			assertTrue(server(game).isPowered());
			assertFalse(game.isSolved());
			int cables = 0;
			for (Cell cell : board(game)) {
				cables += cell.countConnections() > 0 ? 1 : 0;
				// A threshold of 5 hides nothing, since a square has at most four arms.
				assertEquals(cell.countConnections() >= skill.hideThreshold, JointsHost.field(cell, "hidden"));
			}
			// Integer division, e.g. 9 * 6 / 2 = 27 of 54 squares for PROFICIENT.
			assertTrue(cables >= skill.longSide * skill.shortSide / 2);

			on(() -> game.keyReleased(-7));
			JointsHost.waitUntil(() -> app.currentScreen == 10);
			// Back leaves the row of the skill just played selected.
			assertEquals(s, app.menuList.selectedIndex);
		}
		on(() -> app.menuList.keyReleased(-7));
		// Right soft key on the skill menu goes to the main menu, screen 1.
		assertEquals(1, app.currentScreen);
	}

	@Test
	public void arrowsMoveTheCursorAndFireOrFiveTurnThePieceUntilItIsPowered() throws Exception {
		PipeGame game = openGame(0);
		// Turn 0 leaves the piece pointing away from the server, so it starts unpowered.
		int d = serverAndNeighbour(game, 0);
		Cell piece = server(game).getNeighbor(DIRECTIONS[d]);
		assertFalse(piece.isPowered());

		// The cursor starts on the server, so one arrow toward d lands on the piece.
		on(() -> game.keyPressed(ARROWS[d]));
		assertSame(piece, selected(game));
		// Both presses land on the same piece, so CellRotator adds them into one half turn and
		// counts a single move.
		on(() -> {
			game.keyPressed(-5);
			game.keyPressed(Canvas.KEY_NUM5);
		});
		// Two quarter turns in either direction give the arm opposite d, which points back at the
		// server.
		int joined = DIRECTIONS[(d + 2) % 4].getBits();
		JointsHost.waitUntil(() -> !piece.isRotating() && piece.getCableType().getBits() == joined);
		JointsHost.waitUntil(piece::isPowered);
		assertEquals(1, app.clickCount);
	}

	@Test
	public void fireOnAnEmptySquareFlashesItAndTurnsNothing() throws Exception {
		PipeGame game = openGame(0);
		int d = serverAndNeighbour(game, 0);
		Cell server = server(game);
		on(() -> {
			server.setType(CableType.EMPTY);
			game.keyPressed(-5);
		});
		// The flasher's first blink clears the highlight, so this waits until the flash has
		// started.
		JointsHost.waitUntil(() -> {
			try {
				return !(Boolean) JointsHost.field(server, "highlighted");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		on(() -> game.keyPressed(ARROWS[d]));
		// Longer than the flash's six 80 ms blinks, so the flasher has finished and set the final
		// highlight.
		Thread.sleep(700);
		for (Cell cell : board(game)) {
			// Only the newly selected square may stay highlighted after the flash ends.
			assertEquals(cell == selected(game), JointsHost.field(cell, "highlighted"));
		}
		assertSame(server.getNeighbor(DIRECTIONS[d]), selected(game));
		assertSame(CableType.EMPTY, server.getCableType());
		assertEquals(0, app.clickCount);
	}

	@Test
	public void aTapSelectsASquareThatTheNextPaintTurnsAndADragScrolls() throws Exception {
		PipeGame game = openGame(2);
		// Column 7, row 2 of the 9 by 6 PROFICIENT level.
		Cell target = PipeGame.getCells(game)[7][2];
		int width = (Integer) JointsHost.field(target, "columnWidth");
		int height = (Integer) JointsHost.field(target, "rowHeight");
		// Pixel centre of the target, from the cell's own column width, row height and drawing
		// offsets.
		int x = game.boardOffsetX + 7 * width - (Integer) JointsHost.field(target, "xOffset") + width / 2;
		int y = 2 * height + (Integer) JointsHost.field(target, "yDraw") - target.drawOffset + height / 2;
		on(() -> {
			// Bits 3 are UP and RIGHT; one quarter turn gives 9, UP and LEFT, as the turning test
			// confirms.
			target.setType(new CableType(3));
			game.pointerPressed(x, y);
			game.pointerReleased(x, y);
		});
		assertSame(target, selected(game));
		JointsHost.waitUntil(() -> !target.isRotating() && target.getCableType().getBits() == 9);

		on(() -> {
			// A drag from y 150 to y 110 scrolls the board by 40 pixels and must not select or
			// turn.
			game.pointerPressed(100, 150);
			game.pointerDragged(100, 110);
			game.pointerReleased(100, 110);
		});
		assertEquals(40, game.scrollOffset);
		assertSame(target, selected(game));

		// a tap on the time bar or right of the grid selects and turns nothing
		Cell next = target.getNeighbor(CableType.LEFT);
		on(() -> {
			next.setType(new CableType(3));
			// Left arrow moves the selection to the neighbour before the taps, which must change
			// none of it.
			game.keyPressed(-3);
			game.pointerPressed(150, 15);
			game.pointerReleased(150, 15);
			game.pointerPressed(319, 100);
			game.pointerReleased(319, 100);
		});
		// Long enough for any quarter turn to finish, at 15 degrees every 30 ms that takes six
		// steps, about 180 ms.
		Thread.sleep(500);
		assertSame(next, selected(game));
		assertEquals(3, next.getCableType().getBits());
		assertEquals(9, target.getCableType().getBits());
	}

	/**
	 * Nothing here paints; the clock moves only if the powered server's animator keeps repainting
	 * the game.
	 */
	@Test
	public void poweredRepaintsMoveTheClock() throws Exception {
		PipeGame game = openGame(0);
		Thread.sleep(300);
		int seconds = game.seconds;
		Thread.sleep(1300);
		assertTrue(game.seconds > seconds);
	}

	@Test
	public void aSolvedPuzzleShowsTheWinAndResetOrBackLeaveIt() throws Exception {
		PipeGame game = openGame(1);
		// Turn 2 joins the two only cabled squares, so the level is solved.
		serverAndNeighbour(game, 2);
		// Painting an offscreen 320 by 240 image is what lets the game notice the win and start
		// its frames.
		on(() -> game.paint(Image.createImage(320, 240).getGraphics()));
		assertTrue(game.solved);
		assertTrue(game.winFrame >= 1);

		on(() -> {
			// Left soft key resets: moves, timer and solved state clear, while the skill stays.
			app.clickCount = 3;
			game.keyPressed(-6);
			game.keyReleased(-6);
		});
		assertFalse(game.solved);
		assertFalse(game.isSolved());
		assertEquals(0, app.clickCount);
		assertTrue(app.gameTimer.getElapsed() < 1000);
		assertSame(GameSkill.NORMAL, app.gameSkill);

		on(() -> game.keyReleased(-7));
		JointsHost.waitUntil(() -> app.currentScreen == 10);
		assertEquals(1, app.menuList.selectedIndex);
		// After Back the game's own timer flag is off.
		assertEquals(false, JointsHost.field(game, "timerRunning"));
	}

	@Test
	public void midletGivesTheGameTimeAndBundledResources() throws Exception {
		openGame(0);
		Thread.sleep(1100);
		// One to five seconds covers the wait plus start-up, in the m:s form the pattern expects.
		assertTrue(app.getTime().matches("0:[1-5]"));

		byte[] text = app.readFromFile("/Game.txt");
		assertEquals(app.getLength("/Game.txt"), text.length);
		assertTrue(new String(text, "UTF-8").startsWith("[Help]\nJoints is a cable puzzle."));
	}

	@Test
	public void cellsTurnBothWaysInStepsAndCountTheirArms() throws Exception {
		// A standalone cell; its position and game are only needed for construction.
		Cell cell = new Cell(openGame(0), 0, 0);
		cell.addDirection(CableType.RIGHT);
		CableType right = cell.getCableType();
		assertEquals(2, right.getBits());
		// Adding an arm already present keeps the very same CableType instance.
		cell.addDirection(CableType.RIGHT);
		assertSame(right, cell.getCableType());
		cell.addDirection(CableType.UP);
		assertEquals(3, cell.getCableType().getBits());

		assertTrue(cell.hasDirection(new CableType(3)));
		// hasDirection needs every bit of the argument: 5 is UP and DOWN, and the cell lacks DOWN.
		assertFalse(cell.hasDirection(new CableType(5)));
		assertEquals(2, cell.countConnections());
		cell.setType(new CableType(11));
		// 11 is UP, RIGHT and LEFT, three arms.
		assertEquals(3, cell.countConnections());
		cell.setType(CableType.LOCKED);
		assertEquals(0, cell.countConnections());

		cell.setType(new CableType(3));
		// Positive angles move UP to LEFT and RIGHT to UP, so 3 becomes 9; minus 180 then gives
		// RIGHT and DOWN, 6.
		cell.rotate(90);
		assertEquals(9, cell.getCableType().getBits());
		cell.rotate(-180);
		assertEquals(6, cell.getCableType().getBits());
		// At 30 degrees the arms are unchanged; at 45 the type already shows the next quarter, 3,
		// and the turn ends at 90.
		cell.rotate(30);
		assertEquals(6, cell.getCableType().getBits());
		assertTrue(cell.isRotating());
		cell.rotate(15);
		assertEquals(3, cell.getCableType().getBits());
		assertTrue(cell.isRotating());
		cell.rotate(45);
		assertFalse(cell.isRotating());
		assertEquals(3, cell.getCableType().getBits());
	}

	@Test
	public void powerRunsOnlyThroughJoinedPiecesAndNotWhileOneTurns() throws Exception {
		PipeGame game = openGame(2);
		int d = serverAndNeighbour(game, 0);
		Cell piece = server(game).getNeighbor(DIRECTIONS[d]);
		boolean[] seen = new boolean[5];
		on(() -> {
			// Expected, in order: unjoined, joined and solved, dark while the piece turns, dark
			// even at the server while it turns, then powered again once it is back.
			seen[0] = piece.isPowered() || game.isSolved();
			piece.setType(DIRECTIONS[(d + 2) % 4]);
			PipeGame.refreshConnections(game);
			seen[1] = piece.isPowered() && server(game).isPowered() && game.isSolved();
			piece.rotate(15);
			PipeGame.refreshConnections(game);
			seen[2] = piece.isPowered() || game.isSolved();
			piece.rotate(-15);
			server(game).rotate(15);
			PipeGame.refreshConnections(game);
			seen[3] = piece.isPowered() || server(game).isPowered();
			server(game).rotate(-15);
			PipeGame.refreshConnections(game);
			seen[4] = piece.isPowered();
		});
		assertArrayEquals(new boolean[] { false, true, false, false, true }, seen);
	}

	@Test
	public void crazedEdgesWrapWhileBeginnerEdgesEnd() throws Exception {
		PipeGame game = openGame(4);
		Cell[][] cells = PipeGame.getCells(game);
		int minCol = PipeGame.getMinCol(game), maxCol = PipeGame.getMaxCol(game);
		int minRow = PipeGame.getMinRow(game), maxRow = PipeGame.getMaxRow(game);
		// On CRAZED the edges wrap: left of the first column is the last one and up from the top
		// row is the bottom one, while inner squares keep plain neighbours.
		assertSame(cells[maxCol - 1][minRow + 1], cells[minCol][minRow + 1].getNeighbor(CableType.LEFT));
		assertSame(cells[minCol][minRow + 1], cells[maxCol - 1][minRow + 1].getNeighbor(CableType.RIGHT));
		assertSame(cells[minCol + 1][maxRow - 1], cells[minCol + 1][minRow].getNeighbor(CableType.UP));
		assertSame(cells[minCol + 1][minRow], cells[minCol + 1][maxRow - 1].getNeighbor(CableType.DOWN));
		assertSame(cells[minCol + 2][minRow + 1], cells[minCol + 1][minRow + 1].getNeighbor(CableType.RIGHT));

		game = openGame(0);
		cells = PipeGame.getCells(game);
		minCol = PipeGame.getMinCol(game);
		minRow = PipeGame.getMinRow(game);
		// On BEGINNER the edges end, so the corner has no neighbour off the board.
		assertNull(cells[minCol][minRow].getNeighbor(CableType.LEFT));
		assertNull(cells[minCol][minRow].getNeighbor(CableType.UP));
		assertSame(cells[minCol][minRow + 1], cells[minCol][minRow].getNeighbor(CableType.DOWN));
	}
}
